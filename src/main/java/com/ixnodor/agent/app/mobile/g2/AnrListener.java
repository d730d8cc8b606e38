/*
 * Detects an application-not-responding state in this process and records it as an event. A
 * finished write to the watched path starts a worker thread that polls the ActivityManager every
 * 50 ms until some process is reported as not responding. If that process is this one and ANR
 * collection is enabled in the server config, the code gathers the error message, every live
 * thread's stack, this process's block of the trace file and a trimmed stack of the blocked
 * thread. It escapes double quotes in them and stores them as an MAnrEvent, then finishes the
 * session. Text is joined with "<br>" as the line break and "&&" before each thread header, and
 * anrThread and anrInfo split on those markers.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MAnrEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnrListener extends FileObserver {

	private static final String TAG = "AnrListener";
	private static String ANR_PATH = "/data/anr/";
	public  static String ANR_TRACE_PATH = "";
	private ActivityManager mActivityManager = null;
	private Context mContext = null;
	/**
	 * Starts at -100, so it can never equal a real pid and the first close-write gets through; it
	 * then holds this pid, which readTraces looks for in the trace file.
	 */
	private int processid = -100;
	/**
	 * Put before each thread header line so anrThread can split a trace into per-thread blocks.
	 */
	private static String START_PRE = "&&";
	private static String LINE = "<br>";

	public AnrListener(Context context, String ANR_TRACE_PATH) {
		// Only CLOSE_WRITE is requested, so an event arrives once the writer has closed the file,
		// not on each partial write.
		super(ANR_TRACE_PATH, FileObserver.CLOSE_WRITE);
		mContext = context;
		mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void onEvent(int event, final String path) {

		CLog.i("[IXNODOR]","ANR FileObserver type : " + event);
		switch (event) {
			case FileObserver.CLOSE_WRITE: {
				try {
					CLog.i("[IXNODOR]","ANR FileObserver CLOSE_WRITE.");

					// Only the first close-write this listener sees in a process starts polling;
					// later ones find processid already equal to the pid and are ignored.
					if (processid != android.os.Process.myPid()) {
						processid = android.os.Process.myPid();

						// 在子线程中轮询，直到拿到错误状态信息
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									// The reported name is joined onto "/data/anr/", so the file
									// is read from that directory whatever path the observer was
									// built with.
									boolean flag = getLogcatErrorInfo(ANR_PATH + path);
									// There is no retry limit: the thread polls every 50 ms until
									// getLogcatErrorInfo reports any not-responding process, and
									// an interrupt only cuts one sleep short.
									while (!flag){
										try {
											Thread.sleep(50L); }
										catch (InterruptedException localInterruptedException) {
										}
										flag = getLogcatErrorInfo(ANR_PATH + path);
									}
								} catch (Exception e) {
									e.printStackTrace();
									CLog.e("[IXNODOR]","ANR Exception : "+ e.toString());
								}
							}
						});
						thread.start();
					}

				} catch (Exception e) {
				} catch (Error e) {
				}
			}
				break;

			default: {
				break;
			}
		}
	}


	public void anrInfo(String anrID, String anrShortDesc, String allThread,String anrThread,String anrTrace){

		MAnrEvent ae = new MAnrEvent();
		ae.anrID = anrID;
		ae.submitTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
		ae.mem_free = EventsHolder.freeMem();
		ae.cpu_used = AndroidCpuMemMonitor.cpuUsedPercent.get();
		// Limit 3 leaves the rest of the stack in the third piece, so the first two are the short
		// message and the first frame. For "ANR in x<br>  at a.B.c(B.java:5)<br>  at
		// d.E.f(E.java:9)<br>", shortDesc becomes "ANR in x<br>  at a.B.c(B.java:5)<br>".
		// anrThread needs at least one "<br>" for index 1 to exist.
		String[] shortDescSplit = anrThread.split(LINE,3);
		ae.shortDesc = shortDescSplit[0] + LINE + shortDescSplit[1]+LINE;
		ae.anrType = "";
		ae.anrLogcat = anrShortDesc;
		ae.allThread = allThread;
		ae.anrThread = anrThread;
		ae.anrTrace = anrTrace;
		ae.sn = android.os.Build.SERIAL;
		ae.rom = android.os.Build.VERSION.INCREMENTAL;
		CLog.i("[IXNODOR]","Anr Data Info : "+ae.toString());
		// Stored under "nest_anr" with type 0, and only then is the session finished.
		MobileDispatcher.dbinsert(ae.toString(), "nest_anr", ae,0);

		if (MobileDispatcher.sessionObserver != null) {
			MobileDispatcher.sessionObserver.finishSession();
		}
	}


	/**
	 * Returns false while no ANR error state is reported yet.
	 */
	public boolean getLogcatErrorInfo(String path) {

		// Returns true as soon as any not-responding entry exists, even one for another process or
		// with collection turned off, and that ends the polling loop. Only an entry for this pid
		// is reported.
		boolean haveErrorInfo = false;
		ActivityManager.ProcessErrorStateInfo errorStateInfo = getProcessErrorStateInfo();

		if (errorStateInfo !=null){
			haveErrorInfo = true;
		}

		if (haveErrorInfo) {
			int myPid = android.os.Process.myPid();
			if (errorStateInfo.pid != myPid) {
				// 非当前进程异常不进行处理
				return haveErrorInfo;
			}

			// With no server config or ANR collection off, nothing is stored, but the session is
			// still finished.
			if(MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenAnr){
				CLog.i("[IXNODOR]","Anr begin...");
				//get ANR event
				String anrID = StringUtil.getUniqueID();

				// A null longMsg gives an empty anrLogcat, so the ANR is still recorded.
				String anrLogcat = errorStateInfo.longMsg == null ? "" : errorStateInfo.longMsg.replace("\n",LINE);

				//get all Thread info
				String allThread = getAllThreadInfo();

				//get Trace info
				String anrTrace =  readTraces(path, processid + "");

				//replace " to \"
				anrTrace = replaceString(anrTrace);

				//get thread info
				String anrThread= anrThread(anrTrace,errorStateInfo.shortMsg);


				//replace " to \"
				anrLogcat = replaceString(anrLogcat);
				allThread = replaceString(allThread);
				anrThread = replaceString(anrThread);

				if(anrLogcat == null || allThread == null || anrTrace ==null || anrThread==null){
					return haveErrorInfo;
				}

				anrInfo(anrID,anrLogcat,allThread,anrThread,anrTrace);
			}else{
				if (MobileDispatcher.sessionObserver != null) {
					MobileDispatcher.sessionObserver.finishSession();
				}
			}
		}
		return haveErrorInfo;
	}

	private static String splitShortMsg(String shortMsg) {
		try {
			String s = shortMsg;
			if (shortMsg.startsWith("ANR ")) {
				s = shortMsg.substring("ANR ".length());
			}
			if (s.indexOf("(") >= 0) {
				s = s.substring(0, s.indexOf("("));
			}
			return s;
		} catch (Exception e) {
			return shortMsg;
		}
	}

	/**
	 * Get the error status report of ActivityManager.
	 */
	public ActivityManager.ProcessErrorStateInfo getProcessErrorStateInfo() {
		// A NOT_RESPONDING entry for this process is preferred; otherwise the first
		// NOT_RESPONDING entry is used.
		List<ActivityManager.ProcessErrorStateInfo> processes = mActivityManager.getProcessesInErrorState();
		ActivityManager.ProcessErrorStateInfo first = null;
		// A null list, or one with no NOT_RESPONDING entry, gives null; entries in other
		// conditions, such as a crash, are skipped.
		if (processes != null) {
			for (ActivityManager.ProcessErrorStateInfo process : processes) {
				if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
					if (process.pid == android.os.Process.myPid()) {
						return process;
					}
					if (first == null) {
						first = process;
					}
				}
			}
		}
		return first;
	}

	/**
	 * Get thread information of all current processes
	 */
	public String getAllThreadInfo() {
		// Covers the threads of this VM only. Each thread with frames becomes "&&name:<br>"
		// followed by "  at frame<br>" for each frame; threads with no frames are left out.
		Map<Thread,StackTraceElement[]> stackMap = Thread.getAllStackTraces();
		if (stackMap == null) {
			return "";
		}

		StringBuilder str = new StringBuilder();
		Iterator it = stackMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Thread key = (Thread) entry.getKey();
			StackTraceElement[] value = (StackTraceElement[]) entry.getValue();  // value is the thread stack and line
			if (value == null || value.length ==0) {
				continue;
			}

			str.append( START_PRE + key.getName()+":"+LINE);
			StackTraceElement current;
			for (StackTraceElement ste : value) {
				current = ste;
				String s = current.toString().trim();
				// Frames whose text is blank after trimming are dropped.
				if(!s.equals("")){
					str.append("  at " + current.toString());
					str.append(LINE);
				}

			}
		}
		return str.toString();
	}


	/**
	 * Reads the trace lines of the given process, from its "pid" line up to its "end" line.
	 */
	public String readTraces(String path, String processid) {
		// Three-state scan. State 1 looks for the "pid N" line, state 2 waits for the first thread
		// header (a line starting with a double quote), and state 3 copies lines until "end N".
		// For processid 1234 it copies from the first quoted header after "pid 1234" up to "end
		// 1234", puts "&&" before each header and ends every line with "<br>". Blank lines are
		// skipped in every state.
		StringBuilder sb = new StringBuilder();
		File file = new File(path);

		// A missing file gives the empty string; a read failure gives whatever was gathered before
		// it.
		if (file.exists()) {
			try {
				InputStream inputS = new FileInputStream(file);
				InputStreamReader inputReader = new InputStreamReader(inputS, "UTF-8");
				BufferedReader reader = new BufferedReader(inputReader);
				String line = null;

				String startTag = "pid " + processid;
				String endTag = "end " + processid;

				int tag = 1;
				while ((line = reader.readLine()) != null) {
					if (line.trim().equals("")) {
						continue;
					}
					if (tag == 1) {
						if (line.contains(startTag)) {
							tag = 2;
						}
					} else if (tag == 2) {
						if (line.trim().startsWith("\"")) {
							tag = 3;
							sb.append(START_PRE + line + LINE);
						}
					} else if (tag == 3) {
						if (line.contains(endTag)) {
							break;
						}
						if(line.trim().startsWith("\"")){
							sb.append(START_PRE+line + LINE);
						}else{
							sb.append(line + LINE);
						}
					}
				}
				inputS.close();
				inputReader.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}


	/**
	 * find ANR thread stack, Delete the redundant
	 */
	private String anrThread(String anrTrace, String shortDesc) {

		// The result starts with the short message line, followed by "at" frames taken only from
		// the first thread block of the trace, the text after the first "&&".
		if (anrTrace == null && shortDesc == null) {
			return "";
		}

		StringBuilder str = new StringBuilder();
		if (shortDesc != null) {
			str.append(shortDesc + LINE);
		}
		if (anrTrace == null) {
			return str.toString();
		}

		String[] arrays = anrTrace.split(START_PRE);
		// No "&&" marker means no thread header was found, so the trace text is appended
		// unfiltered.
		if (arrays.length <= 1) {
			str.append(arrays[0].toString());
			return str.toString();
		}

		String[] lines = arrays[1].toString().split(LINE);
		boolean isBatchErrorStack = false;
		for (int i = 0; i < lines.length; i++) {
			String s = lines[i].toString().trim();
			if (s.equals("") || !s.startsWith("at")) {
				continue;
			}

			// Frames before the first one naming the app's package are dropped, and every frame
			// after it is kept. For frames nativePollOnce, com.app.Main.onClick and
			// android.view.View.performClick with package com.app, the last two are kept.
			if (!isBatchErrorStack) {
				if (s.contains(mContext.getPackageName())) {
					isBatchErrorStack = true;
					str.append(lines[i].toString() + LINE);
				}
			} else {
				str.append(lines[i].toString() + LINE);
			}
		}
		// When no frame names the package, every "at" frame of the block is kept instead.
		if (!isBatchErrorStack) {
			for (int i = 0; i < lines.length; i++) {
				String s = lines[i].toString().trim();
				if (s.equals("")||!s.startsWith("at")) {
					continue;
				}

				str.append(lines[i].toString() + LINE);
			}
		}
		return str.toString();
	}

	// escape " as \"
	private String replaceString(String s){
		// Null passes through as null.
		if(s != null){
			return s.replace("\"","\\\"");
		}
		return null;
	}
}
