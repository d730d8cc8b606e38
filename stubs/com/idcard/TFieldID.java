/* Stand-in for the TRECAPI ID-card OCR engine (com.idcard), a closed licensed device SDK not served by any registry: only the members the app calls. */
package com.idcard;

/** The ID-card fields the engine can return. */
public enum TFieldID {
    NAME,
    SEX,
    FOLK,
    BIRTHDAY,
    ADDRESS,
    NUM,
    ISSUE,
    PERIOD
}
