/*
 * Runs the certificate flows of the BJCA signet SDK together with the app's server: applying (the
 * server issues a registration code, then the SDK registers it), recovering after a server-side
 * phone change, finding a locally stored user and checking its key state, and comparing the
 * server's newest bound device id with the local one. Each public method is asynchronous and
 * reports through a MessageCallback<String, String>, where success carries a msspID or a status
 * text and failure a readable message. Private helpers continue the chains started by the public
 * methods, and setResult routes a boolean outcome to the right callback method. The class holds no
 * fields, so calls share no state.
 */
package com.obrilio.zsgs.bjca

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.org.bjca.signet.component.core.activity.SignetCoreApi
import cn.org.bjca.signet.component.core.activity.SignetToolApi
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult
import cn.org.bjca.signet.component.core.bean.results.RegisterResult
import cn.org.bjca.signet.component.core.bean.results.UserStateResult
import cn.org.bjca.signet.component.core.callback.CheckStateCallBack
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack
import cn.org.bjca.signet.component.core.callback.RegisterCallBack
import cn.org.bjca.signet.component.core.enums.IdCardType
import cn.org.bjca.signet.component.core.enums.RegisterType
import com.google.gson.Gson
import com.obrilio.zsgs.R
import com.fentador.qcdzhapp.bean.ApplyBjcaBean
import com.fentador.qcdzhapp.bean.NewBjcaDeviceBean
import com.fentador.qcdzhapp.callback.MessageCallback
import com.obrilio.zsgs.net.NetUtil
import com.fentador.qcdzhapp.utils.AppUtils
import com.fentador.qcdzhapp.utils.BaseUtil
import com.obrilio.zsgs.utils.LogUtil
import com.obrilio.zsgs.utils.ThreadPoolUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.TimeUnit

class BjcaUtil {
    companion object {
        /**
         * Created once on first access and shared; since the class has no fields, any number of
         * concurrent calls through it are independent.
         */
        val util: BjcaUtil by lazy { BjcaUtil() }
    }


    /**
     * @description 申请北京ca证书，通过网络请求获取注册码，拿到注册码后通过注册码申请证书
     *成功回调到界面一个msspid,失败界面上回调出原因
     */
    fun applyBjcaCert(server: String, context: Context, name: String, cerNo: String, phone: String, tag: String,
        callback: MessageCallback<String, String>) {

        val url = "$server/addUserForBjca.action"
        // The server expects the holder's name, id number and phone under these exact keys.
        val params = HashMap<String, String>(3).apply {
            put("name", name)
            put("paperNumber", cerNo)
            put("phone", phone)
        }
        LogUtil.e("请求地址：$url，参数：$params")
        NetUtil.util.post(context, url, params, tag, object :
            MessageCallback<String, NetUtil.NetworkError> {
            override fun success(result: String) {
                LogUtil.e("获取注册码返回：$result")
                try {
                    val obj = JSONObject(result)
                    // The response counts as successful when either the boolean field succss is
                    // true or the string form of success is exactly "true"; for example
                    // {"success":true} passes, because optString renders the boolean as "true".
                    if (obj.optBoolean("succss", false) || TextUtils.equals(
                            "true",
                            obj.optString("success", "false")
                        )
                    ) {
                        val gson = Gson()
                        // If obj is missing, optString yields an empty string, Gson returns null,
                        // and reading returnCode then throws, which the outer catch turns into the
                        // generic failure.
                        val bean = gson.fromJson(obj.optString("obj"), ApplyBjcaBean::class.java)
                        when (bean.returnCode) {
                            BjcaConatnt.APPLY_SUCCESS_CODE -> {
                                // Only a non-blank registration code goes on to the SDK; a blank
                                // one fails here without calling the SDK.
                                if (bean.userQrCode.isNotBlank()) {
                                    apply(context, bean.userQrCode, callback)
                                } else {
                                    callback.fail("获取注册码为空")
                                }
                            }
                            BjcaConatnt.APPLY_REPEAT1, BjcaConatnt.APPLY_REPEAT2 -> {
                                //已申请过，提示走找回流程
                                callback.fail("找回")
                            }
                            else -> {
                                //申请状态码失败，按状态码取错误说明
                                var err: String
                                try {
                                    // The error text is looked up in a bundled JSON asset keyed by
                                    // returnCode; an unknown code gets the default text. Only
                                    // JSONException is handled here, and any other exception
                                    // reaches the outer catch.
                                    val errJson = BaseUtil.getInstance().getAssetResourceStr("bjca_status_code.json")
                                    err = JSONObject(errJson).optString(bean.returnCode, "未定义错误，证书申请失败")
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    err = "数据异常，证书申请失败"
                                }
                                callback.fail(err)
                            }
                        }
                    } else {
                        callback.fail(obj.optString("msg", "获取注册信息失败，请稍后再试"))
                    }

                } catch (e: Exception) {
                    // Covers parse failures of both JSONObject and Gson, so a malformed body
                    // always ends in a failure callback instead of a crash.
                    e.printStackTrace()
                    callback.fail("获取注册码失败")
                }
            }

            override fun fail(error: NetUtil.NetworkError) {
                // Network errors pass through only the message of the NetworkError.
                callback.fail(error.msg)
            }
        })
    }

    private fun apply(context: Context, userQrCode: String, callback: MessageCallback<String, String>) {
        // Hands the server-issued registration code to the SDK with the COORDINATE register type;
        // the result arrives later in onRegisterResult.
        SignetCoreApi.useCoreFunc(object : RegisterCallBack(context, userQrCode, RegisterType.COORDINATE) {
            override fun onRegisterResult(registerResult: RegisterResult?) {
                if (registerResult == null) {
                    callback.fail("bjca证书申请失败")
                } else {
                    // Success needs both the SDK success code and a non-blank msspID; a success
                    // code with an empty id is still reported as a failure.
                    if (registerResult.errCode == BjcaConatnt.SUCCESS_CODE) {
                        if (registerResult.getMsspID().isNotBlank()) {
                            callback.success(registerResult.msspID)
                        } else {
                            callback.fail("bjca证书申请失败，获取msspID失败")
                        }
                    } else {
                        var err: String
                        // Prefers the SDK's own message; otherwise the errCode is appended to a
                        // generic text, so the caller still sees which code failed.
                        err = if (registerResult.errMsg.isNotBlank()) {
                            registerResult.errMsg
                        } else {
                            "bjca证书申请失败 ${registerResult.errCode}"
                        }
                        callback.fail(err)
                    }
                }
            }
        })
    }

    /**
     * @description 找回北京ca证书，需要通过修改手机号之后才可以找回，通过网络请求修改手机号后调用sdk找回接口获取msspid
     */
    @SuppressLint("HandlerLeak")
    fun findbackBjca(
        mContext: Context, name: String, cerNo: String, type: IdCardType, phone: String,
        callback: MessageCallback<String, String>
    ) {
        // The endpoint comes from AppUtils by key, and the phone is sent as mobile, unlike the
        // server-based overload, which sends it as phone.
        val url = AppUtils.getInstance().getUrl("xgsjhm_bj")
        val params = HashMap<String, String>(3).apply {
            put("name", name)
            put("mobile", phone)
            put("paperNumber", cerNo)
        }
        LogUtil.e("请求ur：:$url，参数：$params")
        // The no-argument Handler binds to the calling thread's Looper and throws if there is
        // none, so this must be called from a thread with a Looper, such as the main thread.
        AppUtils.getInstance().doVolley(url, params, object : Handler() {
            override fun handleMessage(msg: Message?) {
                // The response text is read from the message Bundle under value; a null message or
                // an empty value fails before any parsing.
                if (msg == null || TextUtils.isEmpty(msg.data.getString("value"))) {
                    setResult(false, "修改认证信息失败", callback)
                    return
                }
                if (msg != null) {
                    val message = msg.data.getString("value")
                    LogUtil.e("修改手机结果：$message")
                    // Malformed JSON is caught by runCatching and treated the same as
                    // success=false.
                    if (runCatching { JSONObject(message).optBoolean("success", false) }.getOrDefault(false)) {
                        // SDK recovery starts only after the server has confirmed the phone
                        // change, and it identifies the user by name, id number and id type.
                        SignetCoreApi.useCoreFunc(object : FindBackUserCallBack(mContext, name, cerNo, type) {
                            override fun onFindBackResult(findResult: FindBackUserResult?) {
                                if (findResult == null) {
                                    setResult(false, "找回证书失败", callback)
                                } else if (BjcaConatnt.SUCCESS_CODE == findResult.errCode) {
                                    setResult(true, findResult.msspID, callback)
                                } else {
                                    // The SDK's errMsg is forwarded as it is, with no fallback
                                    // text.
                                    setResult(false, findResult.errMsg, callback)
                                }
                            }
                        })
                    } else {
                        setResult(false, "修改认证机信息失败", callback)
                    }
                }
            }
        })
    }

    /**
     * @description 找回北京ca证书，需要通过修改手机号之后才可以找回，通过网络请求修改手机号后调用sdk找回接口获取msspid
     */
    @SuppressLint("HandlerLeak")
    fun findbackBjca(mContext: Context, server: String, name: String, cerNo: String, type: IdCardType, phone: String,
        callback: MessageCallback<String, String>) {
        // Same flow as the overload above, except that the URL is built from the given server and
        // the phone is sent under the key phone.
        val url = "$server/changeMobileByBjca.action"
        val params = HashMap<String, String>(3).apply {
            put("name", name)
            put("phone", phone)
            put("paperNumber", cerNo)
        }
        LogUtil.e("请求ur：:$url，参数：$params")
        AppUtils.getInstance().doVolley(url, params, object : Handler() {
            override fun handleMessage(msg: Message?) {
                if (msg == null || TextUtils.isEmpty(msg.data.getString("value"))) {
                    setResult(false, "修改认证信息失败", callback)
                    return
                }
                if (msg != null) {
                    val message = msg.data.getString("value")
                    LogUtil.e("修改手机结果：$message")
                    // The server reply must be a JSON object with success true before the SDK
                    // find-back runs.
                    if (runCatching { JSONObject(message).optBoolean("success", false) }.getOrDefault(false)) {
                        SignetCoreApi.useCoreFunc(object : FindBackUserCallBack(mContext, name, cerNo, type) {
                            override fun onFindBackResult(findResult: FindBackUserResult?) {
                                if (findResult == null) {
                                    setResult(false, "找回证书失败", callback)
                                } else if (BjcaConatnt.SUCCESS_CODE == findResult.errCode) {
                                    setResult(true, findResult.msspID, callback)
                                } else {
                                    setResult(false, findResult.errMsg, callback)
                                }
                            }
                        })
                    } else {
                        setResult(false, "修改认证机信息失败", callback)
                    }
                }
            }
        })
    }


    /**
     * @description 查询本地北京ca用户列表，找到名称对应的msspId并检查其可用状态
     */
    fun queryBjca(context: Context, name: String, callback: MessageCallback<String, String>) {
        // The user list is read on the calling thread right away; only the evaluation is delayed.
        val users: GetUserListResult? = SignetToolApi.getUserList(context)

        // A new scheduler is created for each call. Shutting it down inside the task still lets
        // that running task finish, and it only stops the pool from accepting more work.
        val pool = ThreadPoolUtil.newScheduledThreadPool()
        //延迟2秒在子线程中执行
        pool.schedule(object : Runnable {
            override fun run() {
                pool.shutdown()
                // All callbacks from here on run on the pool thread, not on the caller's thread.
                if (users == null) {
                    callback.fail(BjcaConatnt.NO_CERT)
                } else {
                    // The map's keys are used as msspIDs and its values as user names; a null or
                    // empty map means no certificate.
                    users.userListMap?.let {
                        if (it.size > 0) {
                            var id: String? = null
                            // Names match ignoring case, and the first matching entry in iteration
                            // order wins.
                            test@ for ((key, value) in it) {  //遍历
                                LogUtil.e("key：$key，value：$value")
                                if (name.equals(value, true)) {
                                    id = key
                                    break@test
                                }
                            }
                            if (id == null) {
                                setResult(false, BjcaConatnt.NO_CERT, callback)
                            } else {
                                //有证书，查询可用状态
                                checkUseful(context, id, callback)
                            }
                        } else {
                            //单位无证书
                            setResult(false, BjcaConatnt.NO_CERT, callback)
                        }
                    } ?: setResult(false, BjcaConatnt.NO_CERT, callback)
                }
            }
        }, 2, TimeUnit.SECONDS)
    }

    private fun checkUseful(context: Context, msspId: String, callback: MessageCallback<String, String>) {
        // Queries the key state of the found msspID; the caller gets a result only after this SDK
        // callback.
        SignetCoreApi.useCoreFunc(object : CheckStateCallBack(context, msspId) {
            override fun onCheckKeyStateResult(stateResult: UserStateResult?) {
                if (stateResult == null) {
                    // A missing state result is reported as having a certificate that is not
                    // usable.
                    setResult(false, BjcaConatnt.HAVE_CERT_NOTUSEFUL, callback)
                } else {
                    if (BjcaConatnt.SUCCESS_CODE == stateResult.errCode) {
                        // Only the SDK success code together with the usable state code gives
                        // success. Any other state code is itself passed to fail, so the caller
                        // receives the raw state code as the message.
                        if (BjcaConatnt.SDK_HAVE_USEFUL == stateResult.userStateCode) {
                            //可用，回调msspID
                            setResult(true, msspId, callback)
                        } else {
                            setResult(false, stateResult.userStateCode, callback)
                        }
                    } else {
                        setResult(false, stateResult.errMsg, callback)
                    }
                }
            }

        })
    }

    /**
     * 对比服务端bjca绑定的设备的id和本地设备id是否一致
     */
    fun compareDeviceId(
        server: String,
        context: Context,
        msspId: String,
        tag: String,
        callback: MessageCallback<String, String>
    ) {
        val netApi = server + "/queryMssgUserMobile.action"
        // The server is asked for the devices bound to this msspID.
        val params = hashMapOf("msspId" to msspId)
        LogUtil.e("对比北京CA请求url:$netApi，参数：$params")
        NetUtil.util.post(context, netApi, params, tag, object : MessageCallback<String, NetUtil.NetworkError> {
            override fun success(obj: String?) {
                LogUtil.e("北京CA设备信息:$obj")
                val gson = Gson()
                // Gson may return null for an empty body or fail on a malformed one; either is
                // treated as a failed comparison, otherwise isScueess decides the branch.
                val bean: NewBjcaDeviceBean? = runCatching { gson.fromJson(obj, NewBjcaDeviceBean::class.java) }.getOrNull()
                if (bean != null && bean.isScueess) {
                    val util = BaseUtil.getInstance()
                    // A successful response without a device list is treated as a failed
                    // comparison.
                    val objList = bean.obj
                    if (objList == null) {
                        callback.fail(context.getString(R.string.zsgs_bjca_compare_fail))
                        return
                    }
                    //取最新日期,如果得到的数据只有一条，直接将id的值取出返回，如果有多条，将时间最新的id返回
                    val lastIds = StringBuilder()
                    // With exactly one entry, its id is taken without parsing its date.
                    if (objList.size == 1) {
                        lastIds.append(objList.get(0).id)
                    } else {
                        // Keeps the id of the entry with the strictly greatest parsed time; on a
                        // tie the earlier entry stays. For example, times 10:00, 12:00 and 12:00
                        // keep the second entry. Because lastTime starts at 0, entries whose
                        // parsed time is not above 0 are never chosen, and if none qualify, lastId
                        // stays empty and the comparison fails.
                        var lastTime = 0L
                        for (i in 0 until objList.size) {
                            val data = objList.get(i)
                            val curTime = util.getTime(data.date, "yyyy-MM-dd HH:mm:ss")
                            if (curTime > lastTime) {
                                if (lastIds.isNotEmpty()) {
                                    // Clearing the builder before appending keeps it holding only
                                    // the current newest id.
                                    lastIds.delete(0, lastIds.length)
                                }
                                lastIds.append(data.id)
                                lastTime = curTime
                            }
                        }
                    }
                    //获取到了服务端最新Id
                    var lastId = lastIds.toString()
                    LogUtil.e("服务端最新id：$lastId")
                    //判断本地的是否和服务端吻合
                    val deviceId = SignetToolApi.getDeviceId(context)
                    // The local id is used only when the SDK reports success; otherwise the
                    // comparison fails without checking the ids.
                    if (deviceId == null || BjcaConatnt.SUCCESS_CODE != deviceId.errCode) {
                        callback.fail(context.getString(R.string.zsgs_bjca_compare_fail))
                        return
                    }
                    val localId = deviceId.deviceId
                    LogUtil.e("本地设备Id:$localId")
                    // This is an equality test, so only a non-empty local id identical to the
                    // server id counts as a match.
                    if (!TextUtils.isEmpty(localId) && lastId == localId) {
                        callback.success("证书有效")
                    } else {
                        callback.fail(context.getString(R.string.zsgs_bjca_compare_fail))
                    }
                } else {
                    callback.fail(context.getString(R.string.zsgs_bjca_compare_fail))
                }
            }

            override fun fail(obj: NetUtil.NetworkError?) {
                // Falls back to the string resource when the error or its message is null.
                callback.fail(obj?.msg ?: context.getString(R.string.zsgs_bjca_compare_fail))
            }

        })
    }


    /**
     * Maps a boolean outcome onto the callback, so msg is the msspID on success and the failure
     * text otherwise.
     */
    private fun setResult(success: Boolean, msg: String, callback: MessageCallback<String, String>) {
        if (success) {
            callback.success(msg)
        } else {
            callback.fail(msg)
        }
    }
}
