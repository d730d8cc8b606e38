/*
 * Single-method callback. In this code, timeChoose2 callers parse the string as yyyy年MM月dd日.
 */
package com.fentador.qcdzhapp.callback;

/**
 * 日期选择器的回调，给出按调用方格式化后的日期。
 */
public interface TimeCallback {
    void getTime(String time);
}
