package com.ixnodor.agent.app.mobile.g2;

/** Helpers for the socket stream wrappers (IxnodorInputStream, IxnodorOutputStream). */
public class SocketInjector {
    /** Milliseconds between two System.nanoTime() readings, with the fraction kept. */
    public static float countDurationNanoToMilli(long startNano, long endNano) {
        long d = endNano - startNano;
        return d <= 0 ? 0f : d / 1000000f;
    }
}
