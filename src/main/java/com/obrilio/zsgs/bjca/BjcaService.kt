/*
 * Wraps certificate lookup, application and signing from BjcaUtil and SignetCoreApi, reporting
 * results through a MessageCallback with resource messages in place of most raw errors. Lookup and
 * application record a request tag per Context in map before their network calls. destory cancels
 * those tags through NetUtil, so a page should call it when it is torn down. An application
 * failure that asks for retrieval switches, after the user confirms, to the find-back flow.
 */
package com.obrilio.zsgs.bjca

import android.content.Context

import cn.org.bjca.signet.component.core.activity.SignetCoreApi
import cn.org.bjca.signet.component.core.bean.results.SignDataResult
import cn.org.bjca.signet.component.core.callback.SignDataCallBack
import cn.org.bjca.signet.component.core.enums.IdCardType

import com.obrilio.zsgs.R
import com.fentador.qcdzhapp.callback.MessageCallback
import com.obrilio.zsgs.net.NetUtil
import com.obrilio.zsgs.weigt.NotifyDialog

class BjcaService {
    /**
     * Each Context stays referenced here until destory removes its entry.
     */
    val map = HashMap<Context, String>()
    var getCodeTag = "getCodeTag"
    var compareTag = "compareTag"

    /**
     * The msspId reaches the caller only when both the lookup and the device comparison under
     * areaCode succeed; each failure is replaced by a resource message, dropping the original
     * error text.
     */
    fun queryBjca(areaCode: String, context: Context, name: String, callback: MessageCallback<String, String>) {
        BjcaUtil.util
            .queryBjca(context, name, object : MessageCallback<String, String> {
                override fun success(msspId: String) {
                    // Recorded before compareDeviceId starts, so destory can cancel that request.
                    addTag(context, compareTag)
                    BjcaUtil.util.compareDeviceId(
                        areaCode,
                        context,
                        msspId,
                        compareTag,
                        object : MessageCallback<String, String> {
                            override fun success(obj: String?) {
                                // Returns the msspId from the lookup, not obj.
                                callback.success(msspId)
                            }

                            override fun fail(obj: String?) {
                                callback.fail(context.getString(R.string.zsgs_bjca_lose_effect))
                            }
                        })
                }

                override fun fail(obj: String?) {
                    callback.fail(context.getString(R.string.zsgs_bjca_no_exist))
                }

            })
    }

    /**
     * Success passes the new msspId through unchanged.
     */
    fun applyCert(
        areaCode: String,
        context: Context,
        name: String,
        cerNo: String,
        cerType: String,
        phone: String,
        callback: MessageCallback<String, String>
    ) {
        addTag(context, getCodeTag)
        BjcaUtil.util.applyBjcaCert(
            areaCode,
            context,
            name,
            cerNo,
            phone,
            getCodeTag,
            object : MessageCallback<String, String> {
                override fun success(msspId: String) {
                    callback.success(msspId)
                }

                override fun fail(obj: String) {
                    // Failure text containing this word means the certificate must be recovered,
                    // so the user is asked before the find-back flow runs; other failures are
                    // forwarded unchanged.
                    if (obj.contains("找回")) {
                        val dialog = NotifyDialog(context, false, context.getString(R.string.zsgs_bjca_find))
                        dialog.show()
                        dialog.setLister(object : NotifyDialog.OnLister {
                            override fun affirm() {
                                // Recovery always uses IdCardType.SF with the same name, cerNo and
                                // phone, and no tag is recorded for it in map.
                                BjcaUtil.util.findbackBjca(
                                    context,
                                    name, cerNo,
                                    IdCardType.SF, phone,
                                    object : MessageCallback<String, String> {
                                        override fun success(msspId: String?) {
                                            callback.success(msspId)
                                        }

                                        override fun fail(obj: String?) {
                                            callback.fail(obj)
                                        }

                                    })
                            }

                            override fun cancel() {
                                callback.fail(context.getString(R.string.zsgs_apply_cancel))
                            }
                        })
                    } else {
                        callback.fail(obj)
                    }
                }
            })
    }

    /**
     * A null result or a non-success code calls fail; a successful signature is handed to success.
     */
    fun SignData(areaCode: String, context: Context, msspId: String, signId: String, callback: MessageCallback<String, String>) {
        SignetCoreApi.useCoreFunc(object : SignDataCallBack(context, msspId, signId) {
            override fun onSignDataResult(signResult: SignDataResult?) {
                if (signResult == null) {
                    callback.fail(context.getString(R.string.zsgs_bjca_sign_fail_no_response))
                    return
                }
                // Any code other than BjcaConatnt.SUCCESS_CODE gives this fixed message; errCode
                // itself is not passed on.
                if (signResult.errCode != BjcaConatnt.SUCCESS_CODE) {
                    callback.fail("签名失败")
                    return
                }
                callback.success(signResult.signature)
            }
        })
    }

    //按页面记录请求标记，多个标记用逗号分隔，销毁时据此取消请求
    internal fun addTag(context: Context, tag: String) {

        val sequence = map[context]
        // A blank entry is overwritten rather than joined, which avoids a leading comma: an empty
        // map plus getCodeTag gives "getCodeTag", and a later compareTag gives
        // "getCodeTag,compareTag".
        if (sequence == null || sequence.isBlank()) {
            map[context] = tag
        } else {
            // A repeated tag is appended again, so destory may cancel it twice.
            map[context] = map[context] + ",$tag"
        }
    }

    /**
     * Cancels every tag recorded for this page and removes its entry from the map.
     */
    fun destory(context: Context) {
        // Nothing is cancelled when the page recorded no tags.
        map.remove(context)?.let {
            it.split(",").forEach { t ->
                NetUtil.util.cancel(t)
            }
        }
    }
}
