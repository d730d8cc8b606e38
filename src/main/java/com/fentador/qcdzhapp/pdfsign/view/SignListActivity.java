/*
 * Shows the people who must sign a business PDF and takes each one through a chosen signing method
 * until the signed result reaches the server. The tag extra picks the list source: a single agent
 * for hztzs, a single boss record for zzfl, or the full list through SignPresent, whose result is
 * applied in getSignListSuccess or getSignFail. A sign tap checks registration and asks the server
 * which modes the area allows. It then branches into hand signing, XinAn CA, Bjca, Xj or Fdd
 * flows, and most of these download the PDF, fetch coordinates and open a signing screen whose
 * result returns through onActivityResult. The flows share many fields (signer id and name, cert
 * number, coordinates, signModel, pdfVersion), so each step reads what an earlier step stored and
 * the call order matters. The web and QR flows set one-shot flags that onResume reads to reload
 * the list or close the page.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.bean.SignCoodr;
import com.obrilio.zsgs.bean.SignPerson;
import com.fentador.qcdzhapp.bean.WeiXinSignBean;
import com.obrilio.zsgs.bjca.BjcaConatnt;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.commonadapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonadapter.ViewHolder;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.fentador.qcdzhapp.old.MobileSignAty;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.BjcaUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.obrilio.zsgs.utils.LoadingUtils;
import com.obrilio.zsgs.utils.LogUtil;
import com.fentador.qcdzhapp.utils.MsgUtil;
import com.obrilio.zsgs.utils.PdfSignUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ThreadPoolUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.utils.WeiXinSignUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名列表页面
 */
public class SignListActivity extends BaseActivity implements SignView {

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.view)
    View view;

    public static final String TAG = "SignListActivity";

    /**
     * Holds the current loading dialog that closeDialog, showMsg and showNotify cancel; each step
     * that starts network work assigns a new LoadingDialog here before showing it, so closeDialog
     * always acts on the most recent one.
     */
    private LoadingDialog dialog;//数据加载框
    /**
     * Tag values from the launching intent: initView maps hztzs to pdfFlag hztzs and zzfl to
     * pdfFlag gzs, while any other tag becomes pdfFlag sqs with tag reset to the empty string.
     */
    private static final String HZTZS_STR = "hztzs";
    private static final String ZZFL_STR = "zzfl";

    /**
     * Shown as a toast for failed requests, and also matched by substring in checkRealName to tell
     * a network failure apart from a failed real-name check.
     */
    private static final String NET_ERROR = "网络异常";

    /**
     * SUCCESS_STR is the key read from upload and merge responses; SIGNED_FLAG is compared with
     * each row's signed field and, in signClick, with signInfoType; REPLACE_CODE is compared with
     * the shared replace_code setting.
     */
    private static final String SUCCESS_STR = "success";
    private static final String SIGNED_FLAG = "1";
    private static final String REPLACE_CODE = "1";

    private static final String AUTH_FLAG = "1";

    /**
     * pdfCode is read from the intent only for zzfl, so for the other tags it stays null;
     * handSign, uploadSignPdf and the Fdd map then leave it out.
     */
    private String pdfUrl, pdfFlag, pdfCode;//PDF地址，PDF签印单位标识,PDF排版编一本执照统一的Code码
    private String busiId, busiType, tag;//业务id，业务类型，标签（tag:PDF证照类型，hztzs：PDF通知书）
    /**
     * Copied from the tapped row in signClick; dealFddSign treats 0 as a signer who needs no phone
     * prompt, and the Fdd request passes the value on unchanged.
     */
    private String signInfoType; // 代理情况：1是委托代理人，其他情况是用户自己
    /**
     * getSignList returns nothing here; the loaded list is applied when getSignListSuccess or
     * getSignFail runs, and onDestroy calls destroy on the presenter.
     */
    private SignPresent present;
    /**
     * Backing list of the adapter; the single-signer paths clear and refill this same instance and
     * call notifyDataSetChanged, while the full-list path passes a new list to adapter.refresh.
     */
    private List<SignPerson.AllsignBean> list;
    private BaseCommonAdapter<SignPerson.AllsignBean> adapter;
    private SignetSDKInstance bjSdkInstance;
    /**
     * Created in checkBjcaUseful for the device check and cleared in onDestroy.
     */
    private BjcaUtil bjcaUtil;

    /**
     * signClick first copies these from the tapped row, then replaces name, cerNo and certType
     * with the representative's values for a delegated row that has one. The CA, real-name and
     * Bjca steps all use these fields rather than baseId and baseName.
     */
    private String cerNo, certType; // 对应的各证件号，证件类型(委托代理人或法定代表人)
    private String name, phone; // 对应的各名字，电话号码(委托代理人或法定代表人)
    /**
     * Set only for hztzs, from the cerNo extra; getSignCoord sends it in place of baseId whenever
     * it is non-null.
     */
    private String hztzsId; // 核准通知书，签名人id

    /**
     * foreignerCount goes up once for each foreign signer sent to checkForeigner and forCount once
     * for each passing check; the list is shown only when the two are equal.
     */
    private int foreignerCount = 0;   // 外国人的数量
    private int forCount = 0;   // 外国人出入境通过的数量

    /**
     * 核准通知书--》用户名,身份证号
     * 公司章程--》法定代表人名称，法定代表人的身份证号
     */
    private String baseId, baseName;
    /**
     * Kept as strings exactly as the coordinate service returns them. uploadSignPdf and bicaMixPdf
     * send the stored values later, so they must still hold the current signer's coordinates when
     * the signing screen returns.
     */
    private String x0, x1, y0, y1, pageIndex;// 签名坐标
    /**
     * Set by downLoadPdfImpl from the version service and sent with the hand-sign intent and with
     * the CA upload.
     */
    private String pdfVersion;
    /**
     * Rebuilt by getSignIntentWithAddress for each signing attempt, then completed by handSign or
     * signCa.
     */
    private Intent intentSign;

    /**
     * Read again from the shared replace setting each time initItem draws a row.
     */
    private boolean replace = false; // 委托代理人是否可用

    /**
     * The row being signed. It is set when a sign button is tapped and marked signed in place
     * after a single-signer success; getKeyWord and the phone choice in downLoadPdf read it.
     */
    private SignPerson.AllsignBean bean;

    /**
     * Set just before the QR signing hand-off; onResume clears it and reloads the list after a
     * 3000 ms wait.
     */
    private boolean weiXinFlag = false;

    /**
     * When true, the next getSignListSuccess checks the tapped signer instead of redrawing; the
     * first result clears it.
     */
    private boolean checkSignStatus = false; // 是否检查当前签名人是否已经签名
    /**
     * Set after a hztzs or zzfl signer succeeds; back navigation and showNotify then call
     * initResult to return RESULT_OK instead of only finishing.
     */
    private boolean onePersonSignFlag = false;

    /**
     * Reset at the start of every initItem call and possibly set by showReplaceInfo for the same
     * row, so it describes only the row being drawn when its click listener is chosen.
     */
    private boolean addDq = false; // 是否缺少代签人信息

    /**
     * One-character code of the chosen mode: 4 hand, 3 XinAn, 8 Bjca, k Xj, g Fdd. These are the
     * same characters getSignModel looks for in the server reply.
     */
    private String signModel;

    /**
     * Result codes compared in dealWithMobileHandWriteSignResult and
     * dealwithMobileRealCertifyResult.
     */
    private static final int SIGN_SUCCESS = 66;
    private static final int AUTH_FAIL = 100;

    /**
     * shareSignInfo assigns this to tag when tag is null; dealFddSign and onResume treat it like
     * an empty tag, which is the full-list case.
     */
    private static final String ORIGIN_TAG = "tag";

    private static final String COMPANY_FLAG = "1";

    /**
     * Set when a web signing page is opened; the next onResume uses it either to finish or to
     * reload.
     */
    private boolean webSignFlag = false; //是否有webview签名

    /**
     * Key of the Signet user entry whose name matches the signer, or the value returned by the
     * find-back flow. It is passed to the device check and to SignDataCallBack.
     */
    private String msspId = null; // 北京CA码值
    /**
     * docuId from the Bjca data request; submitBjca signs it, and bicaMixPdf Base64-encodes its
     * UTF-8 bytes as docId.
     */
    private String data = null;

    /**
     * 法定代表人标识
     */
    private String legalTag = "legal";
    /**
     * Once set, later failed foreigner checks do nothing more, so only the first failure can lead
     * to the offline notice.
     */
    private boolean hbAuthError = false; // 出入境信息核验失败标识

    @Override
    protected int setViewId() {
        return R.layout.activity_pdf_sign_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        busiId = getIntent().getStringExtra("busiId");
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        busiType = getIntent().getStringExtra("busiType");

        tag = getIntent().getStringExtra("tag");
        // Example: tag zzfl gives pdfFlag gzs and reads pdfCode; a null or unknown tag gives
        // pdfFlag sqs and an empty tag, which later code treats as the full list.
        if (TextUtils.equals(tag, HZTZS_STR)) {
            hztzsId = getIntent().getStringExtra("cerNo");
            pdfFlag = HZTZS_STR;
        } else if (TextUtils.equals(tag, ZZFL_STR)) {
            pdfFlag = "gzs";
            pdfCode = getIntent().getStringExtra("pdfCode");    //pdf证件类型
        } else {
            pdfFlag = "sqs";
            tag = "";
        }

        present = new SignPresent(this);
        tvTitle.setText("签名人员列表");
        list = new ArrayList<>();
        // Each row is drawn by initItem, which also binds its click handlers, so a row's behavior
        // is decided at draw time from shared settings.
        adapter = new BaseCommonAdapter<SignPerson.AllsignBean>(this, list, R.layout.item_sign_list) {
            @Override
            public void convert(ViewHolder holder, int position, SignPerson.AllsignBean bean) {
                initItem(holder, bean);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        getSignInfo();
    }

    /**
     * Shows a loading dialog and loads signers according to tag. The single-signer branches build
     * one row themselves and close the page on failure; the full-list branch leaves the dialog
     * open until the list result arrives.
     */
    private void getSignInfo() {
        dialog = new LoadingDialog(this, "签名人员获取中");
        dialog.show();
        if (HZTZS_STR.equals(tag)) {
            // 核准通知书的代理人查询
            present.getAgentInfo(busiId, new MessageCallback<SignPerson.AllsignBean, String>() {
                @Override
                public void success(SignPerson.AllsignBean bean) {
                    closeDialog();
                    SignListActivity.this.bean = bean;
                    // keyword qmwz and signInfoType 0 are forced so that the agent signs as
                    // themselves and getKeyWord returns qmwz.
                    SignListActivity.this.bean.setKeyWord("qmwz");
                    SignListActivity.this.bean.setSignInfoType("0");
                    LogUtil.e("核准通知书的委托代理人：" + SignListActivity.this.bean.toString());

                    List<SignPerson.AllsignBean> list = new ArrayList<>();
                    list.add(bean);
                    // The list is cleared and refilled, not replaced, because the adapter holds
                    // this same instance.
                    SignListActivity.this.list.clear();
                    SignListActivity.this.list.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg(message);
                    finish();
                }
            });

        } else if (TextUtils.equals(ZZFL_STR, tag)) {
            //资质分类时法定代表人查询
            CommonUtil.getInstance().getBossInfo(busiId, pdfFlag, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    closeDialog();
                    // The boss record arrives as text and is parsed into a map; a key missing from
                    // the map leaves the matching bean field null.
                    HashMap<String, String> map = AppUtils.getInstance().contentToMap(result);
                    bean = new SignPerson.AllsignBean();
                    bean.setCerno(map.get("cerno"));
                    bean.setCerType(map.get("cerType"));
                    bean.setName(map.get("name"));
                    bean.setSignInfoType("0");
                    bean.setKeyWord("qmwz");
                    bean.setMobtel(map.get("mobtel"));
                    List<SignPerson.AllsignBean> list = new ArrayList<>();
                    list.add(bean);
                    SignListActivity.this.list.clear();
                    SignListActivity.this.list.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg(message);
                    finish();
                }
            });
        } else {
            // checkSignStatus is false at this point, so when the result comes back the list is
            // drawn and no signing starts.
            present.getSignList(busiId);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initItem(ViewHolder holder, SignPerson.AllsignBean bean) {
        addDq = false;
        boolean isHztzs = TextUtils.equals(tag, HZTZS_STR);
        View convertView = holder.getConvertView();
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvNumber = convertView.findViewById(R.id.tv_number);
        LinearLayout llUnSign = convertView.findViewById(R.id.ll_unSign);
        Button btnSign = convertView.findViewById(R.id.btn_sign);
        Button btnShare = convertView.findViewById(R.id.btn_share);
        ImageView ivSigned = convertView.findViewById(R.id.iv_signed);
        ImageView ivAuth = convertView.findViewById(R.id.iv_authed);

        tvName.setTextColor(getResources().getColor(R.color.black));

        tvName.setText(bean.getName());
        tvNumber.setText(bean.getCerno());
        String signed = bean.getSigned();// 当前是否已签名
        String realNameAuth = bean.getRealNameAuth();// 实名认证标识
        btnSign.setEnabled(true);
        btnSign.setText("签名");
        // Signed rows hide the action area and show either the authenticated badge or the signed
        // badge; unsigned rows show the buttons, and hztzs hides sharing.
        if (TextUtils.equals(SIGNED_FLAG, signed)) {
            llUnSign.setVisibility(View.GONE);
            if (TextUtils.equals(realNameAuth, AUTH_FLAG)) {
                ivSigned.setVisibility(View.GONE);
                ivAuth.setVisibility(View.VISIBLE);
            } else {
                ivSigned.setVisibility(View.VISIBLE);
                ivAuth.setVisibility(View.GONE);
            }
        } else {
            llUnSign.setVisibility(View.VISIBLE);
            ivSigned.setVisibility(View.GONE);
            ivAuth.setVisibility(View.GONE);

            if (isHztzs) {
                // 核准通知书的代理人不能分享
                btnShare.setVisibility(View.GONE);
            } else {
                btnShare.setVisibility(View.VISIBLE);
            }

            // 需要实名认证时，显示“实名认证”
            if (TextUtils.equals(realNameAuth, AUTH_FLAG)) {
                btnSign.setText("实名认证");
            } else {
                btnSign.setText("签名");
            }
        }

        // 代签情况
        replace = SystemUtil.getSharedBoolean("replace", false);
        // Delegated rows (signInfoType 1) get representative handling unless the PDF is hztzs or
        // QR signing is on. When neither replace nor selfCompany_replace is enabled, the row is
        // greyed out and sharing is hidden.
        if ("1".equals(bean.getSignInfoType()) && !isHztzs && !SystemUtil.getSharedBoolean("weiXin_sign", false)) {  // 当前是委托代理人 && 该pdf不是核准通知书
            SignPerson.AllsignBean.ReplaceBean entRepresentative = bean.getEntRepresentative();
            // 代签不可用
            if (!replace && !SystemUtil.getSharedBoolean("selfCompany_replace", false)) {
                tvName.setText(bean.getName() + "(代签未启用)");
                btnSign.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                btnSign.setEnabled(false);
                btnShare.setVisibility(View.GONE);
            } else {
                // 代签可用，需判断是否有代签数据
                showReplaceInfo(bean, tvName, tvNumber, btnSign, btnShare, entRepresentative);
            }
        }

        // The button action is picked in priority order: real-name verification when it is
        // required (its result returns with request code 299), then the add-representative flow
        // when showReplaceInfo set addDq, else normal signing.
        if (TextUtils.equals(AUTH_FLAG, realNameAuth)) {  // 需要实名认证时，点击进入认证
            btnSign.setOnClickListener(v -> CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, bean.getCerno(), bean.getName(), bean.getMobtel(), GsConfig.AREA, "", 299));
        } else {
            if (addDq) {  // 补充代签情况
                btnSign.setOnClickListener(v -> addDqr(bean.getBusId(), bean.getId(), null, null, null));
            } else { // 正常签名情况
                btnSign.setOnClickListener(v -> {  // 普通签名
                    baseId = bean.getCerno();
                    baseName = bean.getName();
                    phone = bean.getMobtel();
                    certType = bean.getCerType();
                    this.bean = bean;
                    // hztzs and zzfl have one signer, so signing starts at once. In the full list
                    // the server list is reloaded first with checkSignStatus set, so
                    // getSignListSuccess can stop a signer who has already signed.
                    if (TextUtils.equals(HZTZS_STR, tag) || TextUtils.equals(ZZFL_STR, tag)) { //进行的是核准通知书/资质分类处理业务
                        signClick(this.bean);
                    } else { //该PDF不是核准通知书/资质分类处理
                        checkSignStatus = true;
                        present.getSignList(busiId);
                    }
                });
            }
        }
        btnShare.setOnClickListener(v -> shareSignInfo(bean));
    }

    /**
     * 分享签名信息
     *
     * @param item 签名人员
     */
    private void shareSignInfo(final SignPerson.AllsignBean item) {
        if (tag == null) {
            tag = ORIGIN_TAG;
        }

        dialog = new LoadingDialog(this, "加载中...");
        dialog.show();

        present.signOrder(busiId, item.getCerno(), new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                // Plain query string that share encodes and exchanges for a random code; every
                // value is appended as it stands.
                String params = "busiId=" + busiId + "&areaCode=" + GsConfig.AREA + "&signCerNo=" + item.getCerno() + "&busiType=" + busiType + "&tag=" + tag + "&pdfFlag=" + pdfFlag + "&pdfCode=" + pdfCode;
                String url = SystemUtil.getSharedString("serverUrl") + Api.SIGN_SHARE_URL;
                share(url, params, "签名通知:");
            }

            @Override
            public void fail(String message) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                ToastUtil.getInstance().showMsg(message);
            }
        });
    }

    /**
     * 显示代签信息
     *
     * @param item            签名人员
     * @param tvName          姓名
     * @param tvNumber        证件号
     * @param btnSign         签名
     * @param btnShare        分享
     * @param replaceBean     代签信息
     */
    private void showReplaceInfo(final SignPerson.AllsignBean item, TextView tvName, TextView tvNumber, Button btnSign, Button btnShare, SignPerson.AllsignBean.ReplaceBean replaceBean) {
        String replaceCode = SystemUtil.getSharedString("replace_code");
        if (replaceBean == null) { // 没有代签数据
            if (TextUtils.equals(REPLACE_CODE, replaceCode)) { // 显示补充代签且缺少代签数据时，提示补充代签
                tvName.setText(item.getName() + "(暂无代签信息)");
                addDq = true;
                btnShare.setVisibility(View.GONE);
                btnSign.setText("补充代签");
            } else { // 没有代签，但是显示补充代签为false，不可点击
                tvName.setText(item.getName() + "(暂无代签信息)");
                btnShare.setVisibility(View.GONE);
                btnSign.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                btnSign.setEnabled(false);
            }
        } else { // 有代签数据
            String entRepCerNo = replaceBean.getEntRepCerNo();
            String entRepName = replaceBean.getEntRepName();
            String entRepType = replaceBean.getEntRepType();
            // A representative object with an empty cert number or an empty name is handled the
            // same as no object at all.
            if (TextUtils.isEmpty(entRepCerNo) || TextUtils.isEmpty(entRepName)) { // 无代签信息时
                if (TextUtils.equals(REPLACE_CODE, replaceCode)) { // 显示补充代签且缺少代签数据时，提示补充代签
                    tvName.setText(String.format("%s(暂无代签信息)", item.getName()));
                    addDq = true;
                    btnShare.setVisibility(View.GONE);
                    btnSign.setText("补充代签");
                } else { // 没有代签，但是显示补充代签为false，不可点击
                    tvName.setText(String.format("%s(暂无代签信息)", item.getName()));
                    btnShare.setVisibility(View.GONE);
                    btnSign.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                    btnSign.setEnabled(false);
                }
            } else {  // 有代签数据时，代签人的信息需要显示在上面
                // Example: signer A with representative B shows A(B) on the name line, and the
                // number line shows both cert numbers in the same form.
                tvName.setText(String.format("%s(%s)", item.getName(), entRepName));
                tvNumber.setText(String.format("%s(%s)", item.getCerno(), entRepCerNo));
                // With replace_code 1 the name turns blue, and tapping it opens addDqr prefilled
                // with the current representative so the entry can be changed.
                if (TextUtils.equals(REPLACE_CODE, replaceCode)) { // 如果是补充代签，代签人姓名变蓝，点击代签人信息补充代签
                    tvName.setTextColor(getResources().getColor(R.color.btn_blue_bg));
                    tvName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addDqr(item.getBusId(), item.getId(), entRepName, entRepCerNo, entRepType);
                        }
                    });
                }
            }
        }
    }

    /**
     * 补充代签人
     *
     * @param busiId    业务ID
     * @param dhId      签名人员ID
     * @param entRepName 代签人姓名
     * @param entRepCerNo 代签人证件号
     * @param entRepType 代签人证件类型
     */
    private void addDqr(final String busiId, String dhId, String entRepName, String entRepCerNo, String entRepType) {
        CommonUtil.getInstance().addDqr(SignListActivity.this, busiId, dhId, entRepName, entRepCerNo, entRepType, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                ToastUtil.getInstance().showMsg("补充法定代表人信息成功");
                dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                dialog.show();
                present.getSignList(busiId);
            }

            @Override
            public void fail(String message) {
                ToastUtil.getInstance().showMsg(message + "，请稍后再试，或者在业务流程中补充法定代表人信息");
            }
        });
    }

    /**
     * 签名点击
     */
    private void signClick(SignPerson.AllsignBean bean) {
        LogUtil.e("改变前：" + bean.toString());
        baseId = bean.getCerno();
        baseName = bean.getName();
        phone = bean.getMobtel();
        certType = bean.getCerType();
        this.bean = bean;
        signInfoType = bean.getSignInfoType();

        name = bean.getName();
        cerNo = bean.getCerno();

        // SIGNED_FLAG doubles here as the delegated value of signInfoType, since both are 1.
        if (!HZTZS_STR.equals(tag) && SIGNED_FLAG.equals(bean.getSignInfoType())) { // 当前是委托代理人
            if (SystemUtil.getSharedBoolean("weiXin_sign", false)) { // 扫码签名
                signInWechat();
                return;
            }

            // Only name, cerNo and certType are swapped; baseId, baseName and phone keep the row's
            // own values. Coordinates and uploads therefore stay tied to the row, while
            // certificate lookups use the representative.
            SignPerson.AllsignBean.ReplaceBean entRepresentative = bean.getEntRepresentative();
            if (entRepresentative != null) {
                name = entRepresentative.getEntRepName();
                cerNo = entRepresentative.getEntRepCerNo();
                certType = entRepresentative.getEntRepType();
            }
        }

        // zzfl asks for sign modes with signWay 00 right after the registration check; the other
        // tags first register the sign order in pdfSignImpl.
        if (TextUtils.equals(tag, ZZFL_STR)) {
            //资质分类时法定代表人签名
            dialog = new LoadingDialog(SignListActivity.this, "加载中...");
            dialog.show();
            PdfSignUtil.getUtil().hasRegistered(GsConfig.AREA, cerNo, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    closeDialog();
                    getSignModel("00");
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    PdfSignUtil.getUtil().showNotify(SignListActivity.this, getResources().getString(R.string.sign_need_regist_notify), null);
                }
            });
        } else {
            // 查询是否已经注册
            dialog = new LoadingDialog(SignListActivity.this, "加载中...");
            dialog.show();
            // On success the loading dialog stays open; getSignModel closes it once the mode list
            // arrives.
            PdfSignUtil.getUtil().hasRegistered(GsConfig.AREA, cerNo, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    // 已经注册，可以签名
                    pdfSignImpl();
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    // 未注册，需要先注册
                    PdfSignUtil.getUtil().showNotify(SignListActivity.this, getResources().getString(R.string.sign_need_regist_notify), null);
                }
            });
        }
    }

    /**
     * pdf签名实现
     */
    private void pdfSignImpl() {
        // Registers the sign order for baseId, then asks for the modes: pdfFlag sqs maps to
        // signWay 01 and every other pdfFlag to 00. The dialog opened in signClick stays up until
        // getSignModel answers.
        present.signOrder(busiId, baseId, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                String signWay = TextUtils.equals(pdfFlag, "sqs") ? "01" : "00";
                getSignModel(signWay);
            }

            @Override
            public void fail(String message) {
                ToastUtil.getInstance().showMsg(message);
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 获取签名方式
     */
    private void getSignModel(String signWay) {
        // Turns the server's mode string into menu labels by testing for single characters.
        // Example: a reply containing 4 and 8 gives hand and Bjca entries when pdfFlag is sqs,
        // while pdfFlag gzs drops the Bjca entry.
        CommonUtil.getInstance().getSignWay(GsConfig.AREA, busiId, signWay, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                closeDialog();

                // 手写签名、信安CA签名、北京CA签名 返回的字段是 4 3 8
                List<String> list = new ArrayList<>();
                if (result.contains("4")) {
                    list.add("手写签名");
                }

                if (result.contains("3")) {
                    list.add("信安CA签名");
                }

                if (result.contains("8")) {
                    if (!pdfFlag.equals("gzs")) {
                        list.add("北京CA签名");
                    }
                }

                if (result.contains("k")){
                    list.add("新疆CA签名");
                }

                if (result.contains("g")){
                    list.add("法大大签名");
                }

                // With no recognised character the user only sees a toast that no mode is set up
                // for the area.
                if (list.size() > 0) {
                    selectSignModel(list);
                } else {
                    ToastUtil.getInstance().showMsg("当前地区签名方式未配置");
                }
            }

            @Override
            public void fail(String message) {
                closeDialog();
                ToastUtil.getInstance().showMsg(message);
            }
        });
    }

    /**
     * 获取sign模型
     */
    private void selectSignModel(final List<String> list) {
        if (list.size() == 1) {
            String index = list.get(0);
            switch (index) {
                case "手写签名":
                    signModel = "4";
                    checkRealName();
                    break;
                case "信安CA签名":
                    signModel = "3";
                    queryXinAn();
                    break;
                case "北京CA签名":
                    signModel = "8";
                    queryBjca();
                    break;
                case "新疆CA签名":
                    signModel = "k";
                    getXjSignUrl();
                    break;
                case "法大大签名":
                    signModel = "g";
                    dealFddSign();
                    break;
            }
            return;
        }

        // 弹出签名选择框
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String tx = list.get(options1);
                if ("手写签名".equals(tx)) {
                    signModel = "4";
                    checkRealName();
                } else if ("北京CA签名".equals(tx)) {
                    signModel = "8";
                    queryBjca();
                } else if ("信安CA签名".equals(tx)) {
                    signModel = "3";
                    queryXinAn();
                } else if ("新疆CA签名".equals(tx)) {
                    signModel = "k";
                    getXjSignUrl();
                }else if ("法大大签名".equals(tx)){
                    signModel = "g";
                    dealFddSign();
                }
            }
        }).build();
        pvOptions.setPicker(list);
        pvOptions.show();
    }

    /**
     * 查法大大签名坐标
     */
    private void dealFddSign() {
        if (TextUtils.isEmpty(tag) || TextUtils.equals(tag, ORIGIN_TAG)) {
            if (BaseUtil.getInstance().isPhone(this.phone) || TextUtils.equals(signInfoType, "0")) { // 手机号可用或非委托代理人时直接获取坐标
                getFddSignCoord();
            } else {
                // The entered phone replaces the field before the coordinates are fetched;
                // cancelling the prompt ends the flow with no message.
                CommonUtil.getInstance().getInputPhone(this, new MessageCallback<String, String>() {
                    @Override
                    public void success(String result) {
                        phone = result;
                        getFddSignCoord();
                    }

                    @Override
                    public void fail(String message) {

                    }
                });
            }
        } else {
            // Fixed zero position for the single-signer PDFs; the keyword from getKeyWord is sent
            // with it in the same map.
            x0 = "0";
            y0 = "0";
            pageIndex = "0";

            HashMap<String, String> map = new HashMap<>(9);
            map.put("signName", baseName);
            map.put("cerNo", baseId);
            map.put("busiId", busiId);
            map.put("x0", x0);
            map.put("y0", y0);
            map.put("nPageNo", pageIndex);
            map.put("keyword", getKeyWord());
            map.put("mobtel", phone);

            if (!TextUtils.isEmpty(pdfCode)) {
                map.put("pdfCode", pdfCode);
            }
            map.put("cerType", certType);
            map.put("signInfoType", signInfoType);

            // busiLink is 02 for hztzs, 03 for zzfl together with the current time in
            // milliseconds, and 01 otherwise.
            if (HZTZS_STR.equalsIgnoreCase(tag)) { // 核准通知书
                map.put("busiLink", "02");
            } else if (ZZFL_STR.equalsIgnoreCase(tag)) {
                map.put("busiLink", "03");
                map.put("time", String.valueOf(System.currentTimeMillis()));
            } else { // 申请书
                map.put("busiLink", "01");
            }

            // 获取法大大地址
            getFddSignUrl(map);
        }
    }

    /**
     * 获取法大大签名坐标
     */
    private void getFddSignCoord() {
        // Fetches the coordinates with an empty stamp, fills the Fdd map and sets an empty
        // certType to 10 before the signing URL is requested. A success that has no page number is
        // shown only as the returned message.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();

        present.getSignCoord(baseName, busiId, baseId, "", tag, new MessageCallback<String, String>() {
            @SuppressLint("DefaultLocale")
            @Override
            public void success(String result) {
                closeDialog();
                LogUtil.e("签名坐标：" + result);
                SignCoodr coodr = new Gson().fromJson(result, SignCoodr.class);
                if (coodr.isSuccess()) {
                    if (!TextUtils.isEmpty(coodr.getPagenum())) {
                        x0 = coodr.getX0();
                        y0 = coodr.getY0();
                        pageIndex = coodr.getPagenum();

                        HashMap<String, String> map = new HashMap<>(9);
                        map.put("signName", baseName);
                        map.put("cerNo", baseId);
                        map.put("busiId", busiId);
                        map.put("x0", x0);
                        map.put("y0", y0);
                        map.put("nPageNo", pageIndex);
                        map.put("keyword", getKeyWord());
                        map.put("mobtel", phone);

                        if (!TextUtils.isEmpty(pdfCode)) {
                            map.put("pdfCode", pdfCode);
                        }

                        if (TextUtils.isEmpty(certType)) {
                            certType = "10";
                        }
                        map.put("cerType", certType);
                        map.put("signInfoType", signInfoType);

                        if (HZTZS_STR.equalsIgnoreCase(tag)) { // 核准通知书
                            map.put("busiLink", "02");
                        }else if (ZZFL_STR.equalsIgnoreCase(tag)){
                            map.put("busiLink", "03");
                        } else { // 申请书
                            map.put("busiLink", "01");
                        }
                        // 获取法大大地址
                        getFddSignUrl(map);

                    } else {
                        ToastUtil.getInstance().showMsg(coodr.getMsg());
                    }
                } else {
                    ToastUtil.getInstance().showMsg(coodr.getMsg());
                }
            }

            @Override
            public void fail(String message) {
                closeDialog();
                ToastUtil.getInstance().showMsg(message);
            }
        });
    }

    /**
     * 获取法大大签名地址
     *
     * @param map 参数
     */
    @SuppressLint("HandlerLeak")
    private void getFddSignUrl(HashMap<String, String> map) {
        // Posts the map and, when success is true, opens UpLoadWebView with the returned msg as
        // its content; webSignFlag lets onResume act when the user comes back.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();

        String url = SystemUtil.getSharedString("serverUrl") + Api.REQUEST_FDD;
        LogUtil.e(String.format("获取法大大签名地址：%s，参数：%s", url, map.toString()));
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();

                String fddMessageValue = msg.getData().getString("value");
                LogUtil.e(String.format("获取法大大签名地址：%s", fddMessageValue));
                if (msg.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(fddMessageValue);
                        // success is read as text and parsed, so a missing field counts as false
                        // and only the text true, in any letter case, counts as true.
                        boolean success = Boolean.parseBoolean(jsonObject.optString("success", "false"));
                        if (success) {
                            webSignFlag = true;
                            // 跳转webView
                            Intent intent = new Intent(SignListActivity.this, UpLoadWebView.class);
                            intent.putExtra("content", jsonObject.optString("msg"));
                            SignListActivity.this.startActivity(intent);
                        } else {
                            ToastUtil.getInstance().showMsg(String.format("获取签名地址失败 %s", jsonObject.optString("msg")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("获取签名地址失败，数据异常");
                    }
                } else {
                    ToastUtil.getInstance().showMsg("获取签名地址失败");
                }
            }
        });
    }

    /**
     * 获取新疆签名地址
     */
    private void getXjSignUrl() {
        // Builds a query string in the same form as sharing, encodes it, exchanges it for a random
        // code and opens the Xj page with that code. It uses cerNo, so a delegated row carries the
        // representative's number, unlike sharing.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();

        String data = "busiId=" + busiId + "&areaCode=" + GsConfig.AREA + "&signCerNo=" + cerNo + "&busiType=" + busiType + "&tag=" + tag + "&pdfFlag=" + pdfFlag + "&pdfCode=" + pdfCode;

        // desEncode works on the UTF-8 bytes, and whitespace is stripped from its output before
        // the request.
        String ss = replaceBlank(EncodeUtil.desEncode(data.getBytes(StandardCharsets.UTF_8))); // 去除空格

        CommonUtil.getInstance().getRandomCode(GsConfig.AREA, ss, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                closeDialog();
                String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.XJ_SIGN_URL + "?randomCode=" + result;
                LogUtil.e("分享的内容：" + url);

                webSignFlag = true;
                // 跳转webView
                Intent intent = new Intent(SignListActivity.this, UpLoadWebView.class);
                intent.putExtra("content", url);
                SignListActivity.this.startActivity(intent);
            }

            @Override
            public void fail(String message) {
                closeDialog();
                ToastUtil.getInstance().showMsg(message);
            }
        });
    }

    /**
     * 扫码签名（微信签名）
     */
    private void signInWechat() {
        // After the user confirms, fetches the coordinates with stamp yyzz, turns them into ratios
        // and posts them to get the QR signing parameters. Cancelling shows a toast and does
        // nothing else.
        NotifyDialog notifyDialog = new NotifyDialog(this, false, getString(R.string.weixin_sign_notify));
        notifyDialog.show();
        notifyDialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                ToastUtil.getInstance().showMsg("操作取消");
            }

            @Override
            public void affirm() {
                dialog = new LoadingDialog(SignListActivity.this, "处理中");
                dialog.show();

                present.getSignCoord(baseName, busiId, baseId, "yyzz", tag, new MessageCallback<String, String>() {

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void success(String result) {
                        LogUtil.e("签名坐标：" + result);

                        SignCoodr coodr = new Gson().fromJson(result, SignCoodr.class);
                        if (coodr.isSuccess() && !TextUtils.isEmpty(coodr.getPagenum())) {
                            x0 = coodr.getX0();
                            y0 = coodr.getY0();
                            pageIndex = coodr.getPagenum();

                            // 坐标换算为比例
                            x0 = String.format("%.3f", Double.parseDouble(x0) / 585d);
                            y0 = String.format("%.3f", Double.parseDouble(y0) / 819d);

                            HashMap<String, String> map = new HashMap<>(9);
                            map.put("signName", baseName);
                            map.put("signNo", baseId);
                            map.put("cerNo", baseId);
                            map.put("busiId", busiId);
                            map.put("x0", x0);
                            map.put("y0", y0);
                            map.put("nPageNo", pageIndex);
                            map.put("keyword", getKeyWord());
                            map.put("isApp", "1");

                            // Only 02 or 01 is sent here; a zzfl tag falls into the 01 branch.
                            if (HZTZS_STR.equalsIgnoreCase(tag)) { // 核准通知书
                                map.put("busiLink", "02");
                            } else { // 申请书
                                map.put("busiLink", "01");
                            }

                            // 跳转微信
                            jumpToWechat(map);

                        } else { //坐标返回有问题
                            closeDialog();
                            ToastUtil.getInstance().showMsg(coodr.getMsg());
                        }
                    }

                    @Override
                    public void fail(String message) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(message);
                    }
                });
            }
        });
    }

    /**
     * 跳转到微信
     */
    private void jumpToWechat(HashMap<String, String> map) {
        // Posts to licenseSignQRApp.action, serialises the returned paramelec back to JSON and
        // passes it to WeiXinSignUtil.licSign. weiXinFlag is set before that call, so the next
        // return to this screen reloads the list.
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.PROJECT_NAME + "/licenseSignQRApp.action";

        LogUtil.e("访问地址：" + url + ",请求参数：" + map.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("从服务端获取到的参数：" + value);
                if (msg.what == 1) {
                    WeiXinSignBean bean = new Gson().fromJson(value, WeiXinSignBean.class);
                    if (bean.isSuccess()) {
                        WeiXinSignBean.ContentBean.ParamelecBean bean1 = bean.getContent().getParamelec();
                        String json = new Gson().toJson(bean1);
                        weiXinFlag = true;
                        WeiXinSignUtil.licSign(json);
                    } else {
                        ToastUtil.getInstance().showMsg("获取签名参数出错");
                    }
                } else {
                    ToastUtil.getInstance().showMsg("获取签名参数出错" + (TextUtils.isEmpty(value) ? "" : "，" + value));
                }
                return true;
            }
        }));
    }

    @Override
    protected void onResume() {
        // Runs on every return to the page, including from the signing screens. Only the two
        // one-shot flags cause work, and each is cleared before use, so a second resume does
        // nothing.
        super.onResume();
        /**
         * 微信签名
         */
        if (weiXinFlag) {
            weiXinFlag = false;
            dialog = new LoadingDialog(this, "数据接收中");
            dialog.show();
            // After 3000 ms the receiving dialog is replaced with a list-loading dialog and the
            // list is reloaded.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                    dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                    dialog.show();
                    present.getSignList(busiId);
                }
            }, 3000);
        }

        /**
         * 法大大、新疆CA签名
         */
        if (webSignFlag) {
            webSignFlag = false;
            // hztzs and zzfl close the page after web signing; the full list is reloaded instead.
            if (!TextUtils.isEmpty(tag) && !TextUtils.equals(tag, ORIGIN_TAG)) {
                // 核准通知书/资质分类签名之后，直接退出
                finish();
            } else {
                // pdf列表中的电子签名之后，刷新数据
                dialog = new LoadingDialog(this, "签名列表获取中");
                dialog.show();
                present.getSignList(busiId);
            }
        }
    }

    /**
     * 北京CA调用
     */
    private void queryBjca() {
        // Reads the local Signet users on the calling thread, then after a 2 second scheduled
        // delay goes back to the UI thread to match an entry by name. A match stores its key in
        // msspId and checks the device; no match, an empty map or an error code leads to
        // queryRealUseful to apply for a certificate.
        dialog = new LoadingDialog(this, "北京CA证书查询中");
        dialog.show();
        LogUtil.e("bjca的AppID：" + SystemUtil.getSharedString("bjca_appId"));
        final GetUserListResult userListResult = SignetToolApi.getUserList(SignListActivity.this);
        LogUtil.e("当前线程：" + Thread.currentThread().getName());
        ThreadPoolUtil.newScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(()-> {
                    LogUtil.e("本地证书查询结果：", userListResult.toString());
                    closeDialog();
                    LogUtil.e("当前线程：" + Thread.currentThread().getName());
                    if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(userListResult.getErrCode())) {
                        // 查询成功
                        HashMap<String, String> userListMap = userListResult.getUserListMap();
                        if (userListMap.size() > 0) {
                            // 有证书
                            for (Map.Entry<String, String> entry : userListMap.entrySet()) {
                                String name = entry.getValue();
                                // Compares with this.name, which may hold the representative's
                                // name, so signClick must have set it before this runs.
                                if (SignListActivity.this.name.equals(name)) {
                                    msspId = entry.getKey();
                                    checkBjcaUseful();
                                    return;
                                }
                            }

                            // 证书名字没有匹配上
                            queryRealUseful();
                        } else {
                            // 无证书
                            queryRealUseful();
                        }

                    } else {
                        ToastUtil.getInstance().showMsg(userListResult.getErrMsg());
                        queryRealUseful();
                    }
                });
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * 检测北京ca 证书是否可用
     */
    private void checkBjcaUseful() {
        // Reuses the dialog object from queryBjca and checks the device binding for msspId. On
        // success with show_cert_date on, the certificate term is checked before downloading; a
        // failed term or a failed binding offers real-name verification with request code 199.
        dialog.setMessage("证书验证中");
        dialog.show();

        bjcaUtil = BjcaUtil.getUtil(this);
        bjcaUtil.checkBjcaDeviceId(GsConfig.AREA, msspId, new MessageCallback<String, Integer>() {
            @Override
            public void success(String result) {
                closeDialog();
                if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                    dialog.setMessage("加载中");
                    dialog.show();
                    //验证证书有效期
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, cerNo, new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            closeDialog();
                            downLoadPdf();
                        }

                        @Override
                        public void fail(String message) {
                            closeDialog();
                            AppUtils.getInstance().showDialog(SignListActivity.this, getResources().getString(R.string.reapply), false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, bean.getMobtel(), GsConfig.AREA, certType, 199);
                                }

                                @Override
                                public void fail(String message) {

                                }
                            });
                        }
                    });
                } else {
                    downLoadPdf();
                }
            }

            @Override
            public void fail(Integer value) {
                dialog.dismiss();
                // 弹出提示，提示 实名认证
                final NotifyDialog notifyDialog = new NotifyDialog(SignListActivity.this, true, getString(R.string.bjca_cert_lost_efficacy));
                notifyDialog.setOkText("马上申请");
                notifyDialog.show();
                notifyDialog.setLister(new NotifyDialog.OnLister() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void affirm() {
                        CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, bean.getMobtel(), GsConfig.AREA, certType, 199);
                    }
                });
            }
        });
    }

    /**
     * 查询实名认证是否可用
     */
    public void queryRealUseful() {
        // Checks whether the identity may apply for a certificate. On success it applies for Bjca
        // when signModel is 8 and for XinAn otherwise, preferring the row's phone over the
        // returned one; on failure it opens verification (request 199), whose result picks up the
        // same branch in dealwithMobileRealCertifyResult.
        dialog = new LoadingDialog(this, "信息验证中");
        dialog.show();
        ApplyCertUtil.getInstance().realUseful(GsConfig.AREA, name,  cerNo,new MessageCallback<CertResult, CertResult>() {
            @Override
            public void success(CertResult result) {
                closeDialog();
                String phoneNumber = result.getPhone();
                // signModel is set by selectSignModel before any path can reach this point.
                if (signModel.equals("8")) {
                    // 北京CA的申请流程
                    applyBjca(TextUtils.isEmpty(phone) ? phoneNumber : phone);
                } else {
                    // 信安CA申请流程
                    applyXinAn(TextUtils.isEmpty(phone) ? phoneNumber : phone);
                }
            }

            @Override
            public void fail(CertResult result) {
                closeDialog();

                String phoneNumber = result.getPhone();
                CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, TextUtils.isEmpty(phone) ? phoneNumber : phone, GsConfig.AREA, certType, 199);
            }
        });
    }

    /**
     * 获取签名失败
     */
    public void getSignFail(String msg) {
        // Cancels loading. When parentLegYc is N and the message contains the configured keyword,
        // a dialog that closes the page on either button is shown instead of the generic toast;
        // parentLegYc defaults to Y.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        String notifyFlag = SystemUtil.getSharedString("parentLegYc", "Y");
        if (TextUtils.equals("N", notifyFlag) && msg != null && msg.contains(getResources().getString(R.string.unfind_signInfo_keyword))) {
            NotifyDialog notifyDialog = new NotifyDialog(this, true, getResources().getString(R.string.unfind_signInfo_msg));
            notifyDialog.show();
            notifyDialog.setLister(new NotifyDialog.OnLister() {
                @Override
                public void cancel() {
                    finish();
                }

                @Override
                public void affirm() {
                    finish();
                }
            });
            return;
        }

        ToastUtil.getInstance().showMsg("获取签名信息失败");
    }

    /**
     * 获取到签名列表成功
     */
    public void getSignListSuccess(SignPerson signPerson) {
        // When a tap asked for a status check, finds the tapped signer by baseId: an already
        // signed one gets a toast and a redraw, otherwise signing continues with the stored bean.
        // A signer not found, or an empty list, ends with no redraw. Without the flag the list is
        // simply drawn.
        if (checkSignStatus) {  // pdf列表中的签名
            checkSignStatus = false;

            List<SignPerson.AllsignBean> allsign = signPerson.getAllsign();  // 所有签名数据
            if (allsign != null && allsign.size() > 0) {
                for (SignPerson.AllsignBean bean : allsign) {
                    if (TextUtils.equals(bean.getCerno(), baseId)) { // 需要签名的数据
                        if (TextUtils.equals(bean.getSigned(), SIGNED_FLAG)) { // 已经签名的情况
                            ToastUtil.getInstance().showMsg("当前用户已签名");
                            initSignList(signPerson);
                            break;
                        }

                        signClick(this.bean);
                        break;
                    }
                }
            }
        } else {
            initSignList(signPerson);
        }
    }

    /**
     * 初始化签名列表
     *
     * @param signPerson 签名数据
     */
    private void initSignList(SignPerson signPerson) {
        // Decides whether the list may be shown. Self-signing rows use their own data; delegated
        // rows use the representative and are skipped under QR signing, with replace off, or with
        // no representative. Type 10 passes; with cert_way containing 5, types 55 and 62 pass, and
        // 40 and 57 pass after an entry-exit check when topiimsCheck is on. Any other case shows
        // the offline notice and stops.
        List<SignPerson.AllsignBean> signList = signPerson.getAllsign();
        boolean showList = true;    // 显示签名列表
        foreignerCount = 0;
        forCount = 0;
        hbAuthError = false;
        if (signList != null && signList.size() > 0) {
            for (int i = 0; i < signList.size(); i++) {
                LogUtil.e("循环次数：" + i);
                SignPerson.AllsignBean bean = signList.get(i);

                String signInfoType = bean.getSignInfoType();
                // For delegated rows this fresh bean holds only the representative's cert number,
                // name and type, which is all the checks below read.
                SignPerson.AllsignBean signBean = new SignPerson.AllsignBean();
                if (!TextUtils.equals(signInfoType, "0")) { // 委托代理人
                    if (SystemUtil.getSharedBoolean("weiXin_sign", false)) { // 扫码签名时委托代理人不显示
                        continue;
                    }

                    boolean replace = SystemUtil.getSharedBoolean("replace", false);  // 代签数据
                    if (replace) { // 代签可用时
                        SignPerson.AllsignBean.ReplaceBean entRepresentative = bean.getEntRepresentative();
                        if (entRepresentative != null) { // 有代签数据
                            signBean.setCerno(entRepresentative.getEntRepCerNo());
                            signBean.setName(entRepresentative.getEntRepName());
                            signBean.setCerType(entRepresentative.getEntRepType());
                        } else { // 没有代签数据
                            continue;
                        }
                    } else { // 代签不可用
                        continue;
                    }
                }else {
                    signBean = bean;
                }

                String cerType = signBean.getCerType();
                // A type 10 signer needs no further check and the loop moves on to the next row.
                if (TextUtils.equals("10", cerType)) { // 中国公民
                    continue;
                }

                // 签名情况
                String cert = SystemUtil.getSharedString("cert_way");
                if (cert.contains("5")) {
                    if (TextUtils.equals(cerType, "55") || TextUtils.equals(cerType, "62")) { // 港澳台人员
                        continue;
                    } else {
                        if (TextUtils.equals(cerType, "40") || TextUtils.equals(cerType, "57")) { // 外国人，先核验出入境信息
                            boolean foreignFlag = SystemUtil.getSharedBoolean("topiimsCheck", false);
                            if (foreignFlag) {  // 外国人和其他证件，先核验出入境信息
                                ++foreignerCount;
                                // The index is copied into a local because the callback can only
                                // capture a variable that is not reassigned, and the loop counter
                                // is.
                                int index = i;
                                CommonUtil.getInstance().checkForeigner(GsConfig.AREA, signBean.getName(), signBean.getCerno(), signBean.getCerType(), i + "", new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String result) {
                                        ++forCount;
                                        // Example: two foreign rows make foreignerCount 2; the
                                        // list appears only after both callbacks succeed and
                                        // forCount reaches 2.
                                        if (foreignerCount == forCount) {
                                            // 核验全部通过之后刷新列表
                                            refreshSignList(signList);
                                        }
                                    }

                                    @Override
                                    public void fail(String message) {
                                        if (!hbAuthError) {
                                            hbAuthError = true;
                                            LogUtil.e("出入境信息匹配失败：" + message);
                                            // The offline notice appears on the first failed
                                            // check; later failures just find the flag set.
                                            showNotify(getString(R.string.offline_sign));
                                        }
                                    }
                                });
                                // Leaves the redraw to the check callbacks, so the loop's own
                                // refresh below is skipped.
                                showList = false;
                            } else { // 不需要核验出入境
                                showNotify(getString(R.string.offline_sign));
                                break;
                            }
                        } else {
                            showNotify(getString(R.string.offline_sign));
                            break;
                        }
                    }
                } else {
                    showNotify(getString(R.string.offline_sign));
                    break;
                }
            }

            if (showList) {
                // 只有非出入境核验的情况下，刷新数据，出入境核验刷新数据的在回调中
                refreshSignList(signList);
            }
        } else {
            showNotify(getString(R.string.offline_sign));
        }
    }

    /**
     * Closes loading and shows the rows, except when replace is off, selfCompany_replace is on and
     * more than one row has a representative cert number; then the signTips text is shown and the
     * page closes. Example: three rows, two with representatives, give num 2 and block the list.
     */
    private void refreshSignList(List<SignPerson.AllsignBean> signList) {
        closeDialog();
        boolean replace = SystemUtil.getSharedBoolean("replace", false);
        boolean selfCompanyReplace = SystemUtil.getSharedBoolean("selfCompany_replace", false);
        if (!replace && selfCompanyReplace) {
            // 统计代签数量
            int num = 0;
            for (SignPerson.AllsignBean bean : signList) {
                SignPerson.AllsignBean.ReplaceBean replaceBean = bean.getEntRepresentative(); // 代签数据
                if (replaceBean != null && !TextUtils.isEmpty(replaceBean.getEntRepCerNo())) {
                    ++num;
                }
            }

            if (num > 1) {
                showPersonsMsg();
                return;
            }
        }

        adapter.refresh(signList);
    }

    /**
     * 提示
     */
    private void showPersonsMsg() {
        // Loads the signTips text for the area; both outcomes end in a dialog whose buttons finish
        // the page, using the getSignListError string when the text cannot be loaded.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        CommonUtil.getInstance().getTipByKey(GsConfig.AREA, "signTips", new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                closeDialog();

                NotifyDialog notifyDialog = new NotifyDialog(SignListActivity.this, true, result);
                notifyDialog.show();
                notifyDialog.setLister(new NotifyDialog.OnLister() {
                    @Override
                    public void cancel() {
                        finish();
                    }

                    @Override
                    public void affirm() {
                        finish();
                    }
                });
            }

            @Override
            public void fail(String message) {
                closeDialog();

                NotifyDialog notifyDialog = new NotifyDialog(SignListActivity.this, true, getString(R.string.getSignListError));
                notifyDialog.show();
                notifyDialog.setLister(new NotifyDialog.OnLister() {
                    @Override
                    public void cancel() {
                        finish();
                    }

                    @Override
                    public void affirm() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 弹出禁止签名提示
     */
    private void showForbidSignMsg(String name) {
        // Replaces the literal text name in the forbidSign string with the given name, a null name
        // becoming empty, and finishes the page on either button.
        if (name == null) {
            name = "";
        }
        String content = getString(R.string.forbidSign).replace("name", name);
        NotifyDialog notifyDialog = new NotifyDialog(this, true, content);
        notifyDialog.show();
        notifyDialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                finish();
            }

            @Override
            public void affirm() {
                finish();
            }
        });
    }


    /**************************************************************** 手写签名 *****************************************************************/

    /**
     * 查询是否实名认证
     */
    private void checkRealName() {
        // Hand signing needs a passed real-name check on name and cerNo. A pass, followed by a
        // valid certificate term when show_cert_date is on, leads to downLoadPdf. A failure that
        // contains the network message only toasts; any other failure opens verification with
        // request 199.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();

        CommonUtil.getInstance().isCheckReal(GsConfig.AREA, name, cerNo, new CheckRealCallBack() {
            @Override
            public void success(String msg, long authenticationTime) {
                if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                    //验证证书有效期
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, cerNo, new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            closeDialog();
                            downLoadPdf();
                        }

                        @Override
                        public void fail(String message) {
                            closeDialog();
                            AppUtils.getInstance().showDialog(SignListActivity.this, getString(R.string.out_cert), false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, bean.getMobtel(), GsConfig.AREA, certType, 199);
                                }

                                @Override
                                public void fail(String message) {

                                }
                            });
                        }
                    });
                } else {
                    closeDialog();
                    downLoadPdf();
                }
            }

            @Override
            public void fail(String errMsg) {
                closeDialog();

                if (errMsg.contains(NET_ERROR)) {
                    ToastUtil.getInstance().showMsg(errMsg);
                } else {
                    CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, bean.getMobtel(), GsConfig.AREA, certType, 199);
                }
            }
        });
    }

    //pdf下载
    @SuppressLint("HandlerLeak")
    private void downLoadPdf() {
        // Decides whether a phone check must come first. needMsg holds for XinAn with xinAn_msg,
        // Bjca with bj_msg, or any hand signing. msgType is 1 for XinAn, 2 for Bjca with bj_msg
        // and 0 otherwise; example: hand signing gives needMsg true and msgType 0.
        boolean xianAn = SystemUtil.getSharedBoolean("xinAn_msg", false);
        boolean beiJing = SystemUtil.getSharedBoolean("bj_msg", false);

        String msgType;
        if (TextUtils.equals(signModel, "3")) {
            msgType = "1";
        } else if (beiJing && TextUtils.equals(signModel, "8")) {
            msgType = "2";
        } else {
            msgType = "0";
        }
        boolean needMsg = (xianAn && TextUtils.equals(signModel, "3")) || (beiJing && TextUtils.equals(signModel, "8")) || TextUtils.equals(signModel, "4");
        if (needMsg) {
            boolean isNotifyCompanyRep = SystemUtil.getSharedBoolean("fr_company_phone", false);   // 是否给法定代表人发信息
            // The row's phone is used when its position contains legal, fr_company_phone is on and
            // the stored mobile is valid; otherwise the check is made by name and cerNo.
            // A bean without a position uses the name and cerNo check.
            if (bean != null && bean.getPosition() != null && bean.getPosition().contains(legalTag) && isNotifyCompanyRep && BaseUtil.getInstance().isPhone(bean.getMobtel())) {
                // 使用法人电话进行验证
                CommonUtil.getInstance().checkPhone(GsConfig.AREA, this, "", "", bean.getMobtel(), "sign", msgType, pdfFlag, busiId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String result) {
                        closeDialog();
                        downLoadPdfImpl();
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtil.getInstance().showMsg(message);
                    }
                });
            } else {
                // 使用用户手机号进行验证
                CommonUtil.getInstance().checkPhone(GsConfig.AREA, this, name, cerNo, "", "sign", msgType, pdfFlag, busiId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String result) {
                        closeDialog();
                        downLoadPdfImpl();
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtil.getInstance().showMsg(message);
                    }
                });
            }
        } else {
            downLoadPdfImpl();
        }
    }

    //pdf下载
    @SuppressLint("HandlerLeak")
    private void downLoadPdfImpl() {
        // Fetches the current PDF version first, then downloads pdfUrl. Handler message 0 passes
        // the saved path to getSignCoord, 1 logs progress and 2 closes loading and logs the
        // failure.
        dialog = new LoadingDialog(this, "获取中...");
        dialog.show();

        CommonUtil.getInstance().pdfVersion(GsConfig.AREA, busiId, pdfFlag, new MessageCallback<Integer, String>() {

            @Override
            public void success(Integer result) {
                pdfVersion = String.valueOf(result);
                LogUtil.e("PDF地址：" + pdfUrl);
                final Handler handler = new Handler() {
                    @SuppressLint("HandlerLeak")
                    @Override
                    public void handleMessage(Message msg) {
                        String path;
                        switch (msg.what) {
                            case 0:
                                path = msg.getData().getString("path");
                                closeDialog();
                                getSignCoord(path);
                                break;
                            case 1:
                                LogUtil.e("下载进度：" + msg.getData().getString("progress"));
                                break;
                            case 2:
                                closeDialog();
                                path = msg.getData().getString("value");
                                LogUtil.e("下载失败：" + path);
                                break;
                        }
                    }
                };

                // The file name is the current time in milliseconds, so each attempt downloads a
                // new copy.
                AppUtils.getInstance().downLoadFile(System.currentTimeMillis() + "", pdfUrl, handler);
            }

            @Override
            public void fail(String message) {
                closeDialog();
                ToastUtil.getInstance().showMsg(message);
            }
        });
    }

    /**
     * 获取签名坐标
     */
    private void getSignCoord(String path) {
        // Maps signModel to a stamp (4 sxqm, 3 smca, 8 bjca, otherwise empty) and asks for
        // coordinates for hztzsId or baseId. zzfl skips the request, sets all four coordinates to
        // 0 and uses page 1. Only the file name, not the full path, is passed on to the signing
        // screens.
        File file = new File(path);
        // 签印单位标识：空字符表示申请单位   sxqm：手写签名   smca：信安CA  bjca：北京CA
        String stamp = "4".equals(signModel) ? "sxqm" : "3".equals(signModel) ? "smca" : "8".equals(signModel) ? "bjca" : "";

        String signId = hztzsId == null ? baseId : hztzsId;
        if (TextUtils.equals(tag, ZZFL_STR)) {
            x0 = "0";
            y0 = "0";
            x1 = "0";
            y1 = "0";
            pageIndex = "1";
            getSignIntentNoAddress(file.getName());
        } else {
            LogUtil.e("签名坐标获取：" + signId);
            present.getSignCoord(baseName, busiId, signId, stamp, tag, new MessageCallback<String, String>() {
                @SuppressLint("HandlerLeak")
                @Override
                public void success(String result) {
                    closeDialog();

                    LogUtil.e("获取签名坐标返回值：" + result);
                    SignCoodr coodr = new Gson().fromJson(result, SignCoodr.class);
                    if (coodr.isSuccess()) {
                        if (!TextUtils.isEmpty(coodr.getPagenum())) {
                            x0 = coodr.getX0();
                            x1 = coodr.getX1();
                            y0 = coodr.getY0();
                            y1 = coodr.getY1();
                            pageIndex = coodr.getPagenum();
                            getSignIntentWithAddress(file.getName(), pageIndex);
                        } else {
                            ToastUtil.getInstance().showMsg(coodr.getMsg());
                        }
                    } else {
                        ToastUtil.getInstance().showMsg(coodr.getMsg());
                    }
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg("获取签名位置失败");
                }
            });
        }
    }

    /**
     * 根据签名方式，获取签名页面intent
     */
    private void getSignIntentWithAddress(String name, String nPageNo) {
        // Packs the signer, the coordinates and the keyword into intentSign, then dispatches on
        // signModel: 4 to handSign, 1 or 3 to signCa, 8 to getBjcaSignData. nPageNo must parse as
        // an integer, or parseInt throws.
        intentSign = new Intent();
        intentSign.putExtra("pdfName", name);
        intentSign.putExtra("userId", cerNo);
        intentSign.putExtra("userName", this.name);
        intentSign.putExtra("baseId", baseId);
        intentSign.putExtra("baseName", baseName);
        intentSign.putExtra("busiId", busiId);
        intentSign.putExtra("busiType", busiType);
        intentSign.putExtra("pageIndex", Integer.parseInt(nPageNo));
        intentSign.putExtra("x0", x0);
        intentSign.putExtra("y0", y0);
        intentSign.putExtra("x1", x1);
        intentSign.putExtra("y1", y1);
        intentSign.putExtra("keyword", getKeyWord());

        // hztzs also passes the saved token and signModel; the other tags pass the tag itself
        // under the hztzs key, and dealWithMobileCaSignResult reads that key back.
        if (HZTZS_STR.equals(tag)) {
            intentSign.putExtra(HZTZS_STR, HZTZS_STR);
            intentSign.putExtra("token", SystemUtil.getSharedString("token"));
            intentSign.putExtra("signModel", signModel);
        } else {
            intentSign.putExtra(HZTZS_STR, tag);
        }
        switch (signModel) {
            case "4":
                handSign(intentSign);
                break;
            case "1":
            case "3":
                signCa(intentSign);
                break;
            case "8":
                getBjcaSignData(busiId, nPageNo, x0, y0, x1, y1, this.name, cerNo);
                break;
            default:
                ToastUtil.getInstance().showMsg("不支持的签名方式");
                break;
        }
    }

    private void getSignIntentNoAddress(String name) {
        getSignIntentWithAddress(name, "1");
    }

    /**
     * 北京ca获取data
     */
    @SuppressLint("HandlerLeak")
    private void getBjcaSignData(String busiId, String pageIndex, String x0, String y0, String x1, String y1, String signName, String signcerno) {
        // Requests a document id for the Bjca signature from the qmjk_bj URL; on success it is
        // stored in data and passed to submitBjca. Each failure is toasted and reported through
        // addSignErrorInfo with mode 8.
        String url = AppUtils.getInstance().getUrl("qmjk_bj");
        HashMap<String, String> map = new HashMap<>(9);
        map.put("busiId", busiId);
        map.put("nPageNo", pageIndex);
        map.put("x0", x0);
        map.put("y0", y0);
        map.put("x1", x1);
        map.put("y1", y1);
        map.put("hztzs", tag);
        map.put("signname", signName);
        map.put("signcerno", signcerno);

        if (TextUtils.equals(tag, "hztzs")) {
            map.put("busiLink", "02");
        } else {
            map.put("busiLink", "01");
        }
        LogUtil.e("北京CA签名data请求Url：" + url + "，参数：" + map.toString());

        dialog = new LoadingDialog(this, "获取签名信息中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String str = msg.getData().getString("value");
                LogUtil.e("获取北京签名data的返回值：" + str);
                if (msg.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optBoolean("success", false)) {
                            data = jsonObject.optString("docuId");
                            submitBjca(data);
                        } else {
                            String errMsg = jsonObject.optString("msg", "获取签名信息出错");
                            ToastUtil.getInstance().showMsg(errMsg);
                            CommonUtil.getInstance().addSignErrorInfo(busiId, "8", baseName, baseId, errMsg);  // 上报错误
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("签名信息数据出错");
                        CommonUtil.getInstance().addSignErrorInfo(busiId, "8", baseName, baseId, "获取签名data出错");  // 上报错误
                    }
                } else {
                    ToastUtil.getInstance().showMsg(NET_ERROR);
                    CommonUtil.getInstance().addSignErrorInfo(busiId, "8", baseName, baseId, "网络异常，获取签名data出错");
                }
            }
        });
    }

    /**
     * 提交签名信息
     */
    private void submitBjca(String data) {
        // Runs the Signet sign step for msspId and data. On the success code it reloads the PDF
        // version and passes it to bicaMixPdf; a null result or an error code only shows a toast.
        SignetCoreApi.useCoreFunc(new SignDataCallBack(SignListActivity.this, msspId, data) {
            @Override
            public void onSignDataResult(SignDataResult signDataResult) {
                if (signDataResult == null) {
                    ToastUtil.getInstance().showMsg("bjca签名返回为空");
                    return;
                }
                if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(signDataResult.getErrCode())) {
                    dialog = new LoadingDialog(SignListActivity.this, "处理中");
                    dialog.show();
                    CommonUtil.getInstance().pdfVersion(GsConfig.AREA, busiId, pdfFlag, new MessageCallback<Integer, String>() {
                        @Override
                        public void success(Integer result) {
                            closeDialog();
                            bicaMixPdf(result);
                        }

                        @Override
                        public void fail(String message) {
                            showMsg(message);
                        }
                    });

                } else {
                    ToastUtil.getInstance().showMsg(signDataResult.getErrMsg());
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        if (onePersonSignFlag) {
            initResult();
        } else {
            finish();
        }
    }

    /**
     * 查询信安CA证书
     */
    public void queryXinAn() {
        // A XinAn certificate that is found leads to downLoadPdf, after a term check when
        // show_cert_date is on; if none is found, queryRealUseful starts the application path.
        dialog = new LoadingDialog(this, "证书查询中");
        dialog.show();

        // 调用信安查询证书
        XinAnUtil.getInstance().queryXinAnCer(this, name, cerNo, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, cerNo, new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            closeDialog();
                            downLoadPdf();
                        }

                        @Override
                        public void fail(String message) {
                            closeDialog();
                            // 提示 证书失效
                            AppUtils.getInstance().showDialog(SignListActivity.this, getString(R.string.reapply), false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, phone, GsConfig.AREA, certType, 199);
                                }

                                @Override
                                public void fail(String message) {

                                }
                            });
                        }
                    });
                } else {
                    closeDialog();
                    downLoadPdf();
                }
            }

            @Override
            public void fail(String message) {
                closeDialog();
                queryRealUseful();
            }
        });
    }

    /**
     * 申请信安CA
     */
    private void applyXinAn(String mobile) {
        // Shows a PIN dialog at four fifths of the screen width; both fields must be 6 characters
        // after trimming and must match. An invalid mobile is replaced by 13 followed by
        // getRandomInt(9) before applying. On success applyCaCallback with 1 records the
        // application and goes on to downLoadPdf.
        closeDialog();

        View inflate = View.inflate(this, R.layout.item_apply_cer, null);
        // This local AlertDialog shadows the loading dialog field, so the click lambda uses
        // this.dialog to reach the loading one.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(inflate).create();
        dialog.show();

        int width = BaseUtil.getInstance().getScreenWidth(this);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width * 4 / 5;
        dialog.getWindow().setAttributes(params);

        TextView tvName = inflate.findViewById(R.id.tv_name);
        TextView tvCer = inflate.findViewById(R.id.tv_cer);
        tvName.setText(name);
        tvCer.setText(cerNo);

        Button btnSubmit = inflate.findViewById(R.id.btn_submit);
        EditText etPin1 = inflate.findViewById(R.id.et_pin1);
        EditText etPin2 = inflate.findViewById(R.id.et_pin2);
        String phone = mobile;
        if (!BaseUtil.getInstance().isPhone(mobile)) {
            phone = "13" + BaseUtil.getInstance().getRandomInt(9);
        }
        String finalPhone = phone;
        btnSubmit.setOnClickListener(v -> {
            if (etPin1.getText().toString().trim().length() != 6 || etPin2.getText().toString().trim().length() != 6) {
                ToastUtil.getInstance().showMsg("密码长度只能为6位");
                return;
            }

            if (!etPin1.getText().toString().trim().equals(etPin2.getText().toString().trim())) {
                ToastUtil.getInstance().showMsg("对不起，您两次输入的密码不一致");
                return;
            }

            dialog.cancel();
            this.dialog = new LoadingDialog(this, "证书申请中");
            this.dialog.show();
            XinAnUtil.getInstance().applyCerNoPage(this, name, cerNo, finalPhone, etPin2.getText().toString().trim(), new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    closeDialog();
                    applyCaCallback("1");   // 回调
                }

                @Override
                public void fail(String message) {
                    showMsg(message);
                }
            });
        });
    }


    /**
     * 信安调用
     */
    @SuppressLint("HandlerLeak")
    private void signCa(Intent intent) {
        // Opens MobileSignAty with request code 999; its result is handled by
        // dealWithMobileCaSignResult.
        intent.setClass(this, MobileSignAty.class);
        startToSignActivity(SignListActivity.this, intent, 999);
    }

    /**
     * 手写签名调用
     */
    private void handSign(Intent intent) {
        // Adds userName, and pdfCode and pdfFlag when they are non-empty, plus pdfVersion, then
        // opens HandSignActivity with code 899.
        intent.setClass(this, HandSignActivity.class);
        intent.putExtra("userName", name);
        if (!TextUtils.isEmpty(pdfCode)) {
            intent.putExtra("pdfCode", pdfCode);
        }
        if (!TextUtils.isEmpty(pdfFlag)) {
            intent.putExtra("pdfFlag", pdfFlag);
        }
        intent.putExtra("pdfVersion", pdfVersion);
        startToSignActivity(SignListActivity.this, intent, 899);
    }

    private void startToSignActivity(Context context, Intent intent, int requestCode) {
        // Casts the context to Activity; every caller passes this activity.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancels loading and routes by request code: 999 CA signing, 199 real-name verification
        // during signing, 899 hand signing, 299 the row's real-name button. For 299, result 99
        // means cancelled, 199 reloads the list, and anything else shows the returned msg or a
        // default.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        switch (requestCode) {
            case 999:
                dealWithMobileCaSignResult(resultCode, data);
                break;
            case 199:
                dealwithMobileRealCertifyResult(resultCode, data);
                break;
            case 899:
                dealWithMobileHandWriteSignResult(resultCode, data);
                break;
            case 299:
                if (resultCode == 99) {
                    ToastUtil.getInstance().showMsg("认证取消");
                } else if (resultCode == 199) {
                    dialog = new LoadingDialog(this, "签名列表获取中");
                    dialog.show();
                    present.getSignList(busiId);
                } else {
                    String msg = null;
                    if (data != null) {
                        msg = data.getStringExtra("msg");
                    }
                    ToastUtil.getInstance().showMsg(msg == null ? "认证失败" : msg);
                }
                break;
        }
    }

    private void dealwithMobileRealCertifyResult(int resultCode, Intent data) {
        // On 199 resumes the interrupted flow by signModel: hand signing downloads, 8 applies for
        // Bjca, every other mode applies for XinAn, each with the phone from the result. 100 shows
        // the error extra, 197 a cancel toast, 198 the msg extra, and anything else a long toast.
        if (resultCode == 199) {
            String phone = data.getStringExtra("phone");
            // 实名认证完成后继续原流程
            if ("4".equals(signModel)) {
                // 手写签名
                downLoadPdf();
            } else if ("8".equals(signModel)) {
                // 北京CA
                applyBjca(phone);
            } else {
                // 信安CA
                applyXinAn(phone);
            }
        } else if (resultCode == AUTH_FAIL) {
            String error = data.getStringExtra("error");
            ToastUtil.getInstance().showMsg(error);
        } else if (resultCode == 197) {
            ToastUtil.getInstance().showMsg("取消认证");
        } else if (resultCode == 198) {
            String msg = data.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.getInstance().showMsg(msg);
            }
        } else {
            Toast.makeText(this, "实名认证未成功,请检测信息填写是否正确,稍后重试!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 申请北京CA
     */
    private void applyBjca(String mobileNumber) {
        // Gets a registration code for name, cerNo and the mobile, registers through Signet with
        // type COORDINATE, and on success reports applyType 2. A failure whose message contains
        // the find-back keyword offers the find-back flow, which sets msspId and goes straight to
        // downLoadPdf.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        CommonUtil.getInstance().getBjcaRegisterCode(GsConfig.AREA, name, cerNo, mobileNumber, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                closeDialog();
                SignetCoreApi.useCoreFunc(new RegisterCallBack(SignListActivity.this, result, RegisterType.COORDINATE) {
                    @Override
                    public void onRegisterResult(RegisterResult registerResult) {
                        if (registerResult == null) {
                            ToastUtil.getInstance().showMsg("bcja注册返回为空");
                            return;
                        }
                        if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(registerResult.getErrCode())) {
                            msspId = registerResult.getMsspID();
                            applyCaCallback("2");
                        } else {
                            ToastUtil.getInstance().showMsg(registerResult.getErrMsg());
                        }
                    }
                });
            }

            @Override
            public void fail(String message) {
                if (message != null && message.contains("找回")) {
                    closeDialog();
                    // 提示找回
                    NotifyDialog notifyDialog = new NotifyDialog(SignListActivity.this, false, getString(R.string.zsgs_bjca_find));
                    notifyDialog.show();
                    notifyDialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void cancel() {
                            ToastUtil.getInstance().showMsg(getString(R.string.zsgs_apply_cancel));
                        }

                        @Override
                        public void affirm() {
                            // 找回流程
                            com.obrilio.zsgs.bjca.BjcaUtil.Companion.getUtil().findbackBjca(SignListActivity.this, AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.PROJECT_NAME, name, cerNo, IdCardType.SF, mobileNumber, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    msspId = result;
                                    downLoadPdf();
                                }

                                @Override
                                public void fail(String message) {
                                    ToastUtil.getInstance().showMsg(message);
                                }
                            });
                        }
                    });
                } else {
                    showMsg(message);
                }
            }

        });
    }


    @SuppressLint("HandlerLeak")
    private void dealWithMobileCaSignResult(int resultCode, Intent data) {
        // On 999 uploads the signed file from the zsgs folder on external storage. HZTZS_ACTION
        // with the stored token is used when the returned hztzs extra equals hztzs, NORMAL_ACTION
        // with an empty token otherwise. 998 shows the msg extra or a default message.
        if (resultCode == 999) {
            String pdfName = data.getStringExtra("pdfName");
            String busiId = data.getStringExtra("busiId");

            String action;
            String token;
            String hztzs = data.getStringExtra(HZTZS_STR);
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/zsgs");
            if (!file.exists()) {
                while (true) {
                    boolean mkdirs = file.mkdirs();
                    if (mkdirs || file.exists()) {
                        break;
                    }
                    ToastUtil.getInstance().showMsg("签名文件目录创建失败");
                    return;
                }
            }
            if (TextUtils.equals(HZTZS_STR, hztzs)) {
                token = SystemUtil.getSharedString("token");
                action = Api.HZTZS_ACTION;
            } else {
                action = Api.NORMAL_ACTION;
                token = "";
            }

            uploadSignPdf(pdfName, busiId, file, token, action);
        } else if (resultCode == 998) {
            if (data != null) {
                String msg = data.getStringExtra("msg");
                ToastUtil.getInstance().showMsg(msg);
            } else {
                ToastUtil.getInstance().showMsg("电子签名未成功请稍后重试");
            }
        }
    }

    /**
     * 上传签章
     */
    @SuppressLint("HandlerLeak")
    private void uploadSignPdf(String pdfName, String busiId, File file, String token, String action) {
        // Uploads the signed PDF with baseId as both user and cert, the stored coordinates and
        // pdfVersion. token and checkModel are sent only for hztzs, pdfFlag only when it is not
        // sqs, and pdfCode when set. On success the single-signer tags mark the bean signed and
        // set onePersonSignFlag; the full list reloads by the busiId the signing screen returned.
        final Dialog upLoadingDialog = LoadingUtils.createLoadingDialog(this, "上传材料中,请稍后...");
        String url = SystemUtil.getSharedString("serverUrl") + action;
        HashMap<String, String> map = new HashMap<>(9);
        map.put("userId", baseId);
        map.put("cerNo", baseId);
        map.put("busiId", busiId);
        map.put("nPageNo", pageIndex + "");   //签名页码
        map.put("x0", x0);
        map.put("y0", y0);
        map.put("x1", x1);
        map.put("y1", y1);
        if (TextUtils.equals(HZTZS_STR, tag)) {
            map.put("token", token);
            map.put("checkModel", signModel);
        }
        map.put("pdfVersion", pdfVersion);
        if (pdfFlag != null && !"sqs".equals(pdfFlag)) {
            map.put("pdfFlag", pdfFlag);
        }
        if (pdfCode != null) {
            map.put("pdfCode", pdfCode);
        }
        File fileSign = new File(file.getAbsolutePath() + "/" + pdfName);

        List<File> list = new ArrayList<>();
        list.add(fileSign);
        LogUtil.e("上传pdf的参数：: " + url + "，" + map.toString());
        AppUtils.getInstance().upLoadFile(this, url, list, map, "uploadfile", new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the server reply, 2 is progress only, and 3 is a failed upload;
                // only 1 and 3 close the upload dialog.
                switch (msg.what) {
                    case 1:
                        upLoadingDialog.cancel();
                        String value = msg.getData().getString("value");
                        LogUtil.e("上传文件的返回值：" + value);
                        try {
                            JSONObject obj = new JSONObject(value);
                            if (obj.optBoolean(SUCCESS_STR, false)) {
                                ToastUtil.getInstance().showMsg("云证书签名成功");
                                if (TextUtils.equals(tag, HZTZS_STR) || TextUtils.equals(tag, ZZFL_STR)) {   //进行的是核准通知书/资质分类处理业务
                                    SignListActivity.this.bean.setSigned("1");
                                    SignListActivity.this.list.clear();
                                    SignListActivity.this.list.add(SignListActivity.this.bean);
                                    adapter.notifyDataSetChanged();
                                    onePersonSignFlag = true;
                                } else {
                                    //该PDF不是核准通知书/资质分类处理
                                    dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                                    dialog.show();
                                    present.getSignList(busiId);
                                }
                            } else {
                                Toast.makeText(SignListActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("上传数据异常");
                        }
                        break;
                    case 2:
                        LogUtil.e("上传进度：" + msg.getData().getFloat("progress"));
                        break;
                    case 3:
                        upLoadingDialog.cancel();
                        value = msg.getData().getString("value");
                        ToastUtil.getInstance().showMsg("签章上传失败");
                        LogUtil.e("上传失败：" + value);
                        break;
                }
            }
        });
    }

    private void dealWithMobileHandWriteSignResult(int resultCode, Intent data) {
        // 899 shows a completion dialog whose callback restores the orientation and updates the
        // list the same way uploadSignPdf does. SIGN_SUCCESS (66) shows the dialog only; any other
        // code reports a mode 4 error and toasts.
        if (resultCode == 899) {// 手写签名成功
            MsgUtil.getInstance().showDialog(SignListActivity.this, "您已成功完成电子签名,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void exectEvent() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    ToastUtil.getInstance().showMsg("签名成功");
                    if (TextUtils.equals(tag, HZTZS_STR) || TextUtils.equals(tag, ZZFL_STR)) {//进行的是核准通知书/资质分类
                        SignListActivity.this.bean.setSigned("1");
                        SignListActivity.this.list.clear();
                        SignListActivity.this.list.add(SignListActivity.this.bean);
                        adapter.notifyDataSetChanged();
                        onePersonSignFlag = true;
                    } else {//该PDF不是核准通知书/资质分类
                        dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                        dialog.show();
                        present.getSignList(busiId);
                    }
                }
            });
        } else if (resultCode == SIGN_SUCCESS) { //正常签名成功
            MsgUtil.getInstance().showDialog(SignListActivity.this, "您已成功完成电子签名,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void exectEvent() {
                }
            });
        } else {
            CommonUtil.getInstance().addSignErrorInfo(busiId, "4", baseName, baseId, "手写签名失败");
            Toast.makeText(this, "电子签名未成功请稍后重试!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享链接
     */
    private void share(final String url, String params, final String msg) {
        // Reuses the current loading dialog if there is one. The parameters are encoded from UTF-8
        // bytes, stripped of whitespace and exchanged for a random code; the prefix, the url and
        // randomCode are then offered through a send chooser.
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new LoadingDialog(this, "加载中");
            dialog.show();
        }

        String ss = replaceBlank(EncodeUtil.desEncode(params.getBytes(StandardCharsets.UTF_8))); // 去除空格
        CommonUtil.getInstance().getRandomCode(GsConfig.AREA, ss, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                String content = msg + url + "?randomCode=" + result;
                LogUtil.e("分享的内容：" + content);

                closeDialog();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                Intent chooser = Intent.createChooser(intent, "签名转发");
                startActivity(chooser);
            }

            @Override
            public void fail(String message) {
                closeDialog();
                ToastUtil.getInstance().showMsg(message);
            }
        });
    }

    /**
     * 去除空白字符
     *
     * @param str 字符串
     * @return 字符串
     */
    private String replaceBlank(String str) {
        return BaseUtil.getInstance().replaceBlank(str);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onePersonSignFlag) {
                initResult();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initResult() {
        // Sets RESULT_OK with an empty intent and finishes; reached only when onePersonSignFlag is
        // set.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and cancels any loading dialog before the activity goes away.
        if (present != null) {
            present.destroy();
        }
        closeDialog();
        if (bjcaUtil != null) {
            bjcaUtil = null;
        }
        super.onDestroy();
    }

    /**
     * Notice whose two buttons both leave the page, returning RESULT_OK when a single signer has
     * already signed.
     */
    public void showNotify(String msg) {
        closeDialog();
        NotifyDialog notifyDialog = new NotifyDialog(this, true, msg);
        notifyDialog.show();
        notifyDialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                if (onePersonSignFlag) {
                    initResult();
                } else {
                    finish();
                }
            }

            @Override
            public void affirm() {
                if (onePersonSignFlag) {
                    initResult();
                } else {
                    finish();
                }
            }
        });

    }

    public void showMsg(String message) {
        closeDialog();
        ToastUtil.getInstance().showMsg(message);
    }

    /**
     * 北京CA：后台合成签名pdf数据
     */
    @SuppressLint("HandlerLeak")
    private void bicaMixPdf(int version) {
        // Sends the Bjca docuId, Base64-encoded as docId, with the coordinates and version to
        // bcpdf_bj to merge into the PDF. On success hztzs marks its single row signed and sets
        // onePersonSignFlag; every other tag, zzfl included, reloads the list by busiId.
        String url = AppUtils.getInstance().getUrl("bcpdf_bj");
        HashMap<String, String> map = new HashMap<>(10);
        map.put("busiId", busiId);   //业务ID
        map.put(HZTZS_STR, tag);
        map.put("cerNo", baseId);
        byte[] ff = data.getBytes(Charset.forName("utf-8"));
        String docId = Base64.encodeToString(ff, Base64.DEFAULT);
        map.put("docId", docId);
        map.put("signWay", signModel);
        map.put("x0", x0);
        map.put("x1", x1);
        map.put("y0", y0);
        map.put("y1", y1);
        map.put("nPageNo", pageIndex);
        map.put("pdfVersion", version + "");
        LogUtil.e("北京CA签名提交合成请求值：" + map.toString());
        dialog = new LoadingDialog(this, "签名信息提交中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                closeDialog();
                LogUtil.e("北京CA请求合成返回值：" + value);
                if (msg.what == 1) {
                    try {
                        JSONObject obj = new JSONObject(value);
                        if (obj.optBoolean(SUCCESS_STR, false)) {
                            ToastUtil.getInstance().showMsg("签名成功");
                            if (HZTZS_STR.equals(tag)) {
                                SignListActivity.this.bean.setSigned("1");
                                SignListActivity.this.list.clear();
                                SignListActivity.this.list.add(SignListActivity.this.bean);
                                adapter.notifyDataSetChanged();
                                if (HZTZS_STR.equals(tag)) {
                                    onePersonSignFlag = true;
                                }
                            } else {
                                //该PDF不是核准通知书
                                dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                                dialog.show();
                                present.getSignList(SignListActivity.this.busiId);
                            }
                        } else {
                            String errMsg = obj.optString("msg", "签名失败");
                            ToastUtil.getInstance().showMsg(errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("数据异常");
                    }
                } else {
                    ToastUtil.getInstance().showMsg("网络异常");
                }
            }
        });

    }

    /**
     * 获取key值
     *
     * @return key值
     */
    private String getKeyWord() {
        // Uses the row's keyword when set, and qmwz for hztzs and zzfl. Otherwise it joins the
        // first two characters of baseName, padded with underscores, to the last eight characters
        // of baseId left-padded with eight underscores. Example: baseName AB and baseId 123 give
        // AB_____123; a one-letter name X gives X_ followed by the same eight characters.
        String keyWord;
        if (bean != null && !TextUtils.isEmpty(bean.getKeyWord())) {
            keyWord = bean.getKeyWord();
        } else {
            if (TextUtils.equals(tag, ZZFL_STR) || TextUtils.equals(tag, HZTZS_STR)) { // 资质分类和核准通知书签名位置
                keyWord = "qmwz";
            } else {  // 配置的pdf模板的名字取法
                String name = "________";
                name += baseId;
                int len = name.length();

                String first = baseName + "__";
                keyWord = first.substring(0, 2) + name.substring(len - 8, len);
            }
        }
        return keyWord;
    }

    /**
     * 申请证书的回调
     *
     * @param type 1：信安CA  2：北京CA
     */
    @SuppressLint("HandlerLeak")
    private void applyCaCallback(String type) {
        // Reports to the app server that a certificate of the given type was applied for cerNo;
        // the reply is only logged, and downLoadPdf runs whatever it contains.
        dialog = new LoadingDialog(this, "申请成功，信息同步中");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> map = new HashMap<>(3);
        map.put("paperNumber", cerNo);
        map.put("applySign", "1");
        map.put("applyType", type);
        AppUtils.getInstance().doVolley(url, map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("申请CA成功后的回调：" + value);

                downLoadPdf();
            }
        });
    }

    /**
     * 设置结果码99并关闭页面
     */
    private void noRefreshPdf() {
        // Finishes the page with result code 99.
        setResult(99);
        finish();
    }
}
