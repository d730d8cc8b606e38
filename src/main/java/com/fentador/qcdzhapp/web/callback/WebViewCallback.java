/*
 * Receives the outcome of a web-page file upload as message text.
 */
package com.fentador.qcdzhapp.web.callback;

/**
 * 网页容器文件上传的结果回调。
 */
public interface WebViewCallback {
    void upLoadSuccess(String msg);

    void upLoadFail(String msg);
}
