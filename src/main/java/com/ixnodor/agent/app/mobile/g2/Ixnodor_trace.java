/*
 * Records one traced method call as an interaction event. The constructor stamps exclusiveTime,
 * enterTrace stamps the thread id and entry time, and exitTrace stamps the exit time and thread
 * details, then passes the object to MobileDispatcher.insetInteractionEvent. enterTrace should run
 * before exitTrace, and exitTrace overwrites threadId, so the stored thread is the one that exits.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

public class Ixnodor_trace {

  public String eventType;                                 //用户操作（人体触摸屏幕动作）
  public String className;                                 //用户操作之作用的class路径
  public String methodName;                                //用户操作之作用的method名
  public long enterTimeMilli = 0;                          //用户操作之作用的method，进入的时间
  public long exclusiveTime = 0;                           //对象创建的时间
  public long exitTimeMilli = 0;                           //用户操作之作用的method，exit的时间
  public int threadType = 0;                               //线程类型，线程名为 main 时为 0，否则为 1
  public long threadId = 0;                                   //用户操作之作用的method，进入的线程id
  public String threadName="N";                            //用户操作之作用的method，进入的线程name

  public Ixnodor_trace(){
    this.exclusiveTime = IxnodorTimer.getIxnodorTimeMilli();
  }

  public Ixnodor_trace(String eventType){
    this.exclusiveTime = IxnodorTimer.getIxnodorTimeMilli();
    this.eventType = eventType;
  }

  public void enterTrace() {
    this.threadId = Thread.currentThread().getId();
    this.enterTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
  }

  public void exitTrace(String className, String methodName) {
    try {
      this.exitTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
      this.threadType =  Thread.currentThread().getName().equals("main") ? 0 : 1 ;
      this.threadId = Thread.currentThread().getId();
      this.threadName = Thread.currentThread().getName();
      this.className = className;
      this.methodName = methodName;
      // Any exception from stamping or dispatch is swallowed, so tracing never throws into the
      // traced method.
      MobileDispatcher.insetInteractionEvent(this);
    }catch (Exception e){
    }
  }
}
