/*
 * Sends POST requests through OkGo and hands the caller either the raw response body or a
 * NetworkError through a MessageCallback. Callers reach it through the shared util instance. Each
 * request carries a tag, and cancel uses that tag later to drop the request. A body that contains
 * the re-login text never reaches the caller: the user is logged out, shown a toast and sent to
 * the login screen instead.
 */
package com.obrilio.zsgs.net

import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.fentador.qcdzhapp.callback.MessageCallback
import com.fentador.qcdzhapp.user.dao.UserModel
import com.obrilio.zsgs.utils.CommonUtil
import com.obrilio.zsgs.utils.ToastUtil
import org.apache.http.conn.ConnectTimeoutException
import java.net.MalformedURLException
import java.net.SocketTimeoutException

class NetUtil private constructor() {

    class NetworkError constructor(val msg: String, val status: NetErrorStatus)

    /**
     * Same request, sent without extra headers.
     */
    fun post(context: Context, url: String, map: HashMap<String, String>, tag: String, callback: MessageCallback<String, NetworkError>) {
        post(context, url, map, tag, null, callback)
    }

    fun post(context: Context, url: String, map: HashMap<String, String>, tag: String, header: HttpHeaders?, callback: MessageCallback<String, NetworkError>) {
        OkGo.post<String>(url)
                .params(map)
                .headers(header)
                .tag(tag).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // A null response or a body of only whitespace is reported as NO_DATA and
                        // is not passed to success.
                        if (response == null || response.body().isBlank()) {
                            callback.fail(NetworkError("返回结果为空", NetErrorStatus.NO_DATA))
                        } else {
                            val result = response.body()
                            // Detects an expired session by substring match on the body; in this
                            // branch the callback receives neither success nor fail.
                            if (result.contains("重新登录")) {
                                UserModel().quite(null)
                                ToastUtil.getInstance().showMsg("登录超时，请重新登录！")
                                CommonUtil.getInstance().login(context, null)
                            } else {
                                callback.success(result)
                            }
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        // A null error response is treated as having no network connection.
                        if (response == null) {
                            callback.fail(NetworkError("无网络连接", NetErrorStatus.NETERROR))
                            return
                        }

                        // Maps the exception type to a status. For example, a
                        // SocketTimeoutException becomes RESPONSE_TIMEOUT, and any unmatched
                        // exception becomes OTHER with the HTTP code appended to the message.
                        val error: NetworkError = response.exception.let {
                            when (it) {
                                is SocketTimeoutException -> {
                                    NetworkError("服务器响应超时", NetErrorStatus.RESPONSE_TIMEOUT)
                                }
                                is ConnectTimeoutException -> {
                                    NetworkError("服务器连接超时", NetErrorStatus.CONNECT_TIMEOUT)
                                }
                                is MalformedURLException -> {
                                    NetworkError("请求地址错误", NetErrorStatus.OTHER)
                                }
                                else -> {
                                    NetworkError("请求失败：${response.code()}", NetErrorStatus.OTHER)
                                }
                            }
                        }
                        callback.fail(error)
                    }
                })
    }

    //按tag取消请求
    fun cancel(obj: Any) {
        // Cancels every request on OkGo's client whose tag equals obj, so pass the same tag string
        // that was given to post.
        OkGo.getInstance().apply {
            OkGo.cancelTag(okHttpClient, obj)
        }
    }

    companion object {
        /**
         * Created on first access; the private constructor makes this the only instance.
         */
        val util: NetUtil by lazy {
            NetUtil()
        }
    }

}
