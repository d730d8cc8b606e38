/*
 * Single-method callback through which results come back as an Intent with success and msg extras.
 */
package com.obrilio.srrz

import android.content.Intent

interface ActivityCall {
    fun callBack(data: Intent?)
}
