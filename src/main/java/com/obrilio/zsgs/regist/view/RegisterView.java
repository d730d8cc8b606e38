/*
 * Callbacks a registration screen exposes for outcomes, progress display and SMS-sending results.
 */
package com.obrilio.zsgs.regist.view;

public interface RegisterView {
    void registerSuccess();
    void registerFail(String text);
    void showProgressBar(String info);
    void hideProgressBar();
    void sendMsgCallback(String info);
}
