/*
 * Provides the sign-list data calls, keyed by area code and business id, that SignPersonPresent
 * reaches through its shared instance.
 */
package com.obrilio.zsgs.signList.model

class SignPersonModel {

    fun getSignPersonList(areaCode: String, busiId: String) {
        TODO()
    }

    fun getAgentInfo(areaCode: String, busiId: String) {
        TODO()
    }

    fun getBossInfo(areaCode: String, busiId: String) {
        TODO()
    }

    fun getHztzsSignStatus(areaCode: String, busiId: String) {
        TODO()
    }

    fun getGzsSignStatus(areaCode: String, busiId: String, pdfCode: String) {
        TODO()
    }

    fun destory() {

    }
}
