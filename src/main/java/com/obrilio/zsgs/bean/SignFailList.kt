/*
 * Wraps a mutable, non-null list of failed-signing records as data.
 */
package com.obrilio.zsgs.bean

data class SignFailList(
        var data: MutableList<SignFailBean>
)
