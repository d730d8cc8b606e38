/*
 * Builds the PDF view URL from a base URL, Api.PROJECT_NAME, the action path and query parameters,
 * downloads it through a lazily created ShowPdfModel and reports the outcome to ShowPdfView as
 * loadSuccess or loadFail; destroy cancels the model's tagged requests.
 */
package com.obrilio.zsgs.xinansign.show.presenter

import com.obrilio.zsgs.bean.Api
import com.obrilio.zsgs.callback.BaseJsonCall
import com.obrilio.zsgs.xinansign.show.model.ShowPdfModel
import com.obrilio.zsgs.xinansign.show.view.ShowPdfView

class ShowPdfPresenter(
        var view: ShowPdfView
) {
    val model by lazy { ShowPdfModel() }
    val action = "/getPdfView.action"

    /**
     * Maps pdfFlag to busiLink: "hztzs" gives "02", "gzs" gives "03", and "sqs", null or any other
     * value gives "01".
     */
    private fun getBusiLinkByPdfFlag(pdfFlag: String?): String {
        return when (pdfFlag) {
            "sqs" -> {
                //申请书
                "01"
            }
            "hztzs" -> {
                "02"
            }
            "gzs" -> {
                "03"
            }
            else -> {
                "01"
            }
        }
    }

    /**
     * PDF文件下载
     */
    fun downLoadPdf(baseUrl: String, busiId: String, pdfFlag: String, pdfCode: String?) {
        // Values go in unencoded; for busiId "7", pdfFlag "gzs" and a null pdfCode the query reads
        // returnType=03&busiId=7&pdfCode=null&pdfFlag=gzs&busiLink=03.
        val url =
                "$baseUrl${Api.PROJECT_NAME}${action}?returnType=03&busiId=${busiId}&pdfCode=$pdfCode&pdfFlag=${pdfFlag}&busiLink=${getBusiLinkByPdfFlag(pdfFlag)}"
        downLoadPdf(url)
    }

    fun downLoadPdf(url: String) {
        model.downLoadPdf(url, object : BaseJsonCall() {

            override fun result(success: Boolean, msg: String) {
                if (success) {
                    // Success reports an empty string, not msg.
                    view.loadSuccess("")
                } else {
                    view.loadFail(msg)
                }
            }

            override fun onFinish() {
                closeDialog()
            }
        })
    }



    /**
     * 关闭对话框
     */
    fun closeDialog() {

    }

    /**
     * 界面销毁
     */
    fun destroy() {
        model.destory()
    }
}
