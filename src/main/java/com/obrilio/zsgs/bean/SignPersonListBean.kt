/*
 * Pairs a success flag with a nullable, mutable list of signer records.
 */
package com.obrilio.zsgs.bean

import com.fentador.qcdzhapp.bean.SignPersonBean

class SignPersonListBean (
    var success: Boolean,//是否成功
    var data: MutableList<SignPersonBean>? //数据
)
