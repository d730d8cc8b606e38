/*
 * Hosts the app's main screen: a bar of four radio-button tabs swaps four fragments in one
 * container with hide/show, so only the current one is visible and the others keep their state.
 * Business requests arrive as WebInfo events on the EventBus. For each business type a notice is
 * shown once, and then handingBusiness either opens the business web page or, if the user is not
 * logged in, starts login with the business type attached. onResume reads a shared "key" string to
 * hand a signing task to SignForwardNoIndexActivity, fetching area config first when the area
 * differs. A login result stored in shared preferences or intent extras brings back the business
 * tab and resumes the pending business. MainPresent handles database setup, the update check, QR
 * reading and teardown.
 */
package com.fentador.qcdzhapp.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.already.view.AlreadyFragment2;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.bean.WebInfo;
import com.obrilio.zsgs.business.view.BusinessFragment;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.law.view.LawFragment;
import com.fentador.qcdzhapp.main.present.MainPresent;
import com.fentador.qcdzhapp.pdfsign.view.SignForwardNoIndexActivity;
import com.fentador.qcdzhapp.user.view.UserFragment;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.ImageUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class MainActivity extends BaseActivity {

    @BindView(R.id.rb_business)
    RadioButton rbBusiness;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;

    /**
     * The fragment now shown; every tab switch hides it first, so it must always point at a
     * fragment already added to the container.
     */
    private Fragment tempFragment;
    private BusinessFragment businessFragment;
    private AlreadyFragment2 alreadyFragment;
    private LawFragment lawFragment;
    private UserFragment userFragment;
    private FragmentManager manager;
    /**
     * Only the business fragment gets this tag; the other tabs are added without one.
     */
    private String fragment_tag = "fragmentTag";
    /**
     * View id of the last tab handled in onViewClicked; it starts at 0, so the first tap on any
     * tab, business included, runs the switch.
     */
    private int id;
    private MainPresent presenter;
    private OptionsPickerView optionsPickerView;
    private static final int ZXING_REQUEST_CODED = 1;

    @Override
    protected int setViewId() {
        return R.layout.activity_main_wh;
    }

    @Override
    protected void initView() {
        presenter = new MainPresent(this);
        if (manager == null) {
            manager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // All four fragments are created here, but only the business one is added now; the rest
        // are added the first time their tab is tapped.
        businessFragment = new BusinessFragment();
        userFragment = new UserFragment();
        alreadyFragment = new AlreadyFragment2();
        lawFragment = new LawFragment();
        transaction.add(R.id.frame, businessFragment, fragment_tag);

        tempFragment = businessFragment;
        transaction.show(businessFragment);
        transaction.commit();
        // setChecked does not fire the click listener, so onViewClicked is not called and id stays
        // 0.
        rbBusiness.setChecked(true);
        initDataBase();

        //SystemUtil.checkOld() 利用该方法检查设备中是否存在旧版app
        if (!TextUtils.equals("com.fentador.qcdzhapp", "com.fentador.qcdzhapp.sx") && SystemUtil.checkOld()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("因系统升级手机上保留了旧版App，为避免不必要的纠纷，请卸载旧版App")
                    .setPositiveButton("马上卸载", (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        SystemUtil.unInstallOld();
                    }).create();
            // Not cancelable, so the back key and taps outside do nothing; the uninstall button is
            // the only way out.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else if (TextUtils.equals("com.fentador.qcdzhapp", "com.fentador.qcdzhapp.sx") && SystemUtil.checkNew()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("当前版本已停用，请卸载此版本后，到新版本App办理业务")
                    .setPositiveButton("马上卸载", (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        SystemUtil.unInstallOld();
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            presenter.checkUpLoad();
        }

    }

    private void initDataBase() {
        presenter.initDb();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Needed for onMessageEvent to receive WebInfo posts; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用 super，不保存 Fragment 状态
    }

    @OnClick({R.id.rb_business, R.id.rb_already, R.id.rb_law, R.id.rb_mine})
    public void onViewClicked(View view) {
        // Tapping the tab already shown does nothing, which avoids a hide and show of the same
        // fragment.
        if (id == view.getId()) {
            return;
        }
        if (manager == null) {
            manager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // The current fragment is hidden before the chosen one is shown, keeping exactly one
        // visible.
        transaction.hide(tempFragment);
        switch (view.getId()) {
            case R.id.rb_business:
                transaction.show(businessFragment);
                tempFragment = businessFragment;
                break;
            case R.id.rb_already:
                // The isAdded check stops a second add of the same fragment, which FragmentManager
                // refuses with an IllegalStateException.
                if (!alreadyFragment.isAdded()) {
                    transaction.add(R.id.frame, alreadyFragment);
                }
                transaction.show(alreadyFragment);
                tempFragment = alreadyFragment;
                break;
            case R.id.rb_law:
                if (!lawFragment.isAdded()) {
                    transaction.add(R.id.frame, lawFragment);
                }
                transaction.show(lawFragment);
                tempFragment = lawFragment;
                break;
            case R.id.rb_mine:
                if (!userFragment.isAdded()) {
                    transaction.add(R.id.frame, userFragment);
                }
                transaction.show(userFragment);
                tempFragment = userFragment;
                break;
        }
        // Recorded before commit so the next tap on the same tab is caught by the early return.
        id = view.getId();
        transaction.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = getIntent();
        // Reacts to a "login" extra on the intent that started this activity; the extras are
        // removed once handled, so later restarts do not repeat the switch or the pending busiType.
        if (TextUtils.equals("login", intent.getStringExtra("login"))) {
            intent.removeExtra("login");
            // performClick goes through onViewClicked, so the business fragment is shown as if the
            // user had tapped it.
            rbBusiness.performClick();
            rbBusiness.setSelected(true);
            String busiType = intent.getStringExtra("busiType");
            intent.removeExtra("busiType");
            if (!TextUtils.isEmpty(busiType)) {
                handingBusiness(busiType);
            }
        }
    }

    /**
     * The shared boolean is keyed by the business type itself. The first "02" event sets "02" to
     * true and shows the notice; later "02" events go straight to handingBusiness. The flag is set
     * before the dialog appears, so dismissing the notice still counts as having seen it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("HandlerLeak")
    public void onMessageEvent(WebInfo webInfo) {
        String busiType = webInfo.getBusiType();
        boolean isAgree = SystemUtil.getSharedBoolean(busiType, false);
        if (!isAgree) {
            SystemUtil.setSharedBoolean(busiType, true);
            showNotify(busiType);
        } else {
            handingBusiness(busiType);
        }
    }

    /**
     * 显示对应的提示信息
     *
     * @param busiType 业务类型
     */
    private void showNotify(String busiType) {
        String str = "";
        // Each known code reads its own stored notice text; any other code leaves str empty.
        switch (busiType) {
            case "01":
                str = SystemUtil.getSharedString("notifyMc");
                break;
            case "02":
                str = SystemUtil.getSharedString("notifySl");
                break;
            case "03":
                str = SystemUtil.getSharedString("notifyBg");
                break;
            case "04":
                str = SystemUtil.getSharedString("notifyZx");
                break;
            case "08":
                str = SystemUtil.getSharedString("notifyBm");
                break;
            case "11":
                str = SystemUtil.getSharedString("notifyQsz");
                break;
            case "23":
                str = SystemUtil.getSharedString("notifyGtksky");
                break;
            default:
                break;
        }
        // With no notice text, whether the code is unlisted or nothing was stored, the dialog is
        // skipped and the business opens at once.
        if (TextUtils.isEmpty(str)) {
            handingBusiness(busiType);
            return;
        } else {
            // Stored text holds backslash-n as two characters; they become real line breaks, so
            // "a\nb" shows as two lines.
            str = str.replace("\\n", "\n");
        }
        int screenWidth = BaseUtil.getInstance().getScreenWidth(this);
        View layout = View.inflate(this, R.layout.item_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        // The window's size is set after show().
        dialog.show();
        Window w = dialog.getWindow();
        if (w != null) {
            WindowManager.LayoutParams params = w.getAttributes();
            // The dialog is three quarters of the screen width wide and as tall as the screen is
            // wide: a 1080 px screen gives 810 × 1080.
            params.width = screenWidth * 3 / 4;
            params.height = screenWidth;
            w.setAttributes(params);
            ImageView iv = layout.findViewById(R.id.iv_top);
            ImageUtil.showImage(this, params.width, iv, R.drawable.dialog_top);
            iv.setScaleType(ImageView.ScaleType.FIT_START);
            TextView tvShow = layout.findViewById(R.id.tv_show);
            tvShow.setText(str);
            // Lets long notices scroll within the fixed dialog height.
            tvShow.setMovementMethod(ScrollingMovementMethod.getInstance());
            Button ok = layout.findViewById(R.id.btn_ok);
            // Only the OK button goes on to handingBusiness; closing the dialog any other way
            // drops the request.
            ok.setOnClickListener(v -> {
                dialog.cancel();
                handingBusiness(busiType);
            });


        }
    }


    /**
     * 处理业务
     *
     * @param busiType 业务类型
     */
    public void handingBusiness(String busiType) {
        // The "isLogin" flag in shared preferences decides the route. When logged in, the page URL
        // is serverUrl + Api.PROJECT_NAME + the template path, and busiType goes along as an
        // extra. Otherwise login is started with busiType, which onResume or onRestart pick up
        // later to resume the business.
        boolean loginState = SystemUtil.getSharedBoolean("isLogin", false);
        if (loginState) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + "/template/app/appQygl/index.html");
            intent.putExtra("busiType", busiType);
            startActivity(intent);
        } else {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            CommonUtil.getInstance().login(this, busiType);
        }
    }

    /**
     * This no-argument overload is bound only to the QR area; the tab handler takes a View.
     */
    @OnClick(R.id.ll_qr_code)
    public void onViewClicked() {
        presenter.readCode();
    }

    public void showMsg(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down and the EventBus subscription dropped before super.onDestroy;
        // the fragment fields are cleared afterwards.
        presenter.destroy();
        EventBus.getDefault().unregister(this);
        businessFragment = null;
        alreadyFragment = null;
        lawFragment = null;
        userFragment = null;
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key is a query-like string. "busiId=9&busiType=02&areaCode=A&signCerNo=C" becomes a
        // map of four entries. Pieces without "=" are skipped, and a value runs from the first "="
        // to the end, so it may itself contain "=". A repeated name keeps its last value.
        String key = SystemUtil.getSharedString("key");
        LogUtil.e("获取到转发参数：" + key);
        // Only when no key is stored is the token checked. A stored key with no busiId does
        // nothing here and is left in place.
        if (key != null) {
            String[] split = key.split("&");
            Map<String, String> keyMap = new HashMap<>();
            for (String str : split) {
                int index = str.indexOf("=");
                if (index > -1) {
                    keyMap.put(str.substring(0, index), str.substring(index + 1, str.length()));
                }
            }
            String busiId = keyMap.get("busiId");
            if (!TextUtils.isEmpty(busiId)) {
                final String busiType = keyMap.get("busiType");
                final String areaCode = keyMap.get("areaCode");
                final String certNo = keyMap.get("signCerNo");
                final String tag = keyMap.get("tag");
                final String pdfCode = keyMap.get("pdfCode");
                final String pdfFlag = keyMap.get("pdfFlag");
                // The key is cleared before validation, so an incomplete payload is not retried on
                // the next resume.
                SystemUtil.setSharedString("key", null);
                // busiId, busiType, areaCode and signCerNo are required; tag may be null.
                if (busiId == null || busiType == null || areaCode == null || certNo == null) {
                    ToastUtil.getInstance().showMsg("签名转发数据丢失");
                    return;
                }
                // For the configured area the signing screen opens at once; for another area,
                // initConfig loads that area's config first, behind a loading dialog.
                if (TextUtils.equals(GsConfig.AREA, areaCode)) {
                    Intent intent = new Intent(this, SignForwardNoIndexActivity.class);
                    intent.putExtra("busiId", busiId);
                    intent.putExtra("busiType", busiType);
                    intent.putExtra("cerNo", certNo);
                    intent.putExtra("tag", tag);
                    intent.putExtra("areaCode", areaCode);
                    // pdfCode and pdfFlag are passed only with a real value, not null, empty or
                    // the literal text "null".
                    if (pdfCode != null && !TextUtils.isEmpty(pdfCode) && !"null".equals(pdfCode)) {
                        intent.putExtra("pdfCode", pdfCode);
                    }
                    if (pdfFlag != null && !TextUtils.isEmpty(pdfFlag) && !"null".equals(pdfFlag)) {
                        intent.putExtra("pdfFlag", pdfFlag);
                    }
                    startActivity(intent);
                } else {
                    final LoadingDialog dialog = new LoadingDialog(this, "配置获取中");
                    dialog.show();
                    CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                        @Override
                        public void success(Integer integer) {
                            dialog.cancel();
                            Intent intent = new Intent(MainActivity.this, SignForwardNoIndexActivity.class);
                            intent.putExtra("busiId", busiId);
                            intent.putExtra("busiType", busiType);
                            intent.putExtra("cerNo", certNo);
                            intent.putExtra("tag", tag);
                            intent.putExtra("areaCode", areaCode);
                            if (pdfCode != null && !TextUtils.isEmpty(pdfCode) && !"null".equals(pdfCode)) {
                                intent.putExtra("pdfCode", pdfCode);
                            }
                            if (pdfFlag != null && !TextUtils.isEmpty(pdfFlag) && !"null".equals(pdfFlag)) {
                                intent.putExtra("pdfFlag", pdfFlag);
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void fail(String errorMessage) {
                            dialog.cancel();
                            ToastUtil.getInstance().showMsg("获取配置信息失败，" + errorMessage);
                        }
                    });
                }
            }
        } else {
            CommonUtil.getInstance().checkToken(MainActivity.this);
        }

        // This is a login hand-off through shared preferences. "login" is cleared once handled,
        // while "busiType" is cleared only when it held a value. The check runs even when a
        // signing forward was just started above.
        String loginSuccess = SystemUtil.getSharedString("login");
        String busiType = SystemUtil.getSharedString("busiType");
        if (TextUtils.equals("login", loginSuccess)) {
            rbBusiness.performClick();
            rbBusiness.setSelected(true);
            SystemUtil.setSharedString("login", null);
            if (!TextUtils.isEmpty(busiType)) {
                handingBusiness(busiType);
                SystemUtil.setSharedString("busiType", null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 10086 triggers SystemUtil.install(); any other
        // result is ignored.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            SystemUtil.install();
        }
    }
}
