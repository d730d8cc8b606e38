package com.obrilio.zsgs.bean

/**
 * cerType defaults to "10" when not given.
 */
class SignPersonReplaceBean (
    var name: String, //名字
    var cerNo: String, //证件号
    var cerType: String = "10", //证件类型
    var sendMsgId: String//验证码的id
)
