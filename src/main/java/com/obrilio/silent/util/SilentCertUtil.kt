package com.obrilio.silent.util

import android.app.Activity
import android.content.Intent

import com.obrilio.silent.view.SilentCertActivity

/**
 * Single shared instance; the callback is stored here so SilentCertActivity can reach it after
 * starting.
 */
class SilentCertUtil {

    var callback: ActivityCall? = null

    companion object {
        /**
         * Lazy initialization is synchronized by default, so only one instance is ever created.
         */
        val instance: SilentCertUtil by lazy {
            SilentCertUtil()
        }
    }

    /**
     * @param activity 上下文
     * @param name 姓名
     * @param cerNo 证件号码
     * @param phone 手机号码
     * @param startDate 有效期开始
     * @param endDate 有效期结束
     * @param url 后台webapi地址
     * @param flag 认证场景
     * @param realNameRandomId 实名认证随机码
     * @param certType 默认为单位和个人都可申请
     *                                     "00=企业
    01=个人
    02=企业法人
    10=企业或个人
    03=个体工商户
    04=内存
    05=全部"
     * @param call 回调

     */
    fun startToCert(
        activity: Activity,
        name: String,
        cerNo: String,
        phone: String,
        startDate: String?,
        endDate: String?,
        url: String,
        flag: String?,
        realNameRandomId: String?,
        certType: String,
        call: ActivityCall
    ) {
        var intent = Intent(activity, SilentCertActivity::class.java)
        // Extra keys "person", "url", "type" (0: 单体证书), "flag" and "realNameRandomId" must match
        // what SilentCertActivity reads.
        intent.putExtra("person", Person(name, cerNo, phone, startDate, endDate, certType))
        intent.putExtra("url", url)
        intent.putExtra("type", 0)
        intent.putExtra("flag", flag)
        intent.putExtra("realNameRandomId", realNameRandomId)
        // The callback is set before the activity starts; a later call replaces an earlier one, so
        // only the most recent caller is notified.
        this.callback = call
        activity.startActivity(intent)
    }
}
