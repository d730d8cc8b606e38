/*
 * Callback contract for a PDF screen: load by url, then report a saved path or an error message.
 */
package com.obrilio.zsgs.xinansign.show.view

interface ShowPdfView {
    fun  loadPdf(url:String)
    fun  loadSuccess(path:String)
    fun  loadFail(msg:String)
}
