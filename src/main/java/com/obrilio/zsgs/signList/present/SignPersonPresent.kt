/*
 * Connects a SignPersonListView to SignPersonModel and picks which list to load from the business
 * link code. The model is a single lazily created companion instance, so every presenter uses the
 * same one.
 */
package com.obrilio.zsgs.signList.present

import com.obrilio.zsgs.R
import com.fentador.qcdzhapp.base.BasePresent
import com.obrilio.zsgs.signList.model.SignPersonModel
import com.obrilio.zsgs.signList.view.SignPersonListView

class SignPersonPresent(override val view: SignPersonListView) : BasePresent<SignPersonListView> {

    fun getSignList(areaCode: String, busiId: String, busiLink: String) {
        // Example: "04" loads agent info, "03" boss info and "01" the sign person list. Any other
        // code, even an empty one, shows the business-closed text with the code appended and
        // passes true to showError.
        when(busiLink){
            "04" -> getAgentInfo(areaCode, busiId)
            "03" -> getBossInfo(areaCode, busiId)
            "01" -> getSignPersonList(areaCode, busiId)
            else -> view.showError(view.getString(R.string.zsgs_bussiness_closed)+"busiLink = $busiLink", true)
        }
    }

    fun getSignPersonList(areaCode: String, busiId: String) {
        model.getSignPersonList(areaCode, busiId)
    }

    fun getAgentInfo(areaCode: String, busiId: String) {
        model.getAgentInfo(areaCode, busiId)
    }

    fun getBossInfo(areaCode: String, busiId: String) {
        model.getBossInfo(areaCode, busiId)
    }

    fun getHztzsSignStatus(areaCode: String, busiId: String) {
        model.getHztzsSignStatus(areaCode, busiId)
    }

    fun getGzsSignStatus(areaCode: String, busiId: String, pdfCode: String) {
        model.getGzsSignStatus(areaCode, busiId, pdfCode)
    }

    override fun destroy() {
    }

    companion object {
        /**
         * Shared by all presenter instances; destroy here does not release it.
         */
        val model: SignPersonModel by lazy { SignPersonModel() }
    }
}
