/*
 * Thin wrappers between event objects and the events data source: counting, inserting, deleting by
 * time or id, and loading a batch of stored events into an outgoing event for upload. Most
 * wrappers absorb a missing data source by returning -1, 0 or false. The effective-time helper
 * picks the timestamp to store with each event type and otherwise uses the current server-adjusted
 * time.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.events.MAnrEvent;
import com.ixnodor.agent.app.mobile.events.MBasic;
import com.ixnodor.agent.app.mobile.events.MInteractionEvent;
import com.ixnodor.agent.app.mobile.events.MRequest;
import com.ixnodor.agent.app.mobile.events.MSession;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MStartup;
import com.ixnodor.agent.app.mobile.events.MThreadBreakdown;
import com.ixnodor.agent.app.mobile.events.MUserEvent;
import com.ixnodor.agent.app.mobile.events.MViewController;
import com.ixnodor.agent.app.mobile.events.MWebViewAjaxEvent;
import com.ixnodor.agent.app.mobile.events.MWebViewResourceEvent;

import java.util.List;

public class DBUtils {
	
	/**
	 * Deletion is attempted only when the table has rows. -1 means there is no data source or
	 * nothing is stored; otherwise the data source's own result is returned.
	 */
	public static int deleteCommentsByTime(EventsDatasource dataSource,long time) {
		if(dataSource == null){
			return -1;
		}
		int hasRows = dataSource.getEventsCount();
		
		if(hasRows > 0){
			return dataSource.deleteCommentsByTime(time);
		}
		return -1;
	}
	
	/**
	 * 批量删除
	 */
	public static int deleteCommentsByTime(EventsDatasource dataSource,long time,String ids) {
		
		// Same guards as the single-time variant; the ids string is passed to the data source
		// unchanged.
		if(dataSource == null){
			return -1;
		}
		
		int hasRows = dataSource.getEventsCount();
		
		if(hasRows > 0){
			return dataSource.deleteCommentsByTime(time,ids);
		}
		
		return -1;
	}

	public static int deleteCommentsById(EventsDatasource dataSource,long id) {
		if(dataSource!=null){
			return dataSource.deleteCommentsById(id);
		}
		return -1;
	}
	
	/**
	 * Reads up to limit stored events and appends each one's type and payload to the outgoing
	 * event. Returns the largest _id seen, or 0 when nothing was read; for example, ids 7, 3 and 9
	 * return 9.
	 */
	public static long prepareForSubmit(EventsDatasource dataSource,MBasic event,int limit) {
		List<MEvent> list = dataSource.getEvents(limit);

		int listSize = list.size();

		if (listSize > 0) {
			// 插入事件到发送对象，并返回最大的事件id
			long id= 0l;
			for (int i = 0; i < list.size(); i++) {
				// A running maximum is kept instead of taking the last row, so the result does not
				// depend on row order.
				id = list.get(i).get_id() > id?list.get(i).get_id():id;
				event.addList(event, list.get(i).getType(),
						list.get(i).getEvent());
			}
			
			return id;
		}
		return 0l;
	}
	
    public static int getEventsCount(EventsDatasource dataSource){
    	if(dataSource!=null){
    		return dataSource.getEventsCount();
    	}
    	return 0;
    }
    
    /**
     * Returns true as soon as the insert call returns, without checking any result from the data
     * source.
     */
    public static boolean insert(EventsDatasource dataSource,String type,String event,long effectivetime){
    	if(dataSource!=null){
    		dataSource.insert(event, type, effectivetime);
    		return true;
    	}
    	return false;
    }
    
    /**
     * 按事件类型取生效时间，未知类型取服务器时间
     */
    public static long getEffectiveTime(Object monitorEntity,int socketType){
    	// This default holds for any type not listed below. Matching uses exact class equality, so
    	// a subclass of a listed type also gets this default.
    	long effectivetime = IxnodorTimer.getIxnodorTimeMilli();
		if (monitorEntity.getClass() == MAnrEvent.class){
			effectivetime = ((MAnrEvent)monitorEntity).submitTimeMilli;				
		}else if(monitorEntity.getClass() == MRequest.class){
			effectivetime = ((MRequest)monitorEntity).execute_time;
		}else if(monitorEntity.getClass() == MSession.class){
			effectivetime = ((MSession)monitorEntity).endMilli;
		}else if(monitorEntity.getClass() == MStartup.class){
			effectivetime = ((MStartup)monitorEntity).endMilli;					
		}else if(monitorEntity.getClass() == MSocketEvent.class){
			// For socket events, code 1 uses connect start, 2 receive start, 3 send start and 4
			// connect end. Any other code keeps the server-time default.
			switch(socketType){
			case 1:
				effectivetime = ((MSocketEvent)monitorEntity).startConnectTimeMilli;	
				break;
			case 2:
				effectivetime = ((MSocketEvent)monitorEntity).recStartTimeMilli;	
				break;
			case 3:
				effectivetime = ((MSocketEvent)monitorEntity).sendStartTimeMilli;	
				break;
			case 4:
				effectivetime = ((MSocketEvent)monitorEntity).endConnectTimeMilli;	
				break;
			default:
					break;
			}
		}else if(monitorEntity.getClass() == MThreadBreakdown.class){
			effectivetime = ((MThreadBreakdown)monitorEntity).timestamp;	
		}else if (monitorEntity.getClass() == MViewController.class) {
			effectivetime = ((MViewController)monitorEntity).timestamp;
		} else if (monitorEntity.getClass() == MUserEvent.class) {
			effectivetime = ((MUserEvent)monitorEntity).timestamp;
		}else if (monitorEntity.getClass() == MWebViewAjaxEvent.class) {
			effectivetime = ((MWebViewAjaxEvent)monitorEntity).timestamp;
		}else if (monitorEntity.getClass() == MWebViewResourceEvent.class) {
			effectivetime = ((MWebViewResourceEvent)monitorEntity).timestamp;
		}else if(monitorEntity.getClass() == MInteractionEvent.class){
			effectivetime = ((MInteractionEvent)monitorEntity).startTimeMilli;
		}
		return effectivetime;
    }
}
