/*
 * Binds each row of a list of handled business records: the company name, a business-type label
 * looked up in a code/name table read from an asset, a coloured status tag, and up to three action
 * buttons picked by business type and state code. Every button click goes through click() with a
 * code, which either opens a web or PDF preview screen with a parameter map or, for the
 * approval-notice button, first asks the server through doVolley and then chooses between a plain
 * preview and a signing screen. The name-delay button also checks with the server before opening
 * its screen. The type table is loaded once in the constructor, and convert() hides all three
 * buttons before initButton() shows some again, because row views are reused.
 */
package com.obrilio.zsgs.already.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.already.view.NameDelayActivity;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.BusiBean;
import com.fentador.qcdzhapp.bean.BusiListBean;
import com.obrilio.zsgs.bean.CompanyList2;
import com.obrilio.zsgs.bean.ConfigBean;
import com.fentador.qcdzhapp.commonadapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonadapter.ViewHolder;
import com.obrilio.zsgs.sign.preview.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.sign.preview.PreviewActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此处构建已办业务数据
 */
public class AlreadySearchAdapter extends BaseCommonAdapter<CompanyList2.InfoListBean> {
    /**
     * Used for resources, dialogs and starting activities; hztzsNeedSign casts it to Activity for
     * startActivityForResult, so on that path the adapter must be built with an Activity.
     */
    private Context mContext;
    /**
     * Code-to-name table from the asset; set only in the constructor and left null if the asset is
     * missing.
     */
    private List<BusiBean> list;

    /**
     * Business type codes matched against getBusiType() in initButton and hztzsNeedSign;
     * TYPE_JYZX, TYPE_GTJYDJ, TYPE_QSZ2 and TYPE_ZQR have no case in initButton, so rows of those
     * types get no buttons.
     */
    private static final String TYPE_MC = "01";
    private static final String TYPE_SL = "02";
    private static final String TYPE_BG = "03";
    private static final String TYPE_ZX = "04";
    private static final String TYPE_JYZX = "12";
    private static final String TYPE_BM = "08";
    private static final String TYPE_QSZ = "11";
    private static final String TYPE_GTJYDJ = "23";
    private static final String TYPE_QSZ2 = "33";
    private static final String TYPE_ZQR = "34";
    private static final String TYPE_ZZHM = "21";

    /**
     * State codes matched against getState() when choosing buttons.
     */
    private static final String BUSI_STATUS_22 = "22";
    private static final String BUSI_STATUS_24 = "24";

    private static final String BUSI_STATUS_06 = "06";
    private static final String BUSI_STATUS_07 = "07";
    private static final String BUSI_STATUS_08 = "07";
    private static final String BUSI_STATUS_10 = "10";
    private static final String BUSI_STATUS_11 = "11";
    private static final String BUSI_STATUS_12 = "12";
    private static final String BUSI_STATUS_20 = "20";
    private static final String BUSI_STATUS_23 = "23";
    private static final String BUSI_STATUS_30 = "30";
    /**
     * Flags from beans and JSON responses arrive as strings, so they are compared with these
     * strings rather than parsed as booleans.
     */
    private static final String TRUE_STR = "true";

    private static final String FALSE_STR = "false";

    private static final String BUSI_STATUS_91 = "91";

    /**
     * Action codes handed to click() by each button listener to pick what it opens.
     */
    private static final int CLICK_CODE_INFO = 1;
    private static final int CLICK_CODE_BH = 2;
    private static final int CLICK_CODE_HZTZS = 3;
    private static final int CLICK_CODE_YYZZ = 4;
    private static final int CLICK_CODE_CLS = 5;
    private static final int CLICK_CODE_GZS = 6;
    /**
     * Compared case-insensitively with the config value hztzsShowGdjlb in hztzsNeedSign.
     */
    private static final String N = "N";
    /**
     * Assigned by checkNameDelay and dismissed by closeDialog; hztzsNeedSign uses its own local
     * dialog instead.
     */
    private LoadingDialog dialog;
    private static final String SUCCESS_STR = "success";
    private static final String NAME_FLAG = "nameFlag";
    private static final String FLAG = "flag";

    /**
     * Loads the type table here so every later convert() call can reuse it without reading the
     * asset again.
     */
    public AlreadySearchAdapter(Context context, List<CompanyList2.InfoListBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
        //获取业务类型code与name配置
        getBusiTypeNames();
    }

    /**
     * Reads the asset bytes, decodes them as UTF-8 and lets Gson map them into BusiListBean; if
     * the asset is missing, list stays null and type labels are skipped.
     */
    private void getBusiTypeNames() {
        byte[] resource = BaseUtil.getInstance().getAssetResource("businessType.json");
        if (resource == null) {
            return;
        }
        // Decoding with an explicit UTF-8 charset keeps the Chinese names intact whatever the
        // device's default charset is.
        String json = new String(resource, Charset.forName("utf-8"));
        BusiListBean busiListBean = new Gson().fromJson(json, BusiListBean.class);
        list = busiListBean.getData();
    }


    /**
     * Called for each visible row; a reused ViewHolder still carries the previous item's views, so
     * every view that may change is reset or set here.
     */
    @Override
    public void convert(ViewHolder holder, int position, final CompanyList2.InfoListBean infoBaseBean) {
        String busiType = infoBaseBean.getBusiType();
        Button btnPre = holder.getView(R.id.btn_pre);
        Button btnLicense = holder.getView(R.id.btn_license);
        Button btnNameDelay = holder.getView(R.id.btn_name_delay);
        TextView titleLogo = holder.getView(R.id.tv_title_logo);
        TextView tvType = holder.getView(R.id.tv_type);
        TextView tvCompanyName = holder.getView(R.id.tv_company_name);
        String name = infoBaseBean.getName();
        // A null or empty name shows a fixed placeholder label instead.
        tvCompanyName.setText(TextUtils.isEmpty(name) ? "无核名登记" : name);
        tvCompanyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(CLICK_CODE_INFO, infoBaseBean);
            }
        });

        // All buttons are hidden first because initButton only ever makes buttons visible; without
        // this a recycled row could keep buttons from an earlier item.
        btnPre.setVisibility(View.GONE);
        btnNameDelay.setVisibility(View.GONE);
        btnLicense.setVisibility(View.GONE);
        setBusiTypeName(busiType, tvType);

        setStatus(infoBaseBean, titleLogo);

        initButton(infoBaseBean, btnPre, btnLicense, btnNameDelay);
    }



    /**
     * 决定按钮的显示
     */
    private void initButton(CompanyList2.InfoListBean infoBaseBean, Button btnPre, Button btnLicense, Button btnNameDelay) {
        // The switch uses the state code from getState(), while setStatus shows the separate
        // display text from getStatus().
        String busiType = infoBaseBean.getBusiType();
        String status = infoBaseBean.getState();

        // A switch on a null String throws NullPointerException, so every item needs a non-null
        // busiType.
        switch (busiType) {
            case TYPE_MC:
                // Names show the approval notice for 22, 24 and 30, and the rejection notice for
                // 07 and 23.
                if (isContain(status, BUSI_STATUS_22, BUSI_STATUS_24, BUSI_STATUS_30)) {
                    showHztzs(btnPre, infoBaseBean);
                } else if (isContain(status, BUSI_STATUS_07, BUSI_STATUS_23)) {
                    showBh(btnPre, infoBaseBean);
                }
                break;
            case TYPE_SL:
                // The licence shows if it is not suppressed, the state is 12, signWay is "Y" and
                // blicId is non-empty; otherwise getHasDzyyzz() decides. Example: not suppressed,
                // state "12", signWay "Y", blicId "a1" shows it even when hasDzyyzz is false.
                boolean b1 = infoBaseBean.isNoDisplayYyzz();
                boolean b2;
                if (!b1 && TextUtils.equals(BUSI_STATUS_12, status)
                        && TextUtils.equals(infoBaseBean.getSignWay(), "Y") && !TextUtils.isEmpty(infoBaseBean.getBlicId())) {
                    b2 = true;
                } else {
                    b2 = infoBaseBean.getHasDzyyzz();
                }
                if (b2) {
                    showLic(btnLicense, infoBaseBean);
                }

                // The approval notice shows for any state except 06, 07 and 10; for 07 the same
                // button can become the rejection notice below, and because 07 is excluded here
                // the two never collide.
                if (unContain(status, BUSI_STATUS_06, BUSI_STATUS_07, BUSI_STATUS_10)) {
                    showHztzs(btnPre, infoBaseBean);
                }
                if (TextUtils.equals(BUSI_STATUS_07, status)) {
                    if (TextUtils.equals(TRUE_STR, infoBaseBean.getHasWp())) {
                        showBh(btnPre, infoBaseBean);
                    }
                }
                break;
            case TYPE_BG:
                // Same choice for the notice button as the TYPE_SL case, written as else-if.
                if (unContain(status, BUSI_STATUS_06, BUSI_STATUS_07, BUSI_STATUS_10)) {
                    showHztzs(btnPre, infoBaseBean);
                } else if (TextUtils.equals(BUSI_STATUS_07, status)) {
                    if (TextUtils.equals(TRUE_STR, infoBaseBean.getHasWp())) {
                        showBh(btnPre, infoBaseBean);
                    }
                }
                // The licence is only possible in state 12: if it is suppressed or blicId is
                // empty, getHasDzyyzz() decides, otherwise it shows. Example: state "11" never
                // shows it; state "12" with an empty blicId shows it only if hasDzyyzz is true.
                boolean b3;
                if (TextUtils.equals(BUSI_STATUS_12, status)) {
                    if (infoBaseBean.isNoDisplayYyzz() || TextUtils.isEmpty(infoBaseBean.getBlicId())) {
                        b3 = infoBaseBean.getHasDzyyzz();
                    } else {
                        b3 = true;
                    }
                } else {
                    b3 = false;
                }
                if (b3) {
                    showLic(btnLicense, infoBaseBean);
                }
                break;
            case TYPE_ZX:
                if (unContain(status, BUSI_STATUS_06, BUSI_STATUS_07, BUSI_STATUS_10)) {
                    showHztzs(btnPre, infoBaseBean);
                } else if (TextUtils.equals(BUSI_STATUS_07, status)) {
                    if (TextUtils.equals(TRUE_STR, infoBaseBean.getHasWp())) {
                        showBh(btnPre, infoBaseBean);
                    }
                }
                break;
            case TYPE_BM:
                // The licence needs both hasDzyyzz and state 12; unlike the other types, state 07
                // shows the approval notice here and never the rejection notice.
                if (infoBaseBean.getHasDzyyzz() && TextUtils.equals(BUSI_STATUS_12, status)) {
                    showLic(btnLicense, infoBaseBean);
                }
                if (isContain(status, BUSI_STATUS_07, BUSI_STATUS_11, BUSI_STATUS_12, BUSI_STATUS_20, BUSI_STATUS_22)) {
                    showHztzs(btnPre, infoBaseBean);
                }
                break;
            case TYPE_QSZ:
                // The notice shows unless the state is 06 or 10, or the state is 07 with
                // allowReSub "2". Example: state "07" with allowReSub "1" still shows it.
                if (!isContain(status, BUSI_STATUS_06, BUSI_STATUS_10) && !(TextUtils.equals(BUSI_STATUS_07, status) && TextUtils.equals("2", infoBaseBean.getAllowReSub()))) {
                    showHztzs(btnPre, infoBaseBean);
                }
                break;
            case TYPE_ZZHM:
                // Only state 91 gives this type buttons, and it uses all three: the first button
                // becomes the 承诺书 button, the licence button becomes the 告知书 button, and the
                // name-delay button is shown.
                if (BUSI_STATUS_91.equals(status)) {
                    showCns(btnPre, infoBaseBean);
                    showGzs(btnLicense, infoBaseBean);
                    showNameDelay(btnNameDelay, infoBaseBean);
                }
                break;

        }
    }

    /**
     * Shows the name-delay button; a click goes through a server check before any screen opens.
     */
    private void showNameDelay(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNameDelay(infoBaseBean);
            }
        });
    }

    /**
     * Shows the field dialog and posts the token and nameId. The handler closes the dialog first,
     * then reads "value". For what 1 it opens NameDelayActivity only when both "success" and
     * "nameFlag" are the string "true" (missing keys count as "false"), otherwise it toasts the
     * "msg" field or a default text; for what 2 it toasts the value itself.
     */
    private void checkNameDelay(final CompanyList2.InfoListBean bean) {
        dialog = new LoadingDialog(mContext, "处理中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("checkZzhmDelay");
        HashMap<String,String> params = new HashMap<>(2);
        params.put("token", SystemUtil.getSharedString("token"));
        params.put("nameId", bean.getNameId());
        // The Handler binds to the calling thread's Looper, so the callback runs on the thread
        // that handled the click; returning true marks the message as consumed.
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("名称延期检查返回值：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String success = jsonObject.optString(SUCCESS_STR, FALSE_STR);
                            String nameFlag = jsonObject.optString(NAME_FLAG,FALSE_STR);
                            if (TextUtils.equals(TRUE_STR,success) && TextUtils.equals(TRUE_STR, nameFlag)) {
                                Intent intent = new Intent(mContext, NameDelayActivity.class);
                                intent.putExtra("busiId", bean.getBusiId());
                                intent.putExtra("nameId", bean.getNameId());
                                mContext.startActivity(intent);
                            } else {
                                String msgStr = jsonObject.optString("msg", "当前业务不可办理名称延期");
                                ToastUtil.getInstance().showMsg(msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常，请稍后再试");
                        }
                        break;
                    case 2:
                        ToastUtil.getInstance().showMsg(value);
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("未知错误，业务查检失败");
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Sets the blue background; showBh and showCns set another one, so the first button's
     * background is always set by whichever of the three runs on a reused row.
     */
    private void showHztzs(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("核准通知书");
        button.setBackground(mContext.getResources().getDrawable(R.drawable.btn_blue));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(CLICK_CODE_HZTZS, infoBaseBean);
            }
        });
    }

    private void showBh(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("驳回通知书");
        button.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bohui));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(CLICK_CODE_BH, infoBaseBean);
            }
        });
    }

    /**
     * Unlike the first button, the licence button's background is never changed, so it keeps its
     * layout background.
     */
    private void showLic(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("营业执照");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(CLICK_CODE_YYZZ, infoBaseBean);
            }
        });
    }

    private void showGzs(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("告知书");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(CLICK_CODE_GZS, infoBaseBean);
            }
        });
    }

    private void showCns(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("承诺书");
        button.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bohui));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(CLICK_CODE_CLS, infoBaseBean);
            }
        });
    }

    /**
     * 决定状态的显示，包括颜色和文案
     */
    private void setStatus(CompanyList2.InfoListBean infoBaseBean, TextView titleLogo) {
        // The tag is hidden when the status text is null or empty; otherwise it is red when
        // isBoHui is the string "true" and green for any other value, null included.
        String status = infoBaseBean.getStatus();
        if (TextUtils.isEmpty(status)) {
            titleLogo.setVisibility(View.GONE);
        } else {
            titleLogo.setVisibility(View.VISIBLE);
            if (TextUtils.equals(TRUE_STR, infoBaseBean.getIsBoHui())) {
                titleLogo.setBackgroundResource(R.drawable.title_red);
            } else {
                titleLogo.setBackgroundResource(R.drawable.title_green);
            }
            titleLogo.setText(status);
        }
    }

    /**
     * 根据业务类型Code设置name
     */
    private void setBusiTypeName(String busiType, TextView tvType) {
        // Returns without touching tvType; list is set only in the constructor, so this holds for
        // every row or for none.
        if (this.list == null) {
            return;
        }
        String busiName = null;
        // Linear scan where the first entry with a matching code wins if the table repeats a code.
        for (BusiBean bean : list) {
            if (TextUtils.equals(busiType, bean.getBusiType())) {
                busiName = bean.getName();
                break;
            }
        }
        if (!TextUtils.isEmpty(busiName)) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(String.format("业务类型：%s", busiName));
        } else {
            tvType.setVisibility(View.GONE);
        }
    }


    private void click(int code, CompanyList2.InfoListBean bean) {
        if (code == CLICK_CODE_INFO) {
            //从这里跳到企业信息界面去查看企业信息
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // The page address joins the stored server URL, Api.PROJECT_NAME and a fixed path; the
            // page gets the item's type and id plus the tag "already".
            intent.putExtra("url", SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + "/template/app/appQygl/index.html");
            intent.putExtra("tag", "already");
            intent.putExtra("busiType", bean.getBusiType());
            intent.putExtra("busiId", bean.getBusiId());
            mContext.startActivity(intent);

        } else if (code == CLICK_CODE_BH) {
            // Each preview screen gets its request parameters as a single "map" extra; this one
            // asks for busiLink "04" for the item's busiId.
            Intent i = new Intent(mContext, PreviewActivity.class);
            HashMap<String, String> map = new HashMap<>(5);
            map.put("uploadUrl", "/getPdfView.action");
            map.put("busiLink", "04");
            map.put("busiId", bean.getBusiId());
            map.put("returnType", "03");
            i.putExtra("map", map);
            mContext.startActivity(i);
        } else if (code == CLICK_CODE_HZTZS) {
            //显示核准通知书
            hztzsNeedSign(bean);
        } else if (code == CLICK_CODE_YYZZ) {
            LogUtil.e("展示电子营业执照");
            // The licence preview uses a different endpoint and identifies the file by getYzId()
            // instead of busiId.
            Intent i = new Intent(mContext, PreviewActivity.class);
            HashMap<String, String> map = new HashMap<>(2);
            map.put("uploadUrl","/downloadPDF.action");
            map.put("id",bean.getYzId());
            i.putExtra("map",map);
            mContext.startActivity(i);
        } else if (code == CLICK_CODE_CLS) {
            // This case and the next send the same map and differ only in pdfCode.
            Intent i = new Intent(mContext, PreviewActivity.class);
            HashMap<String, String> map = new HashMap<>(5);
            map.put("uploadUrl", "/getPdfView.action");
            map.put("busiLink", "03");
            map.put("busiId", bean.getBusiId());
            map.put("pdfCode", "CNS");
            map.put("returnType", "03");
            i.putExtra("map", map);
            mContext.startActivity(i);
        } else if (code == CLICK_CODE_GZS) {
            Intent i = new Intent(mContext, PreviewActivity.class);
            HashMap<String, String> map = new HashMap<>(5);
            map.put("uploadUrl", "/getPdfView.action");
            map.put("busiLink", "03");
            map.put("busiId", bean.getBusiId());
            map.put("pdfCode", "GZS");
            map.put("returnType", "03");
            i.putExtra("map", map);
            mContext.startActivity(i);
        }
    }

    /**
     * The anonymous Handler subclass keeps a reference to the adapter until its message arrives;
     * the annotation silences the lint warning about this.
     */
    @SuppressLint("HandlerLeak")
    private void hztzsNeedSign(final CompanyList2.InfoListBean bean) {
        LogUtil.e("已办业务对象：" + bean.toString());
        // A local dialog captured by the handler, so closeDialog and checkNameDelay do not affect
        // it.
        final LoadingDialog dialog = new LoadingDialog(mContext, "核准通知书信息获取中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("hasHztzs");
        HashMap<String,String> params = new HashMap<>(2);
        params.put("busiId", bean.getBusiId());
        params.put("token", SystemUtil.getSharedString("token"));
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                String s = msg.getData().getString("value");
                LogUtil.e("查询核准通知书状态: " + s);
                if (msg.what == 1) {
                    String value = msg.getData().getString("value");
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // A missing "hasHztzs" key counts as false.
                        boolean hasHztzs = jsonObject.optBoolean("hasHztzs", false);
                        // The stored config must parse to a ConfigBean with sysConstants; only
                        // JSONException is caught here, so any other failure while reading it
                        // escapes the handler.
                        String config = SystemUtil.getSharedString("config");
                        String hztzsShowGdjlb = new Gson().fromJson(config, ConfigBean.class).getSysConstants().getHztzsShowGdjlb();
                        String busiType = bean.getBusiType();
                        // TYPE_MC and TYPE_BM always get the plain preview, whatever hasHztzs and
                        // the config flag say.
                        if (TextUtils.equals(TYPE_MC, busiType)||TextUtils.equals(TYPE_BM, busiType)) {
                            Intent i = new Intent(mContext, PreviewActivity.class);
                            HashMap<String, String> map = new HashMap<>(5);
                            map.put("uploadUrl", "/getPdfView.action");
                            map.put("busiLink", "02");
                            map.put("busiId", bean.getBusiId());
                            map.put("pdfCode", "hztzs");
                            map.put("returnType", "03");
                            i.putExtra("map", map);
                            mContext.startActivity(i);
                        } else {
                            // Other types get the plain preview when the server reports hasHztzs
                            // or the config flag is N in any case; otherwise they go to signing.
                            // Example: hasHztzs false and flag "n" gives the preview, while flag
                            // "Y" gives the signing screen.
                            if (hasHztzs || N.equalsIgnoreCase(hztzsShowGdjlb)) {
                                Intent i = new Intent(mContext, PreviewActivity.class);
                                HashMap<String, String> map = new HashMap<>(5);
                                map.put("uploadUrl", "/getPdfView.action");
                                map.put("busiLink", "02");
                                map.put("busiId", bean.getBusiId());
                                map.put("pdfCode", "hztzs");
                                map.put("returnType", "03");
                                i.putExtra("map", map);
                                mContext.startActivity(i);
                            } else {
                                //签署业务
                                Intent i = new Intent(mContext, PdfSignPreviewActivity.class);
                                // The signing map adds an "hztzs" key, and the screen is started
                                // for a result with request code 100, which arrives in the host
                                // Activity's onActivityResult rather than in this adapter.
                                HashMap<String, String> map = new HashMap<>(3);
                                map.put("uploadUrl", "/getPdfView.action");
                                map.put("busiLink", "02");
                                map.put("busiId", bean.getBusiId());
                                map.put("pdfCode", "hztzs");
                                map.put("returnType", "03");
                                map.put("hztzs","hztzs");
                                i.putExtra("map", map);
                                i.putExtra("busiType", bean.getBusiType());
                                i.putExtra("tag", "hztzs");
                                ((Activity) mContext).startActivityForResult(i, 100);
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.getInstance().showMsg("获取核准通知书信息异常");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.getInstance().showMsg("获取核准通知书信息异常");
                }
            }
        });
    }

    /**
     * True when check equals any given value; TextUtils.equals treats two nulls as equal, and a
     * null check never matches a non-null value. The branches for zero and one value give the same
     * result as the loop.
     */
    private boolean isContain(String check, String ... values) {
        if (values.length == 0) {
            return false;
        }else if (values.length == 1) {
            return TextUtils.equals(check, values[0]);
        }else {
            for (String value : values) {
                if (TextUtils.equals(check,value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Negation of isContain for the same values. Example: a null state with values 06, 07 and 10
     * returns true, so such rows of the name, change and cancel types get the approval notice.
     */
    private boolean unContain(String check, String ... values) {
        if (values.length == 0) {
            return true;
        }else if (values.length == 1) {
            return !TextUtils.equals(check, values[0]);
        }else {
            for (String value : values) {
                if (TextUtils.equals(check,value)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Dismisses only the dialog stored in the field, which checkNameDelay sets; a second
     * name-delay request replaces the field, so only the newest dialog is dismissed here.
     */
    private void closeDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
