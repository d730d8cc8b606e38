/* Stand-in for the TRECAPI ID-card OCR engine (com.idcard), a closed licensed device SDK not served by any registry: only the members the app calls. */
package com.idcard;

/** Engine parameters. */
public enum TParam {
    T_SET_HEADIMG
}
