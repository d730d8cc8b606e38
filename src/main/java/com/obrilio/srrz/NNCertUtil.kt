/*
 * Validates a name, an ID-card number and a phone number, then either reports the first failure
 * straight to the caller or launches SrrzAuthActivity with a Person. The singleton keeps the
 * caller's ActivityCall so the launched activity can read it back. ID numbers must match a 15- or
 * 18-character pattern, and 18-character ones must also pass a weighted check digit.
 */
package com.obrilio.srrz

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import java.util.regex.Pattern

class NNCertUtil {
    var callback: ActivityCall? = null

    companion object {
        val instance: NNCertUtil by lazy { NNCertUtil() }
    }

    fun startToCert(activity: Activity, name: String, cerNo: String, phone: String, call: ActivityCall) {
        var msg = ""
        // Checks run in order and stop at the first failure, so only one message is reported; an
        // empty name hides a bad phone.
        when {
            TextUtils.isEmpty(name) -> {
                msg = "用户名不可为空"
            }
            !isIdCard(cerNo) -> {
                msg = "身份证号格式不正确"
            }
            !isPhone(phone) -> {
                msg = "手机号格式不正确"
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            var data = Intent()
            data.putExtra("success", false)
            data.putExtra("msg", msg)
            call.callBack(data)
        } else {
            var intent = Intent(activity, SrrzAuthActivity::class.java)
            intent.putExtra("person", Person(name, cerNo, phone))
            // Assigned before startActivity because the activity reads this field when it is
            // constructed.
            callback = call
            activity.startActivity(intent)
        }
    }

    /** 是否是11位数字的手机号码 **/
    private fun isPhone(phone: String): Boolean {
        if (TextUtils.isEmpty(phone)) return false
        //规定电话号码是数字，并且11位
        val p = "1[0-9]{10}"
        //判断是否是手机号码
        val pattern = Pattern.compile(p)
        val m = pattern.matcher(phone)
        return m.matches()
    }

    //判断身份证是否合法
    private fun isIdCard(number: String): Boolean {
        var num = number
        if (TextUtils.isEmpty(num))
            return false
        //18位身份证：
        var n = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)"   //15位身份证：
        var b = "|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)"
        n = n + b
        val o = Pattern.compile(n).matcher(num)
        if (!o.matches()) {
            return false
        }
        // A 15-character number that matched the pattern is accepted without any check digit.
        if (num.length == 15) {
            //15位身份证不参与验证
            return true
        }

        // ===============（18位身份证才会进行校验）=================
        //如果位数正确，按照下列方式进行校验值的对比
        val Wi = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)// 加权因子
        val ValideCode = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')// 身份证验证位值，10代表X
        var sum = 0// 声明加权求和变量
        try {
            num = num.uppercase()
            val iArr = num.toCharArray()
            // By the pattern, the first 17 characters are digits. Each is multiplied by its
            // weight, and the sum mod 11 indexes ValideCode: remainder 2 requires a final X (a
            // lowercase x passes after toUpperCase), and remainder 0 requires a final 1.
            for (i in 0..16) {
                sum += Wi[i] * Integer.parseInt(iArr[i].toString())
            }
            val modValue = sum % 11
            val c = ValideCode[modValue]// 计算出的校验码
            Log.e("南宁认证", "校验码是：$c")
            return iArr[17] == ValideCode[modValue]//判断源号码最后一位是不是算出来的校验码检验值 是：true   不是：false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
