/*
 * Posts a registration form to the endpoint looked up under "yhzc" and reports the outcome through
 * a MessageCallback. AppUtils.doVolley runs the request and hands a Message to the supplied
 * Handler. handleMessage parses the JSON into BaseInfo and calls success or fail with its msg, and
 * any what other than 1 becomes a network-error failure.
 */
package com.obrilio.zsgs.regist.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;

import java.util.HashMap;

public class RegisterModel {

    @SuppressLint("HandlerLeak")
    public void loadRegister(String username, String passWord, String phoneCode, String email, String agentName,
                             String agentCerNo,String phone, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl("yhzc");
        HashMap<String,String> params=new HashMap<>(7);
        params.put("username",username);
        params.put("password",passWord);
        params.put("agentName",agentName);
        params.put("agentCerNo",agentCerNo);
        params.put("phone",phone);
        params.put("email",email);
        params.put("phoneCode",phoneCode);
        // nocheckMsg is always sent as "1", whatever arguments are given.
        params.put("nocheckMsg","1");
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The response body arrives in the message bundle under the key "value".
                    String result = msg.getData().getString("value");
                    Gson gson = new Gson();
                    BaseInfo baseInfo = gson.fromJson(result, BaseInfo.class);
                    if (baseInfo.isSuccess()) {
                        callback.success(baseInfo.getMsg());
                    } else {
                        callback.fail(baseInfo.getMsg());
                    }
                } else {
                    callback.fail("网络异常");
                }
            }
        });
    }

}
