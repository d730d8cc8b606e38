/*
 * Signs a user in either with an SMS code sent to a phone number or ID number, or through Alipay
 * authorization, and then closes itself. On the SMS path, sendMsg must succeed before login is
 * allowed. Its reply can also set username, which changes the account and type that login sends.
 * On the Alipay path, aliPayLogin fetches order info and runs AuthTask on a worker thread, which
 * hands the result to mHandler. From there login(String) exchanges the code and either starts
 * registration, which returns through onActivityResult, or picks an account for userLogin.
 * userLogin stores the session in shared preferences. Every request reuses the single dialog field
 * for its loading indicator.
 */
package com.fentador.qcdzhapp.login.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.obrilio.zsgs.bean.UserBean;
import com.fentador.qcdzhapp.bean.UserBeans;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.dao.LoginModelHeNan;
import com.fentador.qcdzhapp.login.util.AuthResult;
import com.fentador.qcdzhapp.login.util.LoginUtil;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.obrilio.zsgs.regist.view.RegisterActivity;
import com.fentador.qcdzhapp.regist.view.RegisterNoCertActivity;
import com.fentador.qcdzhapp.regist.view.RegisterPhoneActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SoftKeyBoardListener;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;
import com.fentador.qcdzhapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNoUsernameActivity extends BaseActivity {

    /**
     * Intent extra key. When its value equals USERNAME_STR, initView enables the tv_change link to
     * account login.
     */
    private static final String FLAG_STR = "flag";

    private static final String USERNAME_STR = "username";

    /**
     * Text looked for inside the msg of a sendMsg reply, to tell a success notice apart from any
     * other message.
     */
    private static final String SEND_MSG_SUCCESS = "发送成功";

    @BindView(R.id.et_name)
    EditText etName;

    @BindView(R.id.et_ver)
    EditText etVer;

    @BindView(R.id.btn_msg)
    CustomButton btnMsg;

    @BindView(R.id.card_view)
    CardView cardView;

    @BindView(R.id.scrollview)
    ScrollView scrollView;

    @BindView(R.id.ll_register)
    LinearLayout llRegister;

    @BindView(R.id.ll_third_login)
    LinearLayout llThirdLogin;

    @BindView(R.id.tv_alipay)
    TextView tvAliPay;

    @BindView(R.id.tv_zongju)
    TextView tvZongJu;

    @BindView(R.id.tv_change)
    TextView tvChange;

    /**
     * Set by sendMsg when the reply has a phone plus a message that is not the success text. While
     * it is non-null, login sends it with type "2" in place of the typed account with type "1".
     * Each new send clears it.
     */
    private String username;

    /**
     * Taken from the "web" extra. loginSuccess opens MainActivity only when it is non-null.
     */
    private String web;

    /**
     * Taken from the "busiType" extra and written to shared preferences on a successful login when
     * non-empty.
     */
    private String busiType;

    /**
     * Pixel gap between the card's bottom edge and the screen bottom. It is recomputed on each
     * layout pass and read when the keyboard appears.
     */
    private int bottomy = 0;

    /**
     * One loading dialog shared by every request. Each request replaces it, and each callback
     * cancels whatever it holds when the reply arrives.
     */
    private LoadingDialog dialog;

    /**
     * Gates the login button. Only a successful sendMsg reply sets it to true, and a later failed
     * send leaves it true.
     */
    private boolean sendMsgSuccess = false;

    /**
     * Compared with AuthResult.getResultStatus() in mHandler.
     */
    private static final String REQUEST_SUCCESS_CODE = "9000";

    /**
     * Compared with AuthResult.getResultCode() in mHandler. Both codes must match before the auth
     * code is used.
     */
    private static final String AUTH_SUCESS_CODE = "200";

    /**
     * Filled from the login(String) reply when it names both cerno and name. Read by register and
     * handed on to RegisterPhoneActivity.
     */
    private String cerno;

    private String name;

    @Override
    protected int setViewId() {
        return R.layout.activity_login_henan;
    }

    @Override
    protected void initView() {
        Intent it = getIntent();
        // Unless the flag extra is "username", the link shows grey, disabled text, so there is no
        // way to switch to account login from here.
        if (USERNAME_STR.equals(it.getStringExtra(FLAG_STR))) {
            tvChange.setText("账号登录");
            tvChange.setTextColor(Color.parseColor("#3A80DE"));
            tvChange.setEnabled(true);
        } else {
            tvChange.setText("没有账号?");
            tvChange.setTextColor(Color.GRAY);
            tvChange.setEnabled(false);
        }
        web = it.getStringExtra("web");
        busiType = it.getStringExtra("busiType");
        // The register row shows when the flag has never been stored, because the default is true.
        if (SystemUtil.getSharedBoolean("register_enable", true)) {
            llRegister.setVisibility(View.VISIBLE);
        } else {
            llRegister.setVisibility(View.GONE);
        }
        //第三方登录
        if (SystemUtil.getSharedBoolean("zfbLogin", false) || SystemUtil.getSharedBoolean("zongju_login", false)) {
            // The row appears when either third-party flag is set. Each entry is then shown or
            // hidden by its own flag, and both flags default to false.
            llThirdLogin.setVisibility(View.VISIBLE);
            if (SystemUtil.getSharedBoolean("zfbLogin", false)) {
                tvAliPay.setVisibility(View.VISIBLE);
            } else {
                tvAliPay.setVisibility(View.GONE);
            }
            if (SystemUtil.getSharedBoolean("zongju_login", false)) {
                tvZongJu.setVisibility(View.VISIBLE);
            } else {
                tvZongJu.setVisibility(View.GONE);
            }
        } else {
            llThirdLogin.setVisibility(View.GONE);
        }
        // The listener is never removed, so bottomy follows the card after every layout. For
        // example, a screen height of 1920 with the card top at 1000 and a height of 500 gives
        // 1920 - 1500 = 420.
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] q = new int[2];
                cardView.getLocationInWindow(q);
                // q[1] is the card's top y in window coordinates, from getLocationInWindow.
                int realHeight = BaseUtil.getInstance().getScreenHeight(LoginNoUsernameActivity.this);
                bottomy = realHeight - (q[1] + cardView.getHeight());
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Only the part of the keyboard that covers the card is scrolled. With a keyboard
                // 700 tall and a gap of 420, the view scrolls by 280. If the keyboard is shorter
                // than the gap, the view is left in place.
                if (height > bottomy) {
                    scrollView.scrollBy(0, height - bottomy);
                }
            }

            // Nothing is undone on hide, so the scroll offset added on show stays after the
            // keyboard closes.
            @Override
            public void keyBoardHide(int height) {

            }
        });

        // The ImmersionBar set up here is released in onDestroy.
        ImmersionBar.with(this).keyboardEnable(true).init();
    }

    @OnClick({R.id.btn_msg, R.id.btn_login, R.id.btn_register, R.id.tv_change, R.id.tv_alipay, R.id.tv_zongju})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_msg:
                // Trimmed before the phone and ID-card checks in sendMsg.
                String account = etName.getText().toString().trim();
                sendMsg(account);
                break;
            case R.id.btn_login:
                // Login is refused until a code has been sent successfully at least once.
                if (sendMsgSuccess) {
                    login();
                } else {
                    ToastUtil.getInstance().showMsg("请先获取验证码");
                }
                break;
            case R.id.btn_register:
                // A non-empty forbid_register string blocks registration and shows that text in a
                // notify dialog. Otherwise register_discern, which defaults to true, picks
                // RegisterActivity over RegisterNoCertActivity.
                if (TextUtils.isEmpty(SystemUtil.getSharedString("forbid_register"))) {
                    if (SystemUtil.getSharedBoolean("register_discern", true)) {
                        startActivity(new Intent(this, RegisterActivity.class));
                    } else {
                        startActivity(new Intent(this, RegisterNoCertActivity.class));
                    }
                } else {
                    showNotify(SystemUtil.getSharedString("forbid_register"));
                }
                break;
            case R.id.tv_alipay://支付宝登录
                aliPayLogin();
                break;
            case R.id.tv_change://账号登录
                // Forwards all of this activity's extras, so flag, web and busiType reach
                // LoginActivity. Then this screen closes.
                startActivity(new Intent(this, LoginActivity.class).putExtras(getIntent()));
                finish();
                break;
            case R.id.tv_zongju://总局登录
                // Opens SaicLoginActivity with no extras and closes this screen.
                startActivity(new Intent(this, SaicLoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Type "1" sends the account as typed. Type "2" sends the account name that the sendMsg
        // reply supplied.
        String name, type;
        if (username == null) {
            name = etName.getText().toString();
            type = "1";
        } else {
            name = username;
            type = "2";
        }
        String ver = etVer.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(ver)) {
            ToastUtil.getInstance().showMsg("请填写完整信息");
            return;
        }
        dialog = new LoadingDialog(this, "登录中...");
        dialog.show();
        // The success value is ignored. Any success leads straight to loginSuccess, and a failure
        // shows the error text.
        LoginModelHeNan.login(type, name, ver, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                loginSuccess();
            }

            @Override
            public void fail(String errorInfo) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                ToastUtil.getInstance().showMsg(errorInfo);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendMsg(String account) {
        // The account must pass either the phone check or the ID-card check before anything is
        // sent.
        if (!BaseUtil.getInstance().isPhone(account) && !BaseUtil.getInstance().isIdCard(account)) {
            ToastUtil.getInstance().showMsg("请输入正确格式的手机号或者证件号");
        } else {
            // Cleared first, so a name from an earlier reply cannot be used with the new code.
            username = null;
            dialog = new LoadingDialog(this, "发送中...");
            dialog.show();
            LoginModelHeNan.sendMsg(this, "1", account, new MessageCallback<BaseInfo, String>() {
                @Override
                public void success(BaseInfo msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    String accountOne = msg.getMsg();
                    String phone = msg.getPhone();
                    // When the reply carries a message other than the success text and no phone
                    // number, that message is shown to the user.
                    if (!TextUtils.isEmpty(accountOne) && !accountOne.contains(SEND_MSG_SUCCESS) && TextUtils.isEmpty(phone)) {
                        ToastUtil.getInstance().showMsg(accountOne);
                    }
                    // With a phone in the reply, the countdown starts and the toast shows
                    // phone.substring(7), the text from the eighth character on. For "13800005678"
                    // that is "5678".
                    if (!TextUtils.isEmpty(phone)) {
                        btnMsg.startCountDown();
                        ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                        // A message that is not the success text is kept as the account name,
                        // which switches login to type "2".
                        if (!TextUtils.isEmpty(accountOne) && !accountOne.contains(SEND_MSG_SUCCESS)) {
                            username = accountOne;
                        }
                        sendMsgSuccess = true;
                    } else if (accountOne.contains(SEND_MSG_SUCCESS)) {
                        btnMsg.startCountDown();
                        ToastUtil.getInstance().showMsg("短信发送成功");
                        sendMsgSuccess = true;
                    }
                }

                @Override
                public void fail(String errorInfo) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    ToastUtil.getInstance().showMsg(errorInfo);
                }
            });
        }
    }

    /**
     * On confirm, opens forbid_register_url with ACTION_VIEW when that string is non-empty. Cancel
     * does nothing.
     */
    private void showNotify(String msg) {
        NotifyDialog dialog1 = new NotifyDialog(this, true, msg);
        dialog1.show();
        dialog1.setLister(new NotifyDialog.OnLister() {
            @Override
            public void affirm() {
                String url = SystemUtil.getSharedString("forbid_register_url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 登录成功
     */
    private void loginSuccess() {
        // Marks the session as logged in. MainActivity is started only when the web extra was
        // present, but this screen always finishes.
        ToastUtil.getInstance().showMsg("登录成功");
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("login", "login");
        if (!TextUtils.isEmpty(busiType)) {
            SystemUtil.setSharedString("busiType", busiType);
        }
        if (web != null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * 支付宝登录
     */
    private void aliPayLogin() {
        // First Alipay step: fetch the order info that AuthTask needs, from the URL registered as
        // "alipayLogin".
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("alipayLogin");
        LogUtil.e("支付宝信息访问url：" + url);
        // The callback Handler is created on the main thread, so the reply is handled there. Any
        // what other than 1 is shown as a network error.
        AppUtils.getInstance().doVolley(url, null, new Handler(msg -> {
            Bundle bundle = msg.getData();
            String value = bundle.getString("value");
            dialog.cancel();
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg("网络异常");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    boolean success = jsonObject.optBoolean("success", false);
                    if (success) {
                        String orderInfo = jsonObject.optString("orderInfo");
                        if (orderInfo != null) {
                            // authV2 waits for the Alipay result, so it runs on a new thread. The
                            // result map is then posted to mHandler with what 0.
                            Runnable authRunnable = () -> {
                                // 构造AuthTask 对象
                                AuthTask authTask = new AuthTask(LoginNoUsernameActivity.this);
                                // 调用授权接口，获取授权结果
                                Map<String, String> result = authTask.authV2(orderInfo, true);
                                Message authMsg = new Message();
                                authMsg.what = 0;
                                authMsg.obj = result;
                                mHandler.sendMessage(authMsg);
                            };
                            Thread authThread = new Thread(authRunnable);
                            authThread.start();
                        }
                    } else {
                        String msg1 = jsonObject.optString("msg", "获取签名信息失败");
                        ToastUtil.getInstance().showMsg(msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showMsg("签名信息数据异常");
                }
            }
            return true;
        }));
    }

    // 支付宝授权成功后，登录成功
    private Handler mHandler = new Handler(msg -> {
        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
        String resultStatus = authResult.getResultStatus();
        // 判断resultStatus 为“9000”且result_code
        if (TextUtils.equals(resultStatus, REQUEST_SUCCESS_CODE) && TextUtils.equals(authResult.getResultCode(), AUTH_SUCESS_CODE)) {
            // 获取授权码，调用接口
            String authCode = authResult.getAuthCode();
            login(authCode);
        } else {
            // 其他状态值则为授权失败
            Toast.makeText(LoginNoUsernameActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
        }
        return true;
    });

    /**
     * 支付宝登录配置接口
     */
    private void login(String auth_code) {
        dialog = new LoadingDialog(this, "登录中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("zfbdl");
        HashMap<String, String> params = new HashMap<>(1);
        params.put("auth_code", auth_code);
        LogUtil.e("访问url：" + url);
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            dialog.cancel();
            Bundle bundle = msg.getData();
            String value = bundle.getString("value");
            LogUtil.e("支付宝登录返回值：" + value);
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg("网络异常");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    boolean success = jsonObject.optBoolean("success", false);
                    if (value == null || !success) {
                        String msg1 = jsonObject.optString("msg", "获取授权信息失败");
                        if (msg1.contains("请选择")) {
                            String entUser = jsonObject.optString("entUser");
                            UserBeans userBeans = new Gson().fromJson(entUser, UserBeans.class);
                            List<UserBeans.EntuserListBean> list = userBeans.getEntuserList();
                            selecterLogin(list);
                        } else {
                            ToastUtil.getInstance().showMsg(msg1);
                        }
                    } else {
                        //判断需要注册的标志
                        if (value.contains("cerno") && value.contains("name")) {
                            cerno = jsonObject.optString("cerno");
                            name = jsonObject.optString("name");
                            register(auth_code);
                        } else {
                            // Here entUser is one object, so it is wrapped in a one-element list
                            // and selecterLogin logs in with it directly.
                            String entUser = jsonObject.optString("entUser");
                            UserBeans.EntuserListBean userBeans = new Gson().fromJson(entUser, UserBeans.EntuserListBean.class);
                            List<UserBeans.EntuserListBean> list = new ArrayList<>();
                            list.add(userBeans);
                            selecterLogin(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showMsg("数据异常");
                }
            }
            return true;
        }));
    }

    /**
     * An empty list shows an error. One entry logs in at once. Several entries go to
     * LoginUtil.selectUser as usernames, and the chosen name goes to userLogin.
     */
    private void selecterLogin(List<UserBeans.EntuserListBean> entuserList) {
        if (entuserList.size() == 0) {
            ToastUtil.getInstance().showMsg("获取用户失败");
        } else if (entuserList.size() == 1) {
            String userName = entuserList.get(0).getUsername();
            userLogin(userName);
        } else {
            List<String> names = new ArrayList<>();
            for (UserBeans.EntuserListBean bean : entuserList) {
                names.add(bean.getUsername());
            }
            LoginUtil.getInstance().selectUser(this, names, new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    userLogin(s);
                }

                @Override
                public void fail(String errorInfo) {
                    ToastUtil.getInstance().showMsg(errorInfo);
                }
            });
        }
    }

    /**
     * Fetches a token for the chosen account from the "hqtoken" URL. A reply with what other than
     * 1 only closes the dialog and shows nothing.
     */
    private void userLogin(String userName) {
        dialog = new LoadingDialog(this, "登录中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("hqtoken");
        HashMap<String, String> params = new HashMap<>(1);
        params.put("userName", userName);
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                Bundle bundle = msg.getData();
                String value = bundle.getString("value");
                LogUtil.e("支付宝登录获取token");
                if (msg.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        boolean success = jsonObject.optBoolean("success", false);
                        if (value == null || !success) {
                            String msg1 = jsonObject.optString("msg", "登录失败,请稍后再试");
                            ToastUtil.getInstance().showMsg(msg1);
                        } else {
                            String entUser = jsonObject.optString("entUser");
                            // The raw entUser JSON text is stored under "user". It is also parsed
                            // below for the person's name, number and id.
                            SystemUtil.setSharedString("user", entUser);
                            // The top-level reply is read as UserBean for the token, the
                            // enterprise name and flowTypeSign.
                            UserBean userBean = new Gson().fromJson(value, UserBean.class);
                            SystemUtil.setSharedString("token", userBean.getToken());
                            SystemUtil.setSharedString("name", userBean.getEntName());
                            SystemUtil.setSharedBoolean("isLogin", true);
                            UserBean.EntUserBean bean = new Gson().fromJson(entUser, UserBean.EntUserBean.class);
                            String userName = bean.getElename();
                            String userNumber = bean.getElepapernumber();
                            String userId = bean.getId();
                            SystemUtil.setSharedString("userName", userName);
                            SystemUtil.setSharedString("userNumber", userNumber);
                            SystemUtil.setSharedString("userId", userId);
                            SystemUtil.setSharedString("flowTypeSign", userBean.getFlowTypeSign());
                            // loginSuccess sets isLogin once more, may open MainActivity, and
                            // finishes.
                            loginSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("数据异常");
                    }

                }
                return true;
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from register. Result 1 returns an auth code, so login(String) runs
        // again, and result 2 carries a message to show.
        if (requestCode == 0) {
            switch (resultCode) {
                case 1:
                    String auth_code = data.getStringExtra("authCode");
                    login(auth_code);
                    break;
                case 2:
                    String remind = data.getStringExtra("msg");
                    ToastUtil.getInstance().showMsg(remind);
                    break;
                default:
                    ToastUtil.getInstance().showMsg("未知错误");
                    break;
            }
        }
    }

    /**
     * All three values must be non-empty. They come from the login(String) reply and its auth
     * code.
     */
    private void register(String auth_code) {
        if (TextUtils.isEmpty(cerno) || TextUtils.isEmpty(name) || TextUtils.isEmpty(auth_code)) {
            ToastUtil.getInstance().showMsg("身份信息丢失，请稍后再试");
            return;
        }
        // This local dialog shadows the field, so the shared loading dialog is left untouched.
        // There is only a positive button, and a touch outside does not close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您还没有注册过本系统，马上补充信息，完成注册")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(LoginNoUsernameActivity.this, RegisterPhoneActivity.class);
                        intent.putExtra("cerno", cerno);
                        intent.putExtra("name", name);
                        intent.putExtra("authcode", auth_code);//这里传输的是支付宝的授权码
                        // Started with request code 0, so its result comes back through
                        // onActivityResult.
                        startActivityForResult(intent, 0);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar created in initView.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen, whether or not the web extra was
        // given.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
