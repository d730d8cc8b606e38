/*
 * Wraps a socket's input stream and, when socket collection is enabled in the server config,
 * stores an MSocketEvent with status "3" for each array read that returns bytes or throws. Each
 * wrapper keeps running byte and millisecond totals across its reads and reuses one event,
 * overwriting its fields on every report. Reads reach the wrapped stream first, and failures are
 * rethrown unchanged after being reported.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;

public class IxnodorInputStream extends InputStream
{
  /**
   * Grows only by bytes actually returned; failed reads add time but no bytes.
   */
  private long receDataTotalNum = 0;          // 接收数据总量
  private float receDataTotalTime = 0;        // 接收数据总时间

  public InputStream is;
  public String socketid = "";
  private String cIp = "";
  private String sIp = "";
  private int sPort = 0;
  /**
   * Filled once with the socket id and addresses; the per-read fields are overwritten on each
   * report, so it holds only the latest read.
   */
  private MSocketEvent mse;

  public IxnodorInputStream(InputStream inputStream, String socketid, String cIp, String sIp, int sPort)
  {
    this.is = inputStream;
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

  /**
   * The single-byte read is passed through unrecorded.
   */
  public int read() throws IOException {
    return is.read();
  }

  public int read(byte[] b) throws IOException
  {
    long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
    // The nano clock times the read, while the agent clock supplies the start stamp stored with
    // the event.
    long startTimeNano = System.nanoTime();                             // resolution is in nanoseconds

    try{
      int rcvSize = is.read(b);

      // Only positive counts are recorded; -1 at end of stream is passed through unreported.
      if (rcvSize > 0){
        CLog.i("[IXNODOR]", "Socket Read Data Count : " + rcvSize + "B");
        long endTimeNano = System.nanoTime();
        receDataTotalNum += rcvSize;

        // The elapsed nanoseconds go to SocketInjector.countDurationNanoToMilli, and its float
        // result is added to the running time. Totals grow before receData checks the config, so
        // they keep counting while collection is off.
        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano,endTimeNano);
        receDataTotalTime += duration;

        receData(startTimeMilli, rcvSize, duration, receDataTotalNum, receDataTotalTime);
      }

      return rcvSize;

    }catch (IOException e){
      // A failure is reported only for a non-empty buffer, with 0 bytes for this read.
      if (b != null && b.length > 0 ) {
        long endTimeNano = System.nanoTime();
        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        receDataTotalTime += duration;

        receException(e, startTimeMilli, 0, receDataTotalNum, duration, receDataTotalTime);
      }
      throw e;
    }
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
    long startTimeNano = System.nanoTime();               // resolution is in nanoseconds

    try{
      int rcvSize = is.read(b, off, len);

      if (rcvSize > 0 ) {
        CLog.i("[IXNODOR]", "Socket Read Data Count : " + rcvSize + "B");
        long endTimeNano = System.nanoTime();
        receDataTotalNum += rcvSize;

        float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
        receDataTotalTime += duration;

        receData(startTimeMilli, rcvSize, duration, receDataTotalNum, receDataTotalTime);
      }

      return rcvSize;

    }catch (IOException e){
      long endTimeNano = System.nanoTime();
      float duration = SocketInjector.countDurationNanoToMilli(startTimeNano, endTimeNano);
      receDataTotalTime += duration;

      // Here the requested len is reported as the byte count of the failed read, and the buffer is
      // not checked.
      receException(e, startTimeMilli, len, receDataTotalNum, duration, receDataTotalTime);
      throw e;
    }
  }

  @Override public int available() throws IOException { return is.available(); }

  @Override public void close() throws IOException { is.close(); }

  public void receData(long receData_startTime, long receData_dataNum, float receData_dataTime,  long receData_dataTotalNum,  float receData_dataTotalTime) {
    if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
      mse.recDataNum = receData_dataNum;
      mse.recDataTimeMilli = receData_dataTime;
      mse.recDataTotalNum = receData_dataTotalNum;
      mse.recDataTotalTimeMilli = receData_dataTotalTime;
      mse.recStartTimeMilli = receData_startTime;
      mse.socketStatus = "3";
      // The error fields are cleared because the event is reused and an earlier receException may
      // have set them.
      mse.errorCode = 0;
      mse.exceptionInfo = "";
      MobileDispatcher.dbinsert(mse.toStringReceData(), "nest_socket", mse, 2);
    }
  }

  /**
   * The parameter order differs from receData: the two counts come before the two durations.
   * NIOSocketInjector.socketErrorEnum receives the event and the exception before the event is
   * stored with type 2.
   */
  public void receException(Exception e, long receData_startTime, long receData_dataNum,  long receData_dataTotalNum,  float receData_dataTime,  float receData_dataTotalTime){
    if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
      mse.recDataNum = receData_dataNum;
      mse.recDataTimeMilli = receData_dataTime;
      mse.recDataTotalNum = receData_dataTotalNum;
      mse.recDataTotalTimeMilli = receData_dataTotalTime;
      mse.recStartTimeMilli = receData_startTime;
      mse.socketStatus = "3";
      NIOSocketInjector.socketErrorEnum(mse, e);
      MobileDispatcher.dbinsert(mse.toStringReceData(), "nest_socket", mse, 2);
    }
  }
}
