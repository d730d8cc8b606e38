/*
 * A presenter between a RegisterView and RegisterModel that passes name checks, SMS sends and
 * registration on to CommonUtil or the model, then routes each asynchronous result back to the
 * view. Each call and each callback first tests the view for null. After destroy() clears it, new
 * requests are not started and late results are dropped.
 */
package com.obrilio.zsgs.regist.dao;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.obrilio.zsgs.regist.view.RegisterView;
import com.obrilio.zsgs.utils.CommonUtil;

public class RegisterPresent {


    /**
     * Set by the constructor and cleared only by destroy(); each other method reads it before
     * acting.
     */
    private RegisterView view;
    private RegisterModel model;

    public RegisterPresent(RegisterView view) {
        this.view = view;
        this.model = new RegisterModel();
    }

    public void checkName(String name, MessageCallback<String, String> callback) {
        if (view != null) {
            CommonUtil.getInstance().checkName(name, callback);
        }
    }

    /**
     * Success and failure both reach view.sendMsgCallback with the returned text; the presenter
     * does not tell them apart.
     */
    public void sendMsg(String phone) {
        if (view != null) {
            this.view.showProgressBar("短信发送中...");
            CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    if (view != null) {
                        view.sendMsgCallback(s);
                    }
                }

                @Override
                public void fail(String s) {
                    if (view != null) {
                        view.sendMsgCallback(s);
                    }
                }
            });
        }
    }

    /**
     * companyName and code reach the model as agentName and agentCerNo. The model's success
     * message is dropped, and only failures carry text back to the view.
     */
    public void loadRegister(String userName, String password, String phoneCode, String email,
                             String companyName,String code,String phone) {

        if (view != null) {
            model.loadRegister(userName, password, phoneCode, email, companyName,code,phone, new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    if (view != null) {
                        view.registerSuccess();
                    }
                }

                @Override
                public void fail(String s) {
                    if (view != null) {
                        view.registerFail(s);
                    }
                }
            });
        }
    }


    public void destroy() {
        if (view != null) {
            this.view = null;
        }
    }

}
