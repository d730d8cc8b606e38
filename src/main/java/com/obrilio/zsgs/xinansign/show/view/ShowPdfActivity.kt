/*
 * Screen that takes the ShowPdfView callbacks for loading a PDF by url and reporting a local path
 * or a failure message, and holds nullable url, business id, file code and file flag fields that
 * start as null.
 */
package com.obrilio.zsgs.xinansign.show.view

import com.fentador.qcdzhapp.base.BaseActivity

/**
 * Gets setViewId and initData from BaseActivity and the three load callbacks from ShowPdfView.
 */
class ShowPdfActivity : BaseActivity(), ShowPdfView {
    override fun setViewId(): Int {
        return 0
    }

    override fun initData() {
    }

    override fun loadPdf(url: String) {
        TODO("not implemented")
    }

    override fun loadSuccess(path: String) {
        TODO("not implemented")
    }

    override fun loadFail(msg: String) {
        TODO("not implemented")
    }

    /**文件地址*/
    var url: String? = null
    /**业务id*/
    var busiId: String? = null
    /**文件编码*/
    var pdfCode: String? = null
    /**文件标志*/
    var pdfFlag: String? = null
}
