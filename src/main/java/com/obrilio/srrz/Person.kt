/*
 * Serializable trio of name, ID number and phone, sent as one Intent extra.
 */
package com.obrilio.srrz

import java.io.Serializable

data class Person(var name: String, var cerNo: String, var phone: String):Serializable
