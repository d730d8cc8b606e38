/*
 * Contact signing page: reads sign-list parameters from the launching intent, checks them in
 * loadView and asks SignPersonPresent for the list; any failed check shows a toast and finishes
 * the page instead. The parameters are kept in the instance-state Bundle, and present is set in
 * initData and cleared in onDestroy, after which loadView sends nothing.
 */
package com.obrilio.zsgs.signList.view

import android.os.Bundle
import com.obrilio.zsgs.R
import com.fentador.qcdzhapp.base.BaseActivity
import com.fentador.qcdzhapp.config.GsConfig
import com.obrilio.zsgs.signList.present.SignPersonPresent
import com.obrilio.zsgs.utils.ToastUtil

/**
 * 联系人签字页面
 */
class SignPersonListView : BaseActivity() {

    var areaCode: String? = null
    var busiId: String? = null
    var busiType: String? = null
    /**
     * busiType and pdfCode are never sent with the request: busiType is only saved and restored,
     * and pdfCode is only checked when busiLink is "03".
     */
    var pdfCode: String? = null
    var busiLink: String? = null

    var present: SignPersonPresent? = null

    override fun setViewId(): Int = R.layout.activity_sign_person

    override fun initData() {
        present = SignPersonPresent(this)
        intent?.let {
            areaCode = it.getStringExtra("areaCode")
            busiId = it.getStringExtra("busiId")
            busiType = it.getStringExtra("busiType")
            pdfCode = it.getStringExtra("pdfCode")
            busiLink = it.getStringExtra("busiLink")
            loadView()
        }
    }

    /**
     * Checks run in order and stop at the first failure, e.g. a blank areaCode closes the page
     * before busiId is looked at; a blank busiLink becomes "01" before the "03" check.
     */
    private fun loadView(){
        if(areaCode.isNullOrBlank()){
            showError(getString(R.string.zsgs_area_cannot_empty),true)
            return
        }
        if(busiId.isNullOrBlank()){
            showError(getString(R.string.zsgs_busiId_cannot_empty),true)
            return
        }
        if (busiLink.isNullOrBlank()){
            busiLink = "01"
        }
        // For link "03" a missing pdfCode shows the error and closes before any request is
        // sent.
        if( busiLink.equals("03",false) ){
            if(pdfCode.isNullOrBlank()){
                showError(getString(R.string.zsgs_pdfCode_cannot_empty),true)
                return
            }
        }

        present?.getSignList(areaCode!!,busiId!!,busiLink!!)
    }

    /**
     * A null or blank msg skips the toast but still finishes the page when closeView is true.
     */
    fun showError(msg: String?, closeView: Boolean) {
        if (!msg.isNullOrBlank()) {
            ToastUtil.getInstance().showMsg(msg)
        }
        if (closeView) {
            this@SignPersonListView.finish()
        }
    }

    override fun initView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        present = null
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // getString with a default also returns that default when the saved value was null, so a
        // null areaCode comes back as GsConfig.AREA and a null busiLink as "01".
        areaCode = savedInstanceState.getString("areaCode", GsConfig.AREA)
        busiId = savedInstanceState.getString("busiId")
        busiType = savedInstanceState.getString("busiType")
        pdfCode = savedInstanceState.getString("pdfCode")
        busiLink = savedInstanceState.getString("busiLink", "01")

        // Restoring loads only when initData had no intent to load from.
        if (intent == null) {
            loadView()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("areaCode",areaCode)
        outState.putString("busiId",busiId)
        outState.putString("busiType",busiType)
        outState.putString("pdfCode",pdfCode)
        outState.putString("busiLink",busiLink)
    }
}
