/*
 * Serializable holder of name, certificate number, phone and validity dates, with certType
 * defaulting to "10".
 */
package com.obrilio.silent.util

import java.io.Serializable

data class Person(
    var name: String,
    var cerNo: String,
    var phone: String?,
    var startDate: String?,
    var endDate: String?,
    var certType: String = "10"
) : Serializable
