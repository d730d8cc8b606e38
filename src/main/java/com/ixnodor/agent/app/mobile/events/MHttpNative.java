package com.ixnodor.agent.app.mobile.events;

/**
 * Socket-level timing of one connection as seen by the native library (HttpNativeCollection):
 * DNS start time (device ms) and DNS, TCP, SSL and first-packet durations in ms.
 */
public class MHttpNative {
    public long dnsStartTime = 0;
    public String url = "";
    public float dnsdur = 0;
    public float tcpdur = 0;
    public float ssldur = 0;
    public float firstdur = 0;
}
