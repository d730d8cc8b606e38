/*
 * Hosts the four bottom tabs, each a fragment inside R.id.frame, and routes the user into business
 * flows. Tab clicks go through onViewClicked to setSelectPage, which hides every created fragment
 * and then adds or shows the chosen one. The page index survives recreation through the saved
 * state. Business requests arrive as WebInfo events on the main thread, may first show a one-time
 * notice, and then open the web view or ask for login. onResume also consumes a shared "key"
 * string of &-separated pairs and sends it to PDF signing, real-name checking or signature
 * forwarding.
 */
package com.obrilio.zsgs.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.gyf.barlibrary.ImmersionBar;
import com.obrilio.zsgs.R;
import com.obrilio.zsgs.already.view.AlreadyFragment;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.WebInfo;
import com.obrilio.zsgs.business.view.BusinessFragment;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.law.view.LawFragment;
import com.fentador.qcdzhapp.main.present.MainPresent;
import com.fentador.qcdzhapp.pdfsign.view.SignForwardNoIndexActivity;
import com.fentador.qcdzhapp.user.view.UserFragment;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.ImageUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;
import com.obrilio.zsgs.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private static final int ZXING_REQUEST_CODED = 1;

    /**
     * Value of the tag pair in the shared string that selects the real-name authentication branch
     * in onResume.
     */
    private static final String AUTH = "realNameAuth";
    @BindView(R.id.rb_business)
    RadioButton rbBusiness;
    @BindView(R.id.rb_already)
    RadioButton rbAlready;
    @BindView(R.id.rb_law)
    RadioButton rbLaw;
    @BindView(R.id.rb_mine)
    RadioButton rbUser;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;

    private OptionsPickerView optionsPickerView;
    private FragmentManager manager;
    private BusinessFragment businessFragment;
    private AlreadyFragment alreadyFragment;
    private UserFragment userFragment;
    private LawFragment lawFragment;
    private MainPresent presenter;
    /**
     * Used both as the extra or preference key and as its expected value: a login is pending only
     * when the stored value equals "login" itself.
     */
    private String loginTag = "login";
    private String busiIdTag = "busiId";
    /**
     * Literal text treated like an absent value when deciding whether to forward pdfCode and
     * pdfFlag.
     */
    private String nullStr = "null";
    /**
     * Index of the visible tab: 1 to 3 select already, law and user, while 0 and any other value
     * fall to the business tab. It is saved in onSaveInstanceState and read back in initView.
     */
    private int currentPage = 0;

    /**
     * The fragment tags let initView find fragments the FragmentManager restored after recreation,
     * instead of adding second copies.
     */
    private String businessTag = "business";
    private String alreadyTag = "already";
    private String lawTag = "law";
    private String userTag = "user";
    /**
     * Id of the last clicked tab. It starts at 0, which matches no view id, so the first tab click
     * is always handled.
     */
    private int selectedViewId;

    @Override
    protected int setViewId() {
        return R.layout.activity_main_wh;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The area setup and config fetch run only when the starting intent carries this boolean
        // extra set to true; a missing extra counts as false.
        if (intent != null && intent.getBooleanExtra("lauch", false)) {
            initAreaCode();
        }
        ImmersionBar.with(this).keyboardEnable(true).init();
        presenter = new MainPresent(this);
        if (manager == null) {
            manager = getSupportFragmentManager();
        }
        // After recreation this restores the tab that was showing; on a first start currentPage
        // stays 0, the business tab.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
        }
        // Any of these may be null when nothing was restored; setSelectPage then creates only the
        // fragment it needs.
        businessFragment = (BusinessFragment) manager.findFragmentByTag(businessTag);
        alreadyFragment = (AlreadyFragment) manager.findFragmentByTag(alreadyTag);
        lawFragment = (LawFragment) manager.findFragmentByTag(lawTag);
        userFragment = (UserFragment) manager.findFragmentByTag(userTag);
        setSelectPage(currentPage);
        // Registration lets onMessageEvent receive WebInfo events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void initAreaCode() {
        LogUtil.e("当前areaCode：" + GsConfig.AREA);
        // The server URL is seeded from the area code only when none is stored, so a stored URL is
        // kept.
        String serverUrl = SystemUtil.getSharedString("serverUrl");
        if (TextUtils.isEmpty(serverUrl)) {
            String areaCode = GsConfig.AREA;
            String appserver = AppUtils.getInstance().getAppserver(areaCode);
            SystemUtil.setSharedString("serverUrl", appserver);
        }
        // On success the returned login type is stored, an update check runs when GsConfig.isApp
        // is set, and sign error messages are sent. On failure the message is only logged.
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer loginType) {
                SystemUtil.setSharedInt("loginType", loginType);
                if (GsConfig.isApp) {
                    presenter.checkUpLoad();
                }
                CommonUtil.getInstance().sendSignErrorMsg();
            }

            @Override
            public void fail(String msg) {
                LogUtil.e(msg);
            }
        });
    }

    @OnClick({R.id.rb_business, R.id.rb_already, R.id.rb_law, R.id.rb_mine})
    public void onViewClicked(View view) {
        // Clicking the tab that was last clicked does nothing, so no transaction is committed for
        // it.
        if (selectedViewId == view.getId())
            return;
        selectedViewId = view.getId();
        // Maps the clicked view to a page index; any id other than the first three, here rb_mine,
        // selects page 3.
        switch (selectedViewId) {
            case R.id.rb_business:
                setSelectPage(0);
                break;
            case R.id.rb_already:
                setSelectPage(1);
                break;
            case R.id.rb_law:
                setSelectPage(2);
                break;
            default:
                setSelectPage(3);
                break;
        }
    }

    private void setSelectPage(int page) {
        currentPage = page;
        // All hides, adds and the show go into one transaction, so only the chosen fragment is
        // visible once it commits.
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragments(transaction);
        switch (currentPage) {
            // default is listed first but still catches only values other than 1, 2 and 3, such as
            // the initial 0.
            default:
                // Checking the radio button keeps the tab bar in step when the page is chosen from
                // code, as on restore, rather than by a click.
                if (!rbBusiness.isChecked())
                    rbBusiness.setChecked(true);
                // The fragment is created on first selection and added with its tag; later
                // selections only show the existing instance.
                if (businessFragment == null) {
                    businessFragment = new BusinessFragment();
                    transaction.add(R.id.frame, businessFragment, businessTag);
                }
                transaction.show(businessFragment);
                break;
            case 1:
                if (!rbAlready.isChecked())
                    rbAlready.setChecked(true);
                if (alreadyFragment == null) {
                    alreadyFragment = new AlreadyFragment();
                    transaction.add(R.id.frame, alreadyFragment, alreadyTag);
                }
                transaction.show(alreadyFragment);
                break;
            case 2:
                if (!rbLaw.isChecked())
                    rbLaw.setChecked(true);
                if (lawFragment == null) {
                    lawFragment = new LawFragment();
                    transaction.add(R.id.frame, lawFragment, lawTag);
                }
                transaction.show(lawFragment);
                break;
            case 3:
                if (!rbUser.isChecked())
                    rbUser.setChecked(true);
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    transaction.add(R.id.frame, userFragment, userTag);
                }
                transaction.show(userFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * Null fragments are skipped because they have not been created or restored yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (businessFragment != null)
            transaction.hide(businessFragment);
        if (alreadyFragment != null)
            transaction.hide(alreadyFragment);
        if (lawFragment != null)
            transaction.hide(lawFragment);
        if (userFragment != null)
            transaction.hide(userFragment);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = getIntent();
        // A pending login is flagged by an intent extra whose value equals the key itself. The
        // extra is removed so that each flag is handled once.
        String str = intent.getStringExtra(loginTag);
        if (TextUtils.equals(loginTag, str)) {
            intent.removeExtra(loginTag);
            // performClick goes through onViewClicked to switch to the business tab, unless that
            // tab was the last one clicked.
            rbBusiness.performClick();
            rbBusiness.setSelected(true);
            String busiType = intent.getStringExtra("busiType");
            intent.removeExtra("busiType");
            // After the tab switch, continues the business the user asked for before logging in,
            // if one was recorded.
            if (!TextUtils.isEmpty(busiType))
                handingBusiness(busiType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("HandlerLeak")
    public void onMessageEvent(WebInfo event) {
        // The business type doubles as the preference key that records whether its notice was
        // already shown.
        String busiType = event.getBusiType();
        boolean update = SystemUtil.getSharedBoolean(busiType, false);
        if (!update) {
            // The flag is set before the notice appears, so the notice shows at most once per
            // business type even if the dialog is closed another way.
            SystemUtil.setSharedBoolean(busiType, true);
            showNotify(busiType);
        } else {
            handingBusiness(busiType);
        }
    }

    private void showNotify(String busiType) {// 显示对应业务的告示信息
        String msg = "";
        // Only these seven codes have a stored notice. Any other type leaves msg empty and goes
        // straight to handingBusiness.
        switch (busiType) {
            case "01":
                msg = SystemUtil.getSharedString("notifyMc");
                break;
            case "02":
                msg = SystemUtil.getSharedString("notifySl");
                break;
            case "03":
                msg = SystemUtil.getSharedString("notifyBg");
                break;
            case "04":
                msg = SystemUtil.getSharedString("notifyZx");
                break;
            case "08":
                msg = SystemUtil.getSharedString("notifyBm");
                break;
            case "23":
                msg = SystemUtil.getSharedString("notifyGtksky");
                break;
            case "11":
                msg = SystemUtil.getSharedString("notifyQsz");
                break;
        }
        if (TextUtils.isEmpty(msg)) {
            handingBusiness(busiType);
        } else {
            // Turns literal backslash-n sequences in the stored text into real line breaks.
            msg = msg.replace("\\n", "\n");
            int width = BaseUtil.getInstance().getScreenWidth(MainActivity.this);
            View view = View.inflate(MainActivity.this, R.layout.item_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            if (alertDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                // The dialog is sized from the screen width and applied after show(): a screen
                // 1080 px wide gives a dialog 810 wide and 1080 high.
                lp.width = width * 3 / 4;
                lp.height = width;
                alertDialog.getWindow().setAttributes(lp);
                ImageView ivTop = view.findViewById(R.id.iv_top);
                ImageUtil.showImage(MainActivity.this, lp.width, ivTop, R.drawable.dialog_top);
                ivTop.setScaleType(ImageView.ScaleType.FIT_START);
                TextView tvShow = view.findViewById(R.id.tv_show);
                tvShow.setText(msg);
                // Lets long notices scroll inside the text view.
                tvShow.setMovementMethod(ScrollingMovementMethod.getInstance());
                Button btnOk = view.findViewById(R.id.btn_ok);
                // Only confirming the notice continues into the business flow.
                btnOk.setOnClickListener(v -> {
                    alertDialog.cancel();
                    handingBusiness(busiType);
                });
            }
        }
    }

    public void handingBusiness(String busiType) {
        // Logged-in users open the business index page in WebViewActivity with the type as an
        // extra. Others get a toast and the login flow, which receives the type.
        boolean isLogin = SystemUtil.getSharedBoolean("isLogin", false);
        if (isLogin) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            // The URL is the stored server URL followed by the project name and the index path.
            String url = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + Constant.INDEX_URL;
            intent.putExtra("url", url);
            intent.putExtra("busiType", busiType);
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_LONG).show();
            CommonUtil.getInstance().login(MainActivity.this, busiType);
        }
    }

    @OnClick({R.id.ll_qr_code})
    public void onViewClicked() {
        presenter.readCode();
    }

    public void showMsg(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }


    @Override
    protected void onDestroy() {
        if (presenter != null)
            presenter.destroy();
        EventBus.getDefault().unregister(this);
        ImmersionBar.with(this).destroy();
        businessFragment = null;
        alreadyFragment = null;
        lawFragment = null;
        userFragment = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared "key" holds a forwarded query-like string such as
        // "busiId=7&busiType=01&areaCode=X&signCerNo=Y". When it is absent, the login resume logic
        // below runs instead.
        String shareMsg = SystemUtil.getSharedString("key");
        LogUtil.e("获取到转发参数：" + shareMsg);
        if (shareMsg != null) {
            // Each &-separated piece is split at its first '=', so "a=b=c" gives key a and value
            // "b=c". Pieces without '=' are skipped, and a repeated key keeps its last value.
            String[] msgs = shareMsg.split("&");
            Map<String, String> map = new HashMap<>(6);
            for (String msg : msgs) {
                int index = msg.indexOf("=");
                if (index > -1) {
                    map.put(msg.substring(0, index), msg.substring(index + 1, msg.length()));
                }
            }
            String tag = map.get("projectCode");
            // The key is cleared before any check, so bad data is reported once and not parsed
            // again on the next resume.
            SystemUtil.setSharedString("key", null);
            // No busiId means a PDF signing request. It needs signWay and sendMsgId before the
            // whole string is handed on.
            if (TextUtils.isEmpty(map.get(busiIdTag))) {
                //pdf对接的是此处
                String areaCode = map.get("areaCode");
                String signWay = map.get("signWay");
                String sendMsgId = map.get("sendMsgId");
                if (TextUtils.isEmpty(signWay)) {
                    ToastUtil.getInstance().showMsg("签名方式不可为空");
                    return;
                }
                if (TextUtils.isEmpty(sendMsgId)) {
                    ToastUtil.getInstance().showMsg("签名ID不可为空");
                    return;
                }
                pdfShareSign(shareMsg);
            } else {
                //非pdf的在此处处理,此处的sharemsg不用包含tag字段
                String tagWay = map.get("tag");
                String areaCode = map.get("areaCode");
                // A request for another area is rejected before either branch runs.
                if (!AppUtils.getInstance().isLocalAreaCode(areaCode)) {
                    ToastUtil.getInstance().showMsg(getResources().getString(R.string.other_area_msg));
                    return;
                }
                if (TextUtils.equals(AUTH, tagWay)) {
                    String signName = map.get("signName");
                    String signCerNo = map.get("signCerNo");
                    String phone = map.get("phone");
                    if (TextUtils.isEmpty(signName)) {
                        ToastUtil.getInstance().showMsg("认证姓名不可为空");
                        return;
                    }
                    // The ID number must pass the ID card format check; phone may be missing.
                    if (!BaseUtil.getInstance().isIdCard(signCerNo)) {
                        ToastUtil.getInstance().showMsg("认证证件号格式不正确");
                        return;
                    }

                    // 299 is the request code that onActivityResult checks for the certification
                    // result.
                    CommonUtil.getInstance().startToRealCertifyCheck(MainActivity.this, signCerNo, signName, phone, areaCode, "", 299);
                } else {
                    String busiId = map.get(busiIdTag);
                    String busiType = map.get("busiType");
                    String signCerNo = map.get("signCerNo");
                    String pdfCode = map.get("pdfCode");
                    String pdfFlag = map.get("pdfFlag");
                    LogUtil.e("处理全程电子化转发");
                    // busiId, busiType, areaCode and signCerNo are required; tag, pdfCode and
                    // pdfFlag may be null.
                    if (busiId == null || busiType == null || areaCode == null || signCerNo == null) {
                        ToastUtil.getInstance().showMsg("签名转发数据丢失");
                        return;
                    }
                    dealShareSign(busiId, busiType, areaCode, signCerNo, tagWay, pdfCode, pdfFlag);
                }
            }
        } else {
            // Without shared data, this validates the token and resumes a login flagged in
            // preferences, mirroring the intent-based check in onRestart.
            CommonUtil.getInstance().checkToken(MainActivity.this);
            String loginStr = SystemUtil.getSharedString(loginTag);
            String busiType = SystemUtil.getSharedString("busiType");
            if (TextUtils.equals(loginTag, loginStr)) {
                rbBusiness.performClick();
                rbBusiness.setSelected(true);
                // Both preference flags are cleared so the jump happens only once.
                SystemUtil.setSharedString(loginTag, null);
                if (!TextUtils.isEmpty(busiType)) {
                    handingBusiness(busiType);
                    SystemUtil.setSharedString("busiType", null);
                }
            }
        }

    }

    private void pdfShareSign(String shareMsg) {
        // Every occurrence of "areaCode" in the string is renamed, including any inside values,
        // and a native PDF marker is appended: "areaCode=X&signWay=1" becomes
        // "AreaCodePT=X&signWay=1&pdfSign=native".
        shareMsg = shareMsg.replace("areaCode", "AreaCodePT") + "&pdfSign=native";
        Intent intent = new Intent(this, UpLoadWebView.class);
        intent.putExtra("content", shareMsg);
        startActivity(intent);
    }


    private void dealShareSign(String busiId, String busiType, String areaCode, String signCerNo, String tag, String pdfCode, String pdfFlag) {
        // For the app's own area the forward page opens at once. For another area, that area's
        // config is loaded first behind a loading dialog, and the page opens only on success.
        if (TextUtils.equals(GsConfig.AREA, areaCode)) {
            Intent intent = new Intent(this, SignForwardNoIndexActivity.class);
            intent.putExtra("busiId", busiId);
            intent.putExtra("busiType", busiType);
            intent.putExtra("cerNo", signCerNo);
            intent.putExtra("tag", tag);
            intent.putExtra("areaCode", areaCode);
            // pdfCode and pdfFlag are forwarded only when they are non-empty and not the literal
            // text "null".
            if (pdfCode != null && !TextUtils.isEmpty(pdfCode) && !nullStr.equals(pdfCode)) {
                intent.putExtra("pdfCode", pdfCode);
            }
            if (pdfFlag != null && !TextUtils.isEmpty(pdfFlag) && !nullStr.equals(pdfFlag)) {
                intent.putExtra("pdfFlag", pdfFlag);
            }
            startActivity(intent);
        } else {
            LoadingDialog loadingDialog = new LoadingDialog(MainActivity.this, "配置获取中");
            loadingDialog.show();
            // Both callbacks close the loading dialog; failure shows the message and opens
            // nothing.
            CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer data) {
                    loadingDialog.cancel();
                    Intent intent = new Intent(MainActivity.this, SignForwardNoIndexActivity.class);
                    intent.putExtra("busiId", busiId);
                    intent.putExtra("busiType", busiType);
                    intent.putExtra("cerNo", signCerNo);
                    intent.putExtra("tag", tag);
                    intent.putExtra("areaCode", areaCode);
                    if (pdfCode != null && !TextUtils.isEmpty(pdfCode) && !nullStr.equals(pdfCode)) {
                        intent.putExtra("pdfCode", pdfCode);
                    }
                    if (pdfFlag != null && !TextUtils.isEmpty(pdfFlag) && !nullStr.equals(pdfFlag)) {
                        intent.putExtra("pdfFlag", pdfFlag);
                    }
                    startActivity(intent);
                }

                @Override
                public void fail(String msg) {
                    loadingDialog.cancel();
                    ToastUtil.getInstance().showMsg("获取配置信息失败，" + msg);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10086 with RESULT_OK triggers SystemUtil.install().
        if (resultCode == RESULT_OK && requestCode == 10086) {
            SystemUtil.install();
        }
        // Result of the certification started with request code 299. Codes 99 and 199 show fixed
        // messages; any other code shows the returned msg extra, or a default failure text when
        // there is none.
        if (requestCode == 299) {
            if (resultCode == 99) {
                ToastUtil.getInstance().showMsg("认证取消");
            } else if (resultCode == 199) {
                ToastUtil.getInstance().showMsg("实名认证成功");
            } else {
                String msg = null;
                if (data != null) {
                    msg = data.getStringExtra("msg");
                }
                ToastUtil.getInstance().showMsg(msg == null ? "认证失败" : msg);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the tab index that initView restores.
        outState.putInt("currentPage", currentPage);
        super.onSaveInstanceState(outState);
    }
}
