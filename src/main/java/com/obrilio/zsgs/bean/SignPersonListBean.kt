package com.obrilio.zsgs.bean

/**
 * data can be null even when success is true.
 */
class SignPersonListBean (
    var success: Boolean,//是否成功
    var data: MutableList<SignPersonBean>? //数据
)
