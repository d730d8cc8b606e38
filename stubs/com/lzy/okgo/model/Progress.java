/* Stand-in for the OkGo library (com.lzy.okgo), not served by any registry: only the members the app calls. */
package com.lzy.okgo.model;

/**
 * A snapshot of a transfer: fraction done (0..1, 0 while the total is unknown), speed in bytes per
 * second, and byte counts.
 */
public class Progress {
    public float fraction;
    public long speed;
    public long currentSize;
    public long totalSize;
}
