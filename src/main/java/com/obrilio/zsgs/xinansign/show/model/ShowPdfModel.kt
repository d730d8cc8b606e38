/*
 * Downloads a file with OkGo into Constant.SDPATH, tagging the request so destory can cancel it,
 * and reports download errors to the caller's StringCallback.
 */
package com.obrilio.zsgs.xinansign.show.model

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.obrilio.zsgs.bean.Constant
import java.io.File

class ShowPdfModel {
    val tag = "showPdfModel"

    /**
     * 下载PDF文件
     */

    fun downLoadPdf(url: String, callback: StringCallback) {
        OkGo.get<File>(url).tag(tag).execute(object : FileCallback(Constant.SDPATH, null) {
            override fun onSuccess(response: Response<File>) {

            }

            override fun onError(response: Response<File>) {
                super.onError(response)
                // The error is relayed as a Response<String> with a null body, carrying the file
                // response's code and exception.
                callback.onError(Response<String>(null, response.code(), response.exception))
            }

            override fun downloadProgress(progress: Progress?) {
                super.downloadProgress(progress)
                val fraction = progress!!.fraction
            }
        })
    }

    /**
     * 销毁数据
     */

    fun destory() {
        // Cancels every request carrying the tag "showPdfModel", which is the same string in each
        // instance.
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, tag)
    }
}
