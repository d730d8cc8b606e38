/* Stand-in for the TRECAPI ID-card OCR engine (com.idcard), a closed licensed device SDK not served by any registry: only the members the app calls. */
package com.idcard;

/** Engine call results. */
public enum TStatus {
    TR_OK,
    TR_FAIL,
    TR_TIME_OUT,
    TR_BUILD_ERR
}
