/* Stand-in for the TRECAPI ID-card OCR engine (com.idcard), a closed licensed device SDK not served by any registry: only the members the app calls. */
package com.idcard;

/** Recognition engines. */
public enum TengineID {
    TIDCARD2
}
