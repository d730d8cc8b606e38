/*
 * Keeps an offset between the device clock and a server clock fetched over HTTP, and converts
 * device times to server times by subtracting that offset. A sync reads a plain millisecond number
 * from the configured URL, stores the offset, sets the synced flag and asks the dispatcher to
 * update session time. It runs either inline or on a background thread that retries until it
 * succeeds. All state is static and shared by the whole process, and until the first success the
 * offset is 0, so converted times equal device times.
 */
package com.ixnodor.agent.app.util;

import android.util.Log;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

public class IxnodorTimer{
	/**
	 * Number of immediate retries before the background loop starts waiting a minute between
	 * attempts. It is never reset, so once it reaches 0 every later failure waits.
	 */
	private static int count = 3;
    private IxnodorTimer(){

    }
    
    private static boolean synced = false;
    //同步时间状态位，是否正在请求（非阻塞）
    private static boolean isRequesting = false;
    //同步毫秒
    private static AtomicLong diff = new AtomicLong(0);

    /**
     * 同步时间
     */
    private static void getIxnodorTime_(){
		HttpURLConnection conn = null;
		InputStream is = null;
		try{
			// The round trip is timed so that half of it can be charged to the response's trip
			// back.
			long t1 = System.currentTimeMillis();
			String path = ConfManager.mgeneral.cloudTimer;
			//封装URL 地址
			URL url = new URL(path);
			//打开地址连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			//设置连接超时时间
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			// 建立连接
			is=conn.getInputStream();
			// 读取流
			byte[] b=new byte[128];
			int len = -1;
			StringBuilder sb = new StringBuilder();
			while((len=is.read(b)) != -1){
				sb.append(new String(b, 0, len));
			}
			is.close();
			conn.disconnect();
			long t2 = System.currentTimeMillis();
			// Whitespace, including a trailing newline, is stripped before parsing. A non-numeric
			// body throws, and the timer simply stays unsynced.
			long time = Long.parseLong(sb.toString().replaceAll("\\s+", ""));
			// Example: device now 10000, server reply 9000 and a round trip of 400 give 10000 -
			// 9000 - 200 = 800, so server time is device time minus 800.
			diff.set(System.currentTimeMillis() - time - (t2 - t1) / 2) ;
			synced = true;
			MobileDispatcher.updateSessionTime();
		}catch(ConnectTimeoutException e) {
			Log.e("[IXNODOR]", "Time check ConnectTimeout.");
		}catch(SocketTimeoutException e){
			Log.e("[IXNODOR]", "Time check SocketTimeout.");
		} catch(Exception e){
			Log.e("[IXNODOR]", "Time check Exception : " + e.toString());
		}catch(Error er){
			Log.e("[IXNODOR]", "Time check Error : " + er.toString());
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(Exception e){
					Log.e("[IXNODOR]", "Time check close Exception : " + e.toString());
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
    }
    
    public static boolean synceIxnodorTime1(){
    	// Runs the fetch on the calling thread, blocking for up to the connect and read timeouts,
    	// and only when the timer is not yet synced.
    	if(!synced){
    		getIxnodorTime_();
    	}
    	return synced;
    }

    /**
     * 异步的同步时间
     * 注：请取部署的服务器时间
     */
    public static void syncTimeCheck(){
        try{
            if(synced)
                return;
        /**
         * 异步线程去请求服务器时间
         */
        if(!isRequesting){
            isRequesting = true;
	        new Thread(new Runnable(){
	            @Override
	            public void run(){
	                try {
	                    // Attempts one to three run back to back. The third failure brings the
	                    // counter to 0, and from then on each failure sleeps one minute. The loop
	                    // ends only on success, after which the requesting flag is cleared.
	                    while(!synced){
                            getIxnodorTime_();
                            if(!synced){
                                if(count > 0){
                                    count -- ;
                                }
                                if(count <= 0){
                                    Thread.sleep(1*60*1000);
                                }
                            }else{
                                break;
                            }
                        }
                        isRequesting = false;
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(Error er){
                        er.printStackTrace();
                    }
                }
	        }).start();
        }
        }catch(Exception e){
            e.printStackTrace();
            isRequesting = false;
        }catch(Error er){
            er.printStackTrace();
            isRequesting = false;
        }
    }

    /**
     * 是否已时间同步
     */
    public static boolean isSynecd(){
        return synced;
    }

    /**
     * 修改同步时间标识
     */
    public static void setSynecdFlag(boolean sync){
        IxnodorTimer.synced = sync;
    }

    /**
     * 获取服务器时间
     */
    public static long getIxnodorTimeMilli(){
        long curTime = System.currentTimeMillis();
        return curTime - diff.get();
    }

    /**
     * 获取服务器时间（毫秒）
     */
    public static long getIxnodorTimeMicro(){
    	return getIxnodorTimeMilli();
    }
    
    public static long getDiff() {
		return diff.get();
	}
    
    /**
     * 获取服务器真实时间
     * 
     * 采集的所有数据不应该从这里取时间，每个手机自己有一个系统时间，应该用手机系统时间作为数据的采集时间，而不是全部都是服务器时间
     * 
     * 只有上报事件时，获取切割时间节点时，才取服务器时间，用于发现这段时间内是否有过上报过。
     * 
     * @param millis 带转化的时间参数 如果是>0的系统时间 减去偏移量，转化为服务器时间，否则原样返回。
     */
    public static long getIxnodorTimeMilli(long millis){
        // Zero or negative values pass through unchanged, so unset timestamps stay recognizable.
        // For example, 5000 with an offset of 800 gives 4200.
        long ret = millis;
        if(millis > 0){
        	ret = millis - diff.get();
        }
        return ret;
    }
    
}
