/*
 * Shared string constants: SDK certificate status codes, the SDK success code, certificate
 * application result codes, and local certificate status messages.
 */
package com.obrilio.zsgs.bjca

object BjcaConatnt {

    //获取当前账号的证书判断返回码
    val SDK_HAVE_USEFUL = "0"//本地有有效证书
    val SDK_NO_ACTIVATION = "0x81200003"// 证书未激活
    val SDK_NO_CERT = "0x14300001"// 账号下无有效证书
    val SDK_UNUSEFUL1 = "0x81200006"//因为有效期过期，账号下的证书是无效证书
    val SDK_UNUSEFUL2 = "0x8120000B"//人工停用，账号下的证书是无效证书
    val SDK_NO_USER = "0x8120000A"//账号不存在

    /**
     * SDK接口调用返回成功码
     */
    val SUCCESS_CODE = "0x00000000"

    /**
     * The application succeeded; these codes are strings, so compare them as text.
     */
    val APPLY_SUCCESS_CODE = "200"

    // 证书申请账号已存在
    val APPLY_REPEAT1 = "700"
    /**
     * Both 700 and 705 mean the applying account already exists.
     */
    val APPLY_REPEAT2 = "705"

    //没有证书
    val NO_CERT = "本地没有证书"

    //证书已失效
    val HAVE_CERT_NOTUSEFUL = "本地证书已失效"

    //有有效的证书
    val HAVE_CERT_USEFUL = "本地有有效证书"

}
