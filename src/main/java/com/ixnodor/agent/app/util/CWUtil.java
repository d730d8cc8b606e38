/*
 * Helpers that read feature switches from the dispatcher's shared server config, classify HTTP
 * status codes, flatten stack traces into "||"-separated text, and rebuild session and crash
 * records from stored JSON. Each method catches its own failures and returns false, an empty
 * string or null instead of throwing, so callers on crash paths get a result without raising a
 * second exception.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.mobile.events.MSession;
import com.ixnodor.agent.app.mobile.events.MThreadBreakdown;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONObject;

public class CWUtil {
	//分隔符
	public static final String split = "||";

	/**
	 * 判断是否采集
	 */
	public static boolean isCollect(int type){
		// Type codes 1 to 11 each select one boolean switch of the shared config. Any other code,
		// or a config that is not loaded yet, means do not collect. Errors are caught as well as
		// exceptions, so a failure while reading the config cannot propagate to the caller.
		try{
			if(MobileDispatcher.mServerConfig == null){
				return false;
			}
			switch (type){
				case 1:
					return MobileDispatcher.mServerConfig.isOpenCrash;
				case 2:
					return MobileDispatcher.mServerConfig.isOpenAnr;
				case 3:
					return MobileDispatcher.mServerConfig.isOpenWebview;
				case 4:
					return MobileDispatcher.mServerConfig.isOpenSocket;
				case 5:
					return MobileDispatcher.mServerConfig.isOpenCurl;
				case 6:
					return MobileDispatcher.mServerConfig.isOpenPostParams;
				case 7:
					return MobileDispatcher.mServerConfig.isAddHttpHeader;
				case 8:
					return MobileDispatcher.mServerConfig.isFreeSend;
				case 9:
					return MobileDispatcher.mServerConfig.isWifiSend;
				case 10:
					return MobileDispatcher.mServerConfig.isOpenLive;
				case 11:
					return MobileDispatcher.mServerConfig.isOpenInteractive;
				default:
					return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error er){
			er.printStackTrace();
		}
		return false;
	}
	/**
	 * http请求回来的错误码是否是错误
	 */
	public static boolean isHttpError(int errCode){
		// Any status of 400 or above counts as an error: 404 and 500 are errors, 302 is not.
		if(errCode >= 400){
			return true;
		}else{
			return false;
		}
	}
	//获取服务端配置是否过期
	public static boolean isExpired(MServerConfig config){
		// A missing config is reported as not expired.
		if(config != null){
			return config.isExpired;
		}else{
			return false;
		}
	}
	/**
	 * 从发生崩溃时的Throwable里获取异常堆栈信息
	 */
	public static String getStackFromThrowable(Throwable e){
		StringBuffer sb = new StringBuffer();
		try{
			StackTraceElement[] stacks = e.getStackTrace();
			// A throwable with no frames yields an empty string, not even its toString header.
			if(stacks.length > 0){
				sb.append(e.toString() + split);
				sb.append(getStackFromStackTrace(stacks));
			}
		}catch(Exception ex){
			return "";
		}
		return sb.toString();
	}
	/**
	 * 从StackTraceElement数组获取异常堆栈信息
	 */
	public static String getStackFromStackTrace(StackTraceElement[] stacks){
		StringBuffer sb = new StringBuffer();
		try{
			int len = stacks.length;
			for(int i=0; i<len; i++){
				// The check runs before appending, so indices 0 to 100 are written, which is at
				// most 101 frames.
				if(i>100)break;
				sb.append("  at " + stacks[i] + split);
			}
		}catch(Exception e){
			return "";
		}
		return sb.toString();
	}
	/**
	 * 从崩溃时的Session中获取Session对象
	 */
	public static MSession getMSessionFromCrash(JSONObject session){
		MSession mSession = new MSession();

		try{
			long s_st = session.optLong("s_st", 0l);
			long s_et = session.optLong("s_et", 0l);
			// A session lacking either time, or with either one at 0, is discarded as null rather
			// than returned half filled.
			if(s_st == 0 || s_et == 0){
				return null;
			}else{
				mSession.is_setup = session.optInt("s_set", 0);
				mSession.session_id = session.optString("ses_id", "");
				mSession.startMilli = s_st;
				mSession.endMilli = s_et;
				// Duration is end minus start in the stored units: 1000 and 4500 give 3500.
				mSession.durationMicro = mSession.endMilli - mSession.startMilli;
				return mSession;
			}
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * 重置崩溃堆栈
	 */
	public static String getResetCrash(JSONObject obj){
		try{
			MThreadBreakdown tb = new MThreadBreakdown();
			// Every field is required, because getString, getInt and getLong throw on a missing
			// key. Any absent or mistyped field makes the whole method return null.
			tb.session_id = obj.getString("ses_id");
			tb.class_name = obj.getString("class_name");
			tb.method_name = obj.getString("method_name");
			tb.lineNum = obj.getString("lineNum");
			tb.crash_type = obj.getInt("crash_type");
			tb.cpu_arch = obj.getString("cpu_arch");
			tb.mem_free = obj.getLong("mem_free");
			tb.cpu_used = obj.getInt("cpu_used");
			tb.native_track = obj.getString("native_track");
			tb.track_details = obj.getString("track_details");
			tb.target_name = obj.getString("target_name");
			tb.event_tag = obj.getString("event_tag");
			tb.crash_name = obj.getString("crash_name");
			tb.screenshot = obj.getString("screenshot");
			tb.is_thread_break = obj.getInt("is_thread_break");
			tb.timestamp = obj.getLong("timestamp");
			tb.collect_time = obj.getLong("collect_time");
			return tb.toResetString();
		}catch(Exception e){
			return null;
		}
	}
}
