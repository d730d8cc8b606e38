/*
 * Sends the signed-in user's id and token plus a search value to the same server endpoint, and
 * turns the reply into a typed list for a callback. Both methods build identical request maps.
 * They differ only in the bean the body is parsed into, and searchByName2 first unwraps a list
 * that arrives as an escaped string. callback.success is called only with a non-empty list; every
 * other outcome goes to callback.fail.
 */
package com.obrilio.zsgs.already.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.obrilio.zsgs.bean.CompanyList2;
import com.fentador.qcdzhapp.bean.CompanyListByName;
import com.obrilio.zsgs.bean.UserBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

public class AlreadySearchModel {
    @SuppressLint("HandlerLeak")
    public void searchByName(String value, final MessageCallback<List<CompanyListByName.InfoListBean>, String> callback) {
        String url = AppUtils.getInstance().getUrl("zbybinfo");
        HashMap<String, String> map = new HashMap<>(4);
        // The user id comes from the stored user JSON, read at call time, so the request uses
        // whoever is signed in at that moment.
        String id = new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class)
                .getId();
        String token = SystemUtil.getSharedString("token");
        map.put("id", id);
        map.put("token", token);
        map.put("value", value);
        map.put("signData", "1");
        // the token is left out of the log
        LogUtil.e("已办查询url:" + url + "，参数:" + value);
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 1 marks a received reply; any other code is treated as a failure, and
                // its value text goes straight to fail.
                int code = msg.what;
                if (code != 1) {
                    String value = msg.getData().getString("value");
                    callback.fail(value);
                    return;
                }
                try {
                    String value = msg.getData().getString("value");
                    LogUtil.e("查询到的结果:" + value);
                    CompanyListByName list = new Gson().fromJson(value, CompanyListByName.class);
                    if (list.isSuccess()) {
                        // A null or empty list is reported as a failure with a fixed no-data
                        // message, so success never receives an empty list.
                        if (list.getInfoList() == null || list.getInfoList().size() == 0) {
                            callback.fail("暂无相关数据");
                        } else {
                            List<CompanyListByName.InfoListBean> dataList = list.getInfoList();
                            callback.success(dataList);
                        }
                    } else {
                        callback.fail(list.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail("数据异常");
                }
            }
        });
    }
    /**
     * Sends the same request as searchByName; the reply is rewritten before it is parsed into
     * CompanyList2.
     */
    @SuppressLint("HandlerLeak")
    public void searchByName2(String value, final MessageCallback<List<CompanyList2.InfoListBean>, String> callback) {
        String url = AppUtils.getInstance().getUrl("zbybinfo");
        HashMap<String, String> map = new HashMap<>(4);
        String id = new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class)
                .getId();
        String token = SystemUtil.getSharedString("token");
        map.put("id", id);
        map.put("token", token);
        map.put("value", value);
        map.put("signData", "1");
        // the token is left out of the log
        LogUtil.e("已办查询url:" + url + "，参数:" + value);
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int code = msg.what;
                if (code != 1) {
                    String value = msg.getData().getString("value");
                    callback.fail(value);
                    return;
                }
                try {
                    String value = msg.getData().getString("value");
                    // Example: a body of {"k":"[{\"a\":1}]"} loses the quote before [ and the
                    // quote after ], then every backslash is removed, giving {"k":[{"a":1}]}. A
                    // null body skips the rewrite, and the parse step then fails into the catch.
                    if (value != null) {
                        // unwrap the list that the server sends as an escaped string
                        value = value.replace("\"[", "[").replace("]\"", "]").replace("\\", "");
                    }
                    // Logs the rewritten body, not the raw reply.
                    LogUtil.e("查询到的结果:" + value);
                    CompanyList2 list = new Gson().fromJson(value, CompanyList2.class);
                    if (list.isSuccess()) {
                        if (list.getInfoList() == null || list.getInfoList().size() == 0) {
                            callback.fail("暂无相关数据");
                        } else {
                            List<CompanyList2.InfoListBean> dataList = list.getInfoList();
                            callback.success(dataList);
                        }
                    } else {
                        callback.fail(list.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail("数据异常");
                }
            }
        });
    }
}
