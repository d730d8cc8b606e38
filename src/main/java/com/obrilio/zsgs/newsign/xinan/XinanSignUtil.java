/*
 * Groups two steps of the XinAn signing flow behind a lazily created singleton. getSignCoord asks
 * the server where to place a signature and turns the answer into a box of page and corner
 * coordinates. applyXinAnCert shows a dialog that collects a six-digit PIN twice and then requests
 * a certificate through XinAnUtil. Both report their outcome only through the MessageCallback they
 * are given.
 */
package com.obrilio.zsgs.newsign.xinan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.bean.SignCoordBean;
import com.obrilio.zsgs.bean.SignLocation;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class XinanSignUtil {
    private static XinanSignUtil util;

    private XinanSignUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static XinanSignUtil getUtil() {
        if (util == null) {
            util = new XinanSignUtil();
        }
        return util;
    }

    public void getSignCoord(String gsPathCoor, String pageNum, String fileId, MessageCallback<SignCoordBean, String> callback) {
        String gsPathCoordUrl = gsPathCoor + "/getSignPositionBySignPagesAndSignWay.action";
        HashMap<String, String> params = new HashMap<>(3);
        params.put("signWay", "3");
        params.put("signPages", pageNum);
        params.put("sendMsgId", fileId);
        LogUtil.e("获取签名坐标，url：" + gsPathCoordUrl + "，参数：" + params.toString());
        // The Handler uses the calling thread's Looper, so handleMessage runs on that thread; a
        // what of 1 is treated as success, and the response body is read from "value" in both
        // cases.
        AppUtils.getInstance().doVolley(gsPathCoordUrl, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("获取签名坐标返回值：" + result);
                if (msg.what == 1) {
                    try {
                        Gson gson = new Gson();
                        SignLocation s = gson.fromJson(result, SignLocation.class);
                        if (s.isSuccess()) {
                            List<List<Object>> object = s.getObject();
                            // Only the last entry of the returned list is used, read as page
                            // number, x and y; an empty list or a short entry throws and ends in
                            // the generic failure message.
                            List<Object> integers = object.get(object.size() - 1);
                            int pageNum = ((Number) integers.get(0)).intValue();
                            int offsetX = ((Number) integers.get(1)).intValue();
                            int offsetY = ((Number) integers.get(2)).intValue();
                            SignCoordBean coordBean = new SignCoordBean();
                            coordBean.setPageNum(pageNum + "");
                            coordBean.setX0(offsetX + "");
                            // The box is always 128 by 80: an entry [2, 100, 300] gives page 2, x0
                            // 100, x1 228, y0 300, y1 380.
                            coordBean.setX1((offsetX + 128) + "");
                            coordBean.setY0(offsetY + "");
                            coordBean.setY1((offsetY + 80) + "");
                            callback.success(coordBean);
                        } else {
                            callback.fail(s.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("获取签名位置失败");
                    }
                } else {
                    callback.fail("获取签名位置失败 " + result);
                }
                return true;
            }
        }));
    }

    public void applyXinAnCert(final Context context, String name, String identity, String phoneStr, final MessageCallback<String, String> callback) {
        View applyView = View.inflate(context, R.layout.item_apply_cer, null);
        final AlertDialog dlg = new AlertDialog.Builder(context).setView(applyView).create();
        dlg.show();
        int screenWidth = BaseUtil.getInstance().getScreenWidth(context);
        WindowManager.LayoutParams aa = dlg.getWindow().getAttributes();
        // The dialog takes four fifths of the screen width, for example 864 px on a 1080 px
        // screen.
        aa.width = screenWidth * 4 / 5;
        dlg.getWindow().setAttributes(aa);
        TextView cerName = (TextView) applyView.findViewById(R.id.tv_name);
        TextView cerNum = (TextView) applyView.findViewById(R.id.tv_cer);
        cerName.setText(name);
        cerNum.setText(identity);
        Button btn_submit = (Button) applyView.findViewById(R.id.btn_submit);
        EditText et_pin1 = (EditText) applyView.findViewById(R.id.et_pin1);
        EditText et_pin2 = (EditText) applyView.findViewById(R.id.et_pin2);
        // A value that fails isPhone is replaced by "13" followed by getRandomInt(9). The copy in
        // finalPhoneStr exists because phoneStr is reassigned and a lambda can capture only an
        // effectively final variable.
        if (!BaseUtil.getInstance().isPhone(phoneStr)) {
            phoneStr = "13" + BaseUtil.getInstance().getRandomInt(9);
        }
        String finalPhoneStr = phoneStr;
        btn_submit.setOnClickListener(v -> {
            // Only the first field's trimmed length is checked, and the two fields are compared
            // after trimming; the PIN passed on is the second field's trimmed text.
            boolean flag = et_pin1.getText().toString().trim().length() != 6;
            if (flag) {
                ToastUtil.getInstance().showMsg("pin码长度只能为6位");
            } else {
                if (et_pin1.getText().toString().trim().equals(et_pin2.getText().toString().trim())) {
                    // The input dialog closes before the request starts, and a loading dialog
                    // covers the wait; both outcomes cancel it before reaching the caller's
                    // callback.
                    dlg.cancel();
                    final LoadingDialog dialog = new LoadingDialog(context, "证书申请中");
                    dialog.show();
                    XinAnUtil.getInstance().applyCerNoPage(context, name, identity, finalPhoneStr, et_pin2.getText().toString().trim(), new MessageCallback<String, String>() {
                        @Override
                        public void success(String s) {
                            dialog.cancel();
                            callback.success("申请成功");
                        }

                        @Override
                        public void fail(String s) {
                            dialog.cancel();
                            callback.fail(s);
                        }
                    });
                } else {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的 pin码不一致");
                }
            }
        });
    }
}
