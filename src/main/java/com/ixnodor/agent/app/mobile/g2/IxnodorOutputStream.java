/*
 * Wraps a socket's output stream and, when socket collection is enabled in the server config,
 * stores an MSocketEvent with status "2" for each write that sends data or throws. Each wrapper
 * keeps running byte and millisecond totals and reuses one event, overwriting its fields on every
 * report. Unlike the read side, a failed write still adds its byte count to the total, so the
 * total counts bytes attempted. Writes reach the wrapped stream first, and failures are rethrown
 * unchanged.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.OutputStream;

public class IxnodorOutputStream  extends OutputStream
{
  public OutputStream os;
  public String socketid = "";
  private String cIp = "";
  private String sIp = "";
  private int sPort = 0;
  private long sendDataTotalNum = 0;        // 发送数据总量
  private float sendDataTotalTime = 0;      // 发送数据总时间
  /**
   * Filled once with the socket id and addresses; the per-write fields are overwritten on each
   * report.
   */
  private MSocketEvent mse;

  public IxnodorOutputStream(OutputStream outputStream, String socketid, String cIp, String sIp, int sPort)
  {
    this.os = outputStream;
    this.socketid = socketid;
    this.cIp = cIp;
    this.sIp = sIp;
    this.sPort = sPort;
    mse = new MSocketEvent();
    mse.sockID = socketid;
    mse.clientIP = this.cIp;
    mse.serverIP = this.sIp;
    mse.serverPort = this.sPort;
  }


  @Override
  public void write(int b) throws IOException {

    long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
    // The nano clock times the write, while the agent clock supplies the start stamp stored with
    // the event.
    long startTimeNano =System.nanoTime();                            // resolution is in nanoseconds

    try{
      os.write(b);

      // Every call writes one byte, whatever the int's value, so every call is recorded.
      {
        long endTimeNano = System.nanoTime();
        // a single byte was written
        sendDataTotalNum += 1;

        // Totals grow here before sendData checks the config, so they keep counting while
        // collection is off.
        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        sendDataTotalTime += duration;

        sendData(startTimeMilli, 1, duration, sendDataTotalNum, sendDataTotalTime);
      }

    }catch (IOException e){
      {
        long endTimeNano = System.nanoTime();
        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        sendDataTotalTime += duration;
        // The byte is counted even though the write failed.
        sendDataTotalNum += 1;

        sendException(e, startTimeMilli, 1, sendDataTotalNum, duration, sendDataTotalTime);
      }
      throw e;
    }
  }

  public void write(byte[] b) throws IOException {
    long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
    long startTimeNano = System.nanoTime();                           // resolution is in nanoseconds

    try{
      os.write(b);

      // An empty array is written through but not recorded.
      if (b != null && b.length > 0 ) {
        CLog.i("[IXNODOR]", "Socket Send Data Count : " + b.length + "B");
        long endTimeNano = System.nanoTime();
        sendDataTotalNum += b.length;

        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        sendDataTotalTime += duration;

        sendData(startTimeMilli, b.length, duration, sendDataTotalNum, sendDataTotalTime);
      }

    }catch (IOException e){
      if (b != null && b.length > 0 ) {
        long endTimeNano = System.nanoTime();
        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        sendDataTotalTime += duration;
        // A failed write adds its full length to the total, as if it had been sent.
        sendDataTotalNum += b.length;

        sendException(e, startTimeMilli, b.length, sendDataTotalNum, duration, sendDataTotalTime);
      }
      throw e;
    }
  }

  public void write(byte[] b, int off, int len) throws IOException {
    long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
    long startTimeNano = System.nanoTime();            // resolution is in nanoseconds

    try{
      os.write(b, off, len);

      // A zero or negative len is passed on but not recorded, whether the write succeeds or fails.
      if (len > 0 ) {
        CLog.i("[IXNODOR]", "Socket Send Data Count : " + len + "B");
        long endTimeNano = System.nanoTime();
        sendDataTotalNum += len;

        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        sendDataTotalTime += duration;

        sendData(startTimeMilli, len, duration, sendDataTotalNum, sendDataTotalTime);
      }

    }catch (IOException e){
      if (len > 0 ) {
        long endTimeNano = System.nanoTime();
        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        sendDataTotalTime += duration;
        sendDataTotalNum += len;

        sendException(e, startTimeMilli, len, sendDataTotalNum, duration, sendDataTotalTime);
      }
      throw e;
    }
  }


  @Override public void flush() throws IOException { os.flush(); }

  @Override public void close() throws IOException { os.close(); }

  /**
   * Each report carries this write and the running totals. For example, after writes of 10 and
   * then 20 bytes, the second report has sendDataNum 20 and sendDataTotalNum 30.
   */
  public void sendData(long socketStartTime, long socketSendNum, float socketSendTime, long socketSendDataTotalNum, float socketSendDataTotalTime) {
    if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
      mse.sendDataNum = socketSendNum;
      mse.sendDataTimeMilli = socketSendTime;
      mse.sendStartTimeMilli = socketStartTime;
      mse.sendDataTotalNum = socketSendDataTotalNum;
      mse.sendDataTotalTimeMilli = socketSendDataTotalTime;
      mse.socketStatus = "2";
      // The error fields are cleared because the event is reused and an earlier sendException may
      // have set them.
      mse.errorCode = 0;
      mse.exceptionInfo = "";
      MobileDispatcher.dbinsert(mse.toStringSendData(), "nest_socket", mse, 3);
    }
  }

  /**
   * The parameter order differs from sendData: the two counts come before the two durations.
   * NIOSocketInjector.socketErrorEnum receives the event and the exception before the event is
   * stored with type 3.
   */
  public void sendException(Exception e, long socketStartTime, long socketSendNum, long socketSendDataTotalNum, float socketSendTime, float socketSendDataTotalTime){
    if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
      mse.sendDataNum = socketSendNum;
      mse.sendDataTimeMilli = socketSendTime;
      mse.sendStartTimeMilli = socketStartTime;
      mse.sendDataTotalNum = socketSendDataTotalNum;
      mse.sendDataTotalTimeMilli = socketSendDataTotalTime;
      mse.socketStatus = "2";
      NIOSocketInjector.socketErrorEnum(mse, e);
      MobileDispatcher.dbinsert(mse.toStringSendData(), "nest_socket", mse, 3);
    }
  }
}
