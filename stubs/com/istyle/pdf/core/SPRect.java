/* Stand-in for the iStyle PDF SDK (com.istyle.pdf), a closed SDK not served by any registry: only the members the app calls. */
package com.istyle.pdf.core;

/** A page box in PDF user space (points, origin at the lower left), as read from the file. */
public final class SPRect {
    private final float left;
    private final float bottom;
    private final float right;
    private final float top;

    public SPRect(float left, float bottom, float right, float top) {
        this.left = Math.min(left, right);
        this.bottom = Math.min(bottom, top);
        this.right = Math.max(left, right);
        this.top = Math.max(bottom, top);
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }
}
