/*
 * One failed-signing record; every field is a nullable, mutable string.
 */
package com.obrilio.zsgs.bean

data class SignFailBean(
        var busiId: String?,
        var signCode: String?,
        var name: String?,
        var cerno: String?,
        var errMsg: String?,
        var errDate: String?,
        var mobileDesc: String?
)
