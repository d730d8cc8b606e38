/*
 * Callback contract receiving an Intent result, which may be null.
 */
package com.obrilio.silent.util

import android.content.Intent

interface ActivityCall {
    // 抽象的接口中的方法默认都是public abstract的,

    fun callBack(data: Intent?)
}
