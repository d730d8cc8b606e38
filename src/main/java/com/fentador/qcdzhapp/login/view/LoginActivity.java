/*
 * Runs the password sign-in screen, where settings flags decide whether registration, Alipay and
 * SAIC login are shown, and whether an SMS or a picture verification code is used. A password
 * login sends the fields through LoginModel.login, then hands the returned name to
 * LoginModel.getToken before the user is marked logged in. The Alipay path gets an auth code from
 * LoginUtil and posts it to the server. The reply leads to an account choice, to phone
 * registration, or straight to the same token step. All these steps share one LoadingDialog field,
 * and closeDialog hides whichever dialog is current.
 */
package com.fentador.qcdzhapp.login.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.toolbox.ImageRequest;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.fentador.qcdzhapp.bean.UserBeans;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.login.util.LoginUtil;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.regist.view.RegisterPhoneActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.SoftKeyBoardListener;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.regist.view.RegisterActivity;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.weigt.NotifyDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户名 + 密码登录，另需验证码：配置 login_code_model 为 "2" 时用短信验证码（发到账号绑定的手机），
 * 其他值用图片验证码。也可支付宝登录、总局登录、忘记密码、注册。
 */
public class LoginActivity extends BaseActivity {

    /**
     * login_code_model 为此值时用短信验证码
     */
    private static final String CODE_MODEL_SMS = "2";

    /**
     * Length of the random request code created for each picture code; the server gets the same
     * string in the image URL and again as picCode at login.
     */
    private static final int PIC_CODE_LENGTH = 16;

    /**
     * Request code for RegisterPhoneActivity, checked in onActivityResult.
     */
    private static final int REGISTER_REQUEST = 0;

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_ver)
    EditText etVer;
    /**
     * Custom send button whose startCountDown runs after a code is sent; it is one of the two
     * children the switcher can show.
     */
    @BindView(R.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R.id.ll_thirdLogin)
    LinearLayout llThirdLogin;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.card_view)
    CardView cardView;
    @BindView(R.id.ll_register)
    LinearLayout llRegister;
    /**
     * Holds both btnMsg and ivCode, so only the control for the active code mode is visible.
     */
    @BindView(R.id.switcher_view)
    ViewSwitcher switcher;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.tv_alipay)
    TextView tvAliPay;
    @BindView(R.id.tv_zongju)
    TextView tvZongJu;
    @BindView(R.id.btn_forget_password)
    Button btnChangePassword;

    /**
     * One dialog shared by every network step; each step replaces it with a new one, so
     * closeDialog only ever hides the latest.
     */
    private LoadingDialog dialog;

    /**
     * Optional extra passed on to SaicLoginActivity; when it is non-null, a successful login also
     * opens MainActivity.
     */
    private String web;

    /**
     * Optional extra stored in shared settings after login, and passed on to SaicLoginActivity.
     */
    private String busiType;

    /**
     * Set once in initView; it picks the login field names and whether a failed login loads a new
     * picture.
     */
    private boolean smsCode;

    /**
     * 当前图片验证码的请求码，登录时一起提交
     */
    private String picCode;

    /**
     * 卡片底部到屏幕底部的距离，软键盘弹出时据此滚动
     */
    private int bottomy = 0;

    /**
     * Layout inflated by BaseActivity for this screen.
     */
    @Override
    protected int setViewId() {
        return R.layout.activity_login_password;
    }

    /**
     * Reads the extras and settings flags, sets up the code mode, and installs the keyboard scroll
     * logic.
     */
    @Override
    protected void initView() {
        Intent it = getIntent();
        web = it.getStringExtra("web");
        busiType = it.getStringExtra("busiType");

        // With no stored value the register row stays visible; the third-party flags default to
        // hidden.
        llRegister.setVisibility(SystemUtil.getSharedBoolean("register_enable", true) ? View.VISIBLE : View.GONE);
        boolean aliLogin = SystemUtil.getSharedBoolean("zfbLogin", false);
        boolean saicLogin = SystemUtil.getSharedBoolean("zongju_login", false);
        // The third-party row is shown if either login type is on; each entry inside it then
        // follows its own flag.
        llThirdLogin.setVisibility(aliLogin || saicLogin ? View.VISIBLE : View.GONE);
        tvAliPay.setVisibility(aliLogin ? View.VISIBLE : View.GONE);
        tvZongJu.setVisibility(saicLogin ? View.VISIBLE : View.GONE);

        // TextUtils.equals accepts null, so an unset login_code_model gives picture mode.
        smsCode = TextUtils.equals(CODE_MODEL_SMS, SystemUtil.getSharedString("login_code_model"));
        // indexOfChild finds the chosen control among the switcher's children, so the switcher
        // shows that control.
        switcher.setDisplayedChild(switcher.indexOfChild(smsCode ? btnMsg : ivCode));
        etVer.setHint(smsCode ? "请输入短信验证码" : "请输入图片验证码");
        if (!smsCode) {
            // In picture mode the first image loads at once, so picCode is set before the user can
            // submit.
            refreshImageCode();
        }

        // Runs on every layout pass, so bottomy stays right after the layout moves. Example:
        // window height 1920, card top at 1200 and card height 500 give bottomy 1920 - 1700 = 220.
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] q = new int[2];
                cardView.getLocationInWindow(q);
                int realHeight = BaseUtil.getInstance().getScreenHeight(LoginActivity.this);
                bottomy = realHeight - (q[1] + cardView.getHeight());
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // 只滚动键盘盖住卡片的部分
                if (height > bottomy) {
                    // With bottomy 220 and an 800-pixel keyboard, the page scrolls up by 580, just
                    // enough to lift the card bottom above the keyboard.
                    scrollView.scrollBy(0, height - bottomy);
                }
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

    /**
     * One handler for all bound clicks, dispatched by view id.
     */
    @OnClick({R.id.btn_msg, R.id.iv_code, R.id.tv_alipay, R.id.tv_zongju, R.id.btn_forget_password, R.id.btn_login, R.id.btn_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_msg:
                sendMsg();
                break;
            case R.id.iv_code:
                refreshImageCode();
                break;
            case R.id.tv_alipay:
                aliPayLogin();
                break;
            case R.id.tv_zongju:
                // The extras are copied only when present, and this screen finishes, so Back from
                // the SAIC screen does not return here.
                Intent saic = new Intent(this, SaicLoginActivity.class);
                if (web != null) {
                    saic.putExtra("web", web);
                }
                if (busiType != null) {
                    saic.putExtra("busiType", busiType);
                }
                startActivity(saic);
                finish();
                break;
            case R.id.btn_forget_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                // A non-empty forbid_register text blocks registration and is shown in a notice
                // instead.
                String forbid = SystemUtil.getSharedString("forbid_register");
                if (TextUtils.isEmpty(forbid)) {
                    startActivity(new Intent(this, RegisterActivity.class));
                } else {
                    showNotify(forbid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 换一张图片验证码：新的请求码拼在 CREATE_IMAGE_CODE 后面
     */
    private void refreshImageCode() {
        // A new random code per refresh; the field keeps the latest code, and the local copy lets
        // each response know whether it is still current.
        picCode = BaseUtil.getInstance().getRandomString(PIC_CODE_LENGTH);
        final String code = picCode;
        // The request code is added to the end of the image URL, so the server ties the image it
        // returns to this code.
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.CREATE_IMAGE_CODE + code;
        // When the user taps again before the first image arrives, the older response fails this
        // check and is dropped. Width and height 0 let Volley keep the full image size, and
        // RGB_565 decodes it with two bytes per pixel.
        ImageRequest request = new ImageRequest(url, bitmap -> {
            // 只显示最新一次请求的图片
            if (TextUtils.equals(code, picCode)) {
                ivCode.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, error -> {
            if (TextUtils.equals(code, picCode)) {
                ivCode.setImageDrawable(null);
                ToastUtil.getInstance().showMsg("验证码获取失败，点击图片重试");
            }
        });
        // Caching is turned off so each image is fetched fresh; the request is tagged with this
        // activity.
        request.setShouldCache(false);
        request.setTag(this);
        QcdzhApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 校验用户名密码后，向账号绑定的手机发送登录验证码
     */
    private void sendMsg() {
        // Both the name and the password are needed, because the server sends the code to the
        // phone bound to that account.
        String username = etName.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtil.getInstance().showMsg("请先输入用户名和密码");
            return;
        }
        dialog = new LoadingDialog(this, "发送中...");
        dialog.show();
        CommonUtil.getInstance().sendMessageUsername(username, password, 0, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog();
                // The countdown starts only once the send has succeeded, so a failed send leaves
                // the button usable.
                btnMsg.startCountDown();
                ToastUtil.getInstance().showMsg(s);
            }

            @Override
            public void fail(String errorInfo) {
                closeDialog();
                ToastUtil.getInstance().showMsg(errorInfo);
            }
        });
    }

    /**
     * 登录（yhdl），成功后获取登录信息（hqtoken）
     */
    private void login() {
        // Checks username, password and code in that order and reports only the first empty one.
        // The password is not trimmed, so leading or trailing spaces are kept.
        String username = etName.getText().toString().trim();
        String password = etPassword.getText().toString();
        String code = etVer.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.getInstance().showMsg("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.getInstance().showMsg("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showMsg("请输入验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<>(4);
        params.put("username", username);
        params.put("password", password);
        // SMS mode sends only phoneCode. Picture mode sends the image request code with the typed
        // text, so the server can match the text to the image it made.
        if (smsCode) {
            params.put("phoneCode", code);
        } else {
            params.put("picCode", picCode);
            params.put("imgCode", code);
        }
        dialog = new LoadingDialog(this, "登录中...");
        dialog.show();
        // On success the dialog stays open; tokenLogin sees it showing and reuses it, so one
        // dialog covers both requests.
        LoginModel.login(params, new MessageCallback<String, String>() {
            @Override
            public void success(String name) {
                tokenLogin(name);
            }

            @Override
            public void fail(String errorInfo) {
                closeDialog();
                ToastUtil.getInstance().showMsg(errorInfo);
                // 图片验证码只能用一次，失败后换一张
                if (!smsCode) {
                    etVer.setText("");
                    refreshImageCode();
                }
            }
        });
    }

    /**
     * 获取并保存登录信息
     */
    private void tokenLogin(String userName) {
        // Called from login with its dialog still open, and from chooseUser after the Alipay
        // handler has closed its dialog, so a new dialog is made only when none is showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadingDialog(this, "登录中...");
            dialog.show();
        }
        LoginModel.getToken(userName, new MessageCallback<String, String>() {
            @Override
            public void success(String token) {
                closeDialog();
                loginSuccess();
            }

            @Override
            public void fail(String errorInfo) {
                closeDialog();
                ToastUtil.getInstance().showMsg(errorInfo);
            }
        });
    }

    private void loginSuccess() {
        ToastUtil.getInstance().showMsg("登录成功");
        // These settings flags mark the session as logged in.
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("login", "login");
        if (!TextUtils.isEmpty(busiType)) {
            SystemUtil.setSharedString("busiType", busiType);
        }
        // The busiType extra is saved only when non-empty. MainActivity is opened only when a web
        // extra came in; otherwise finish simply returns to the screen that started this one.
        if (web != null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * 支付宝登录：授权后用授权码登录（zfbdl）
     */
    private void aliPayLogin() {
        // First step: the dialog covers the authorisation only and is closed before the server
        // login opens its own.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        LoginUtil.getInstance().aliPayAuth(this, new MessageCallback<String, String>() {
            @Override
            public void success(String authCode) {
                closeDialog();
                aliPayLogin(authCode);
            }

            @Override
            public void fail(String errorInfo) {
                closeDialog();
                ToastUtil.getInstance().showMsg(errorInfo);
            }
        });
    }

    /**
     * Second step: posts the auth code, and is reused by onActivityResult after phone registration
     * succeeds.
     */
    private void aliPayLogin(final String authCode) {
        dialog = new LoadingDialog(this, "登录中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl(Api.ALIPAY_LOGIN);
        HashMap<String, String> params = new HashMap<>(1);
        params.put("auth_code", authCode);
        // The handler treats msg.what 1 as a received reply; any other value is reported as a
        // network error without parsing.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            closeDialog();
            String value = msg.getData().getString("value");
            LogUtil.e("支付宝登录返回值：" + value);
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg("网络异常");
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                String entUser = object.optString("entUser");
                // A missing success flag counts as failure. A message containing "请选择" means
                // several accounts, and entUser then holds their list.
                if (!object.optBoolean("success", false)) {
                    String error = object.optString("msg", "获取授权信息失败");
                    // 多个账号时 entUser 是 {"entuserList":[...]}
                    if (error.contains("请选择")) {
                        UserBeans users = new Gson().fromJson(entUser, UserBeans.class);
                        chooseUser(users == null ? null : users.getEntuserList());
                    } else {
                        ToastUtil.getInstance().showMsg(error);
                    }
                } else if (object.has("cerno") && object.has("name")) {
                    // 支付宝账号未注册：补充手机号完成注册
                    register(authCode, object.optString("cerno"), object.optString("name"));
                } else {
                    // A plain success carries one account in entUser; it goes through chooseUser,
                    // which logs it in directly.
                    UserBeans.EntuserListBean user = new Gson().fromJson(entUser, UserBeans.EntuserListBean.class);
                    List<UserBeans.EntuserListBean> list = new ArrayList<>();
                    if (user != null) {
                        list.add(user);
                    }
                    chooseUser(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("数据异常");
            }
            return true;
        }));
    }

    /**
     * Keeps only entries with a username. With none it reports failure, with one it logs in
     * directly, and with several it asks the user to pick through LoginUtil.
     */
    private void chooseUser(List<UserBeans.EntuserListBean> users) {
        List<String> names = new ArrayList<>();
        if (users != null) {
            for (UserBeans.EntuserListBean bean : users) {
                if (bean != null && !TextUtils.isEmpty(bean.getUsername())) {
                    names.add(bean.getUsername());
                }
            }
        }
        if (names.isEmpty()) {
            ToastUtil.getInstance().showMsg("获取用户失败");
        } else if (names.size() == 1) {
            tokenLogin(names.get(0));
        } else {
            LoginUtil.getInstance().selectUser(this, names, new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    tokenLogin(s);
                }

                @Override
                public void fail(String errorInfo) {
                    ToastUtil.getInstance().showMsg(errorInfo);
                }
            });
        }
    }

    /**
     * All three values must be non-empty before registration is offered.
     */
    private void register(final String authCode, final String cerno, final String name) {
        if (TextUtils.isEmpty(cerno) || TextUtils.isEmpty(name) || TextUtils.isEmpty(authCode)) {
            ToastUtil.getInstance().showMsg("身份信息丢失，请稍后再试");
            return;
        }
        // The dialog has only a confirm button and ignores outside touches, so the usual way
        // forward is the registration screen.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您还没有注册过本系统，马上补充信息，完成注册")
                .setPositiveButton("确定", (d, which) -> {
                    d.cancel();
                    Intent intent = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
                    intent.putExtra("cerno", cerno);
                    intent.putExtra("name", name);
                    intent.putExtra("authcode", authCode);
                    startActivityForResult(intent, REGISTER_REQUEST);
                })
                .create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and results without data, which includes a plain cancel with
        // no Intent.
        if (requestCode != REGISTER_REQUEST || data == null) {
            return;
        }
        // After registration the returned auth code is used to log in again through the Alipay
        // login step.
        if (resultCode == RegisterPhoneActivity.RESULT_REGISTERED) {
            String authCode = data.getStringExtra("authCode");
            if (!TextUtils.isEmpty(authCode)) {
                aliPayLogin(authCode);
            }
        } else if (resultCode == RegisterPhoneActivity.RESULT_FAILED) {
            String msg = data.getStringExtra("msg");
            ToastUtil.getInstance().showMsg(TextUtils.isEmpty(msg) ? "注册未完成" : msg);
        }
    }

    /**
     * The confirm button opens forbid_register_url with ACTION_VIEW, but only when that setting is
     * non-empty.
     */
    private void showNotify(String msg) {
        NotifyDialog notifyDialog = new NotifyDialog(this, true, msg);
        notifyDialog.show();
        notifyDialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void affirm() {
                String url = SystemUtil.getSharedString("forbid_register_url");
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Safe to call when no dialog exists or it is already hidden.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Hides any open dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }
}
