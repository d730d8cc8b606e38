/*
 * Checks a person in two stages. First it posts the details, encrypted, to the configured API to
 * get a token. It then hands that token and the same details to YituSdkHelper for the face check.
 * Outcomes go back through the ActivityCall taken from the NNCertUtil singleton, and the activity
 * then finishes.
 */
package com.obrilio.srrz

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import com.example.authlibrary.bean.PostBean
import com.example.authlibrary.util.DialogUtils
import com.example.authlibrary.util.DigestUtils
import com.example.authlibrary.util.JSONUtils
import com.example.authlibrary.utils.AuthCallback
import com.example.authlibrary.utils.YituSdkHelper
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.util.HashMap
import okhttp3.Call

class SrrzAuthActivity : AppCompatActivity() {

    private var person: Person? = null
    private val account = "YOUR_ACCOUNT"
    private val userAccount = "YOUR_USER_ACCOUNT"
    private val pwd = "YOUR_PASSWORD"

    // 个人信息
    var name = ""
    var cerNo = ""
    var phone = ""

    /**
     * Read once when the object is built. If it is null, results are skipped but the activity
     * still finishes.
     */
    private val callback: ActivityCall? = NNCertUtil.instance.callback
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        var intent = getIntent()
        if (intent != null) {
            person = intent.getSerializableExtra("person") as Person
        }
        if (person != null) {
            name = person!!.name
            cerNo = person!!.cerNo
            phone = person!!.phone
            OtherAuthRequest()
        }
        // Without a Person, no request is sent and the caller gets a failure at once.
        if (person == null) {
            setResult(false, "获取用户信息失败")
        }
    }

    //第三方请求认证Token
    private fun OtherAuthRequest() {
        DialogUtils.showWaitDialog(this, getString(R.string.data_loading))

        val url = getString(R.string.api_url)
        val paramOtherAuthRequestJson = getParamOtherAuthRequestJson()
        OkHttpUtils
            .postString()
            .url(url)
            .content(DigestUtils.encrypt(paramOtherAuthRequestJson))
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception) {
                    DialogUtils.dissmissWaitDialog()
                    setResult(false, "实人认证验证失败")
                }
                override fun onResponse(response: String) {

                    val decrypt = DigestUtils.decrypt(response)
                    // Defaults apply to missing keys: State 0 takes the else branch, so only State
                    // 1 goes on to the SDK.
                    val state = JSONUtils.get(decrypt, "State", 0) as Int
                    val message = JSONUtils.get(decrypt, "Message", "") as String

                    if (state == 1) {
                        //获取返回的人脸认证token
                        val authTokenPar = JSONUtils.get(decrypt, "Content", "") as String
                        DialogUtils.dissmissWaitDialog()
                        startAuth(authTokenPar)
                    } else {
                        DialogUtils.dissmissWaitDialog()
                        // The server's Message is shown to the user in a long toast.
                        Toast.makeText(this@SrrzAuthActivity, message, Toast.LENGTH_LONG).show()
                    }

                }
            })
    }

    //实人认证请求
    private fun startAuth(requestToken: String) {
        YituSdkHelper.startYituSdk(
            this, requestToken, name,
            cerNo, phone, AuthCallback { resultData ->
                Log.e("srrz", "实人认证返回值：${resultData}")
                // A missing Message falls back to a generic failure text, which is forwarded when
                // State is not 1.
                val state = JSONUtils.get(resultData, "State", 0) as Int
                val message = JSONUtils.get(resultData, "Message", "认证失败") as String
                val value = JSONUtils.get(resultData, "Value", "") as String
                val content = JSONUtils.get(resultData, "Content", "") as String
                // State 1 only means the SDK call finished. The pass decision comes from LZZT
                // inside Content, where 1 passes and the default -1 fails.
                if (state == 1) {
                    val tid = JSONUtils.get(content, "TID", "") as String  //此次操作的唯一id编号
                    val lzzt = JSONUtils.get(content, "LZZT", -1) as Int  //  1 表示认证通过

                    var similarity = JSONUtils.get(value, "Similarity", 0) as Int   //人脸相似度分数

                    if (lzzt == 1) {
                        setResult(true, "实人认证成功")
                    } else {
                        setResult(false, "实人认证失败，人像对比不匹配")
                    }

                } else {
                    setResult(false, message)
                }
            }
        )

    }

    /**
     * Every outcome ends here, so the callback receives the same two extras and finish() always
     * follows.
     */
    private fun setResult(success: Boolean, msg: String) {
        val data = Intent()
        data.putExtra("success", success)
        data.putExtra("msg", msg)
        callback?.callBack(data)
        finish()
    }

    //组合ParamOtherAuthRequest参数json
    private fun getParamOtherAuthRequestJson(): String {

        // Credentials and person details form an inner map that is serialised to JSON and nested
        // as a string inside the PostBean envelope.
        val map = HashMap<String, String>()

        map["Account"] = account
        map["PWD"] = pwd
        map["IDCard"] = cerNo
        map["Mobile"] = phone
        map["Name"] = name
        // 回调地址
        map["RedirectURL"] = ""
        val postBean = PostBean()
        // 事件编码，固定值。
        postBean.parasInfo.sbh = "OtherAuthRequest"
        postBean.parasInfo.parameter = JSONUtils.toJson(map)
        return JSONUtils.toJson(postBean)
    }
}
