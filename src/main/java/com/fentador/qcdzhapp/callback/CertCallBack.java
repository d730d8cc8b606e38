/*
 * Callback pair for a save attempt: success receives the saved result, fail a message.
 */
package com.fentador.qcdzhapp.callback;

import com.fentador.qcdzhapp.bean.CertResultBean;

/**
 * 实名认证结果保存完成的回调。
 */
public interface CertCallBack {
    void success(CertResultBean bean);

    void fail(String msg);
}
