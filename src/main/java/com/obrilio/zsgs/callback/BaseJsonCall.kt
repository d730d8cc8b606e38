/*
 * Turns an OkGo string response into exactly one result(success, msg) call, which subclasses
 * implement. A successful body is parsed as JSON for its success and msg fields. Empty bodies,
 * parse failures and network errors all report false with a message.
 */
package com.obrilio.zsgs.callback

import android.text.TextUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import org.json.JSONObject

/**
 *  网络请求回调处理
 */
abstract class BaseJsonCall : StringCallback() {

    override fun onSuccess(response: Response<String>?) {
        if (response == null || TextUtils.isEmpty(response.body())) {
            result(false, "返回数据为空")
            return
        }
        response?.let {
            // 解析结果的处理
            val function = {
                val s = response.body()
                try {
                    val json = JSONObject(s)
                    // A missing success field defaults to false, so {"msg":"ok"} is reported as a
                    // failure.
                    val success = json.optBoolean("success", false)
                    val msg = json.optString("msg", "")
                    result(success, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result(false, "数据类型异常")
                }
            }
            function()
        }
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        // The error body becomes the message when present; a null response or body falls back to a
        // generic network error.
        val msg = response?.body() ?: "网络错误"
        result(false, msg)
    }

    /**
     * 结果返回
     */
    abstract fun result(success: Boolean, msg: String)
}
