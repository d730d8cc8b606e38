/*
 * This profile tab shows either a login prompt or the stored user's details, based on the isLogin
 * flag and the user JSON in shared preferences. refresh reads both again on every resume and
 * whenever the fragment is shown, so a login or logout done on another screen shows up. Editing
 * the username and changing the password open dialogs that submit through post, which unwraps the
 * {success, msg} response into a MessageCallback. Pushing to offline first looks up the
 * certificate validity and then starts SendCertOffLineActivity. The destroyed flag and the single
 * tracked loading dialog keep callbacks that arrive after onDestroyView away from the view.
 */
package com.fentador.qcdzhapp.user.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.bean.ValidDateBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.user.callback.UserListener;
import com.fentador.qcdzhapp.user.dao.UserModel;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.UserBean;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.utils.VersionUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * “我的”：已登录时显示用户信息（本地 user），可修改用户名（yhxxwh）、修改密码（resetPWD）、
 * 推送实名信息到线下（按配置 cert_send_offline）、检查更新和退出登录；未登录时显示登录入口。
 */
public class UserFragment extends BaseFragment {

    private LinearLayout llUnLogin;
    private View svUser;
    private TextView tvName;
    private TextView tvCerNo;
    private TextView tvPhone;
    private TextView tvNickname;
    private View llPwd;
    private View llOffline;
    /**
     * At most one loading dialog is tracked; showDialog dismisses the previous one before
     * replacing it.
     */
    private LoadingDialog dialog;
    /**
     * Set in onDestroyView; network callbacks check it so that results arriving after the view is
     * gone are dropped.
     */
    private boolean destroyed;

    @Override
    protected int setViewId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View root = getView();
        // Without the inflated root nothing is bound, and refresh stays a no-op because llUnLogin
        // remains null.
        if (root == null) {
            return;
        }
        // Cleared here because the same fragment instance can receive a new view after
        // onDestroyView has set the flag.
        destroyed = false;
        View statusBar = root.findViewById(R.id.view);
        if (statusBar != null) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            // The placeholder view is sized to the status bar height so the title sits below the
            // status bar.
            params.height = BaseUtil.getInstance().getStatusBarHeight(getContext());
            statusBar.setLayoutParams(params);
        }
        ((TextView) root.findViewById(R.id.tv_title)).setText("我的");
        llUnLogin = root.findViewById(R.id.ll_unLogin);
        svUser = root.findViewById(R.id.sv_user);
        tvName = root.findViewById(R.id.tv_user_name);
        tvCerNo = root.findViewById(R.id.tv_user_cer_no);
        tvPhone = root.findViewById(R.id.tv_user_phone);
        tvNickname = root.findViewById(R.id.tv_user_nickname);
        llPwd = root.findViewById(R.id.ll_user_pwd);
        llOffline = root.findViewById(R.id.ll_user_offline);
        ((TextView) root.findViewById(R.id.tv_user_version)).setText(SystemUtil.getSystemVersion());

        root.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.getInstance().login(getActivity(), null);
            }
        });
        root.findViewById(R.id.ll_user_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNicknameDialog();
            }
        });
        llPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });
        llOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOffline();
            }
        });
        root.findViewById(R.id.ll_user_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手动检查：显示加载框，已是最新版本时也提示
                VersionUtil.getInstance().checkUpload(getActivity(), true);
            }
        });
        root.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
    }

    @Override
    public void onResume() {
        // Calling refresh on each resume makes a login or logout finished on another screen appear
        // here.
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Switching with hide/show does not call onResume. So the fragment refreshes when it
        // becomes visible and drops its loading dialog when it is hidden.
        super.onHiddenChanged(hidden);
        if (hidden) {
            closeDialog();
        } else {
            refresh();
        }
    }

    /**
     * 本地保存的用户（登录时保存的 entUser）；没有时为 null
     */
    private UserBean.EntUserBean getUser() {
        // A parse failure is treated like a missing user. Gson also returns null for null or empty
        // text, so getUser returns null when nothing is stored.
        try {
            return new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void refresh() {
        // Guards against running before initView has bound the views.
        if (llUnLogin == null) {
            return;
        }
        UserBean.EntUserBean user = getUser();
        // Both the flag and a parsable stored user are required; a flag without a user still shows
        // the login prompt.
        boolean isLogin = SystemUtil.getSharedBoolean("isLogin", false) && user != null;
        llUnLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        svUser.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (!isLogin) {
            return;
        }
        tvName.setText(valueOf(user.getElename()));
        // The certificate number keeps its first 4 and last 4 characters, and the phone number
        // keeps its first 3 and last 4.
        tvCerNo.setText(mask(user.getElepapernumber(), 4, 4));
        tvPhone.setText(mask(user.getTel(), 3, 4));
        tvNickname.setText(valueOf(user.getUsername()));
        // The password row is hidden when forbid_change_password is set. The offline row appears
        // only when cert_send_offline is set.
        llPwd.setVisibility(SystemUtil.getSharedBoolean("forbid_change_password", false) ? View.GONE : View.VISIBLE);
        llOffline.setVisibility(SystemUtil.getSharedBoolean("cert_send_offline", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty text becomes the 未填写 placeholder.
     */
    private static String valueOf(String text) {
        return TextUtils.isEmpty(text) ? "未填写" : text;
    }

    /**
     * 只显示前 head 位和后 tail 位，中间用 * 代替
     */
    private static String mask(String text, int head, int tail) {
        // Empty input gets the same placeholder that valueOf uses.
        if (TextUtils.isEmpty(text)) {
            return "未填写";
        }
        // Text no longer than head + tail is returned unmasked; with head 4 and tail 4, any value
        // of 8 characters or fewer is shown in full.
        if (text.length() <= head + tail) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, head));
        // Writes one asterisk per hidden character. Example: an 11-character value with head 3 and
        // tail 4 becomes 3 characters, 4 asterisks, then the last 4.
        for (int i = head; i < text.length() - tail; i++) {
            builder.append('*');
        }
        return builder.append(text.substring(text.length() - tail)).toString();
    }

    /**
     * 修改用户名（昵称）：yhxxwh，参数 token、id、username，返回 {success, msg}
     */
    private void showNicknameDialog() {
        // The user is read fresh, so the field starts with the currently stored username.
        final UserBean.EntUserBean user = getUser();
        if (user == null || getActivity() == null) {
            return;
        }
        final EditText etName = new EditText(getActivity());
        etName.setSingleLine(true);
        etName.setHint("请输入用户名");
        etName.setText(user.getUsername());
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("修改用户名")
                .setView(wrap(etName))
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        // The positive button's handler is replaced after the dialog is shown, because AlertDialog
        // dismisses on its built-in buttons. This way the dialog stays open when validation or the
        // request fails.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String name = etName.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.getInstance().showMsg("用户名不能为空");
                            return;
                        }
                        // An unchanged name only closes the dialog and sends no request.
                        if (TextUtils.equals(name, user.getUsername())) {
                            alertDialog.dismiss();
                            return;
                        }
                        HashMap<String, String> params = new HashMap<>(3);
                        // A null token or id is dropped by doVolley rather than sent as a field.
                        params.put("token", SystemUtil.getSharedString("token"));
                        params.put("id", user.getId());
                        params.put("username", name);
                        post(Api.CHANGE_USER_INFO, params, "修改中", new MessageCallback<String, String>() {
                            @Override
                            public void success(String msg) {
                                alertDialog.dismiss();
                                // The new name is merged into the stored user JSON before refresh,
                                // so the row shows it at once.
                                saveUserField("username", name);
                                ToastUtil.getInstance().showMsg(TextUtils.isEmpty(msg) ? "修改成功" : msg);
                                refresh();
                            }

                            @Override
                            public void fail(String msg) {
                                // The dialog stays open on failure so the user can retry.
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * 修改密码：resetPWD，参数 token、id、username、oldPassword、newPassword，返回 {success, msg}。
     * 成功后退出登录，用新密码重新登录。
     */
    private void showPasswordDialog() {
        final UserBean.EntUserBean user = getUser();
        if (user == null || getActivity() == null) {
            return;
        }
        final EditText etOld = passwordInput("请输入原密码");
        final EditText etNew = passwordInput("请输入新密码");
        final EditText etAgain = passwordInput("请再次输入新密码");
        // complex_pwd selects both the hint text and the rule that the new password must meet.
        final boolean complex = SystemUtil.getSharedBoolean("complex_pwd", false);
        TextView tvNotify = new TextView(getActivity());
        tvNotify.setText(getString(complex ? R.string.pwd_complex_msg : R.string.pwd_msg));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etOld);
        layout.addView(etNew);
        layout.addView(etAgain);
        layout.addView(tvNotify);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("修改密码")
                .setView(wrap(layout))
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldPwd = etOld.getText().toString();
                        String newPwd = etNew.getText().toString();
                        String again = etAgain.getText().toString();
                        // 与注册时的密码规则相同
                        String regex = complex ? "(^(?=.*\\d)(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9]).{8,20})"
                                : "(^(?![0-9]+$)(?![_a-zA-Z]+$)[_0-9A-Za-z]{6,20}$)";
                        // The checks run in order and stop at the first failure: old password
                        // present, new password fits the rule, confirmation equal, new password
                        // differs from the old one.
                        if (TextUtils.isEmpty(oldPwd)) {
                            ToastUtil.getInstance().showMsg("请输入原密码");
                        } else if (!newPwd.matches(regex)) {
                            ToastUtil.getInstance().showMsg(getString(complex ? R.string.pwd_complex_msg : R.string.pwd_msg));
                        } else if (!TextUtils.equals(newPwd, again)) {
                            ToastUtil.getInstance().showMsg("两次输入的新密码不一致");
                        } else if (TextUtils.equals(oldPwd, newPwd)) {
                            ToastUtil.getInstance().showMsg("新密码不能与原密码相同");
                        } else {
                            HashMap<String, String> params = new HashMap<>(5);
                            params.put("token", SystemUtil.getSharedString("token"));
                            params.put("id", user.getId());
                            // The username sent is the stored one; nothing typed in this dialog
                            // changes it.
                            params.put("username", user.getUsername());
                            params.put("oldPassword", oldPwd);
                            params.put("newPassword", newPwd);
                            post(Api.CHANGE_PWD, params, "修改中", new MessageCallback<String, String>() {
                                @Override
                                public void success(String msg) {
                                    alertDialog.dismiss();
                                    ToastUtil.getInstance().showMsg("密码修改成功，请重新登录");
                                    // quite runs its success callback synchronously, so refresh
                                    // already shows the login prompt when the login screen opens.
                                    new UserModel().quite(new UserListener() {
                                        @Override
                                        public void success() {
                                            refresh();
                                            CommonUtil.getInstance().login(getActivity(), null);
                                        }

                                        @Override
                                        public void fail() {
                                            refresh();
                                        }
                                    });
                                }

                                @Override
                                public void fail(String msg) {
                                    ToastUtil.getInstance().showMsg(msg);
                                }
                            });
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a single-line field with masked input; the password variation only takes effect
     * together with TYPE_CLASS_TEXT.
     */
    private EditText passwordInput(String hint) {
        EditText editText = new EditText(getActivity());
        editText.setSingleLine(true);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return editText;
    }

    /**
     * Puts 20dp of padding on the sides and half that on top around dialog content, stretched to
     * the dialog width.
     */
    private View wrap(View content) {
        LinearLayout layout = new LinearLayout(getActivity());
        int padding = BaseUtil.getInstance().dip2px(20, getActivity());
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * 把修改后的值写回本地 user（保留其余字段）
     */
    private void saveUserField(String key, String value) {
        try {
            JSONObject object = new JSONObject(SystemUtil.getSharedString("user"));
            object.put(key, value);
            SystemUtil.setSharedString("user", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送实名信息到线下：先取实名认证有效期（getOfflineRegAuth），再打开推送页
     */
    private void sendOffline() {
        // The certificate number is required both for the validity lookup and for the next screen,
        // so an empty one stops here.
        final UserBean.EntUserBean user = getUser();
        if (user == null || TextUtils.isEmpty(user.getElepapernumber())) {
            ToastUtil.getInstance().showMsg("未获取到证件号码");
            return;
        }
        // The loading dialog covers the validity lookup, and both callbacks dismiss it first.
        showDialog("加载中");
        AppUtils.getInstance().getValidTerm(GsConfig.AREA, user.getElepapernumber(), new MessageCallback<ValidDateBean, String>() {
            @Override
            public void success(ValidDateBean bean) {
                closeDialog();
                // Results that arrive after the view is destroyed or the fragment is detached are
                // dropped.
                if (destroyed || getActivity() == null) {
                    return;
                }
                // A missing or unparsable end time stays 0, meaning unknown, and does not block
                // the push. Only a known time already in the past does.
                long end = 0;
                try {
                    end = Long.parseLong(bean.getData().getValidEndTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (end != 0 && end < System.currentTimeMillis()) {
                    ToastUtil.getInstance().showMsg("实名认证已过期，请重新认证");
                    return;
                }
                Intent intent = new Intent(getActivity(), SendCertOffLineActivity.class);
                intent.putExtra("userName", user.getElename());
                intent.putExtra("cerNo", user.getElepapernumber());
                // A value of 0 is passed on unchanged, which makes SendCertOffLineActivity skip
                // preselecting a date.
                intent.putExtra("certEndDate", end);
                startActivity(intent);
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    private void confirmLogout() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确定退出登录？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // quite clears the session synchronously, so refresh switches to the login
                        // prompt at once.
                        new UserModel().quite(new UserListener() {
                            @Override
                            public void success() {
                                ToastUtil.getInstance().showMsg("已退出登录");
                                refresh();
                            }

                            @Override
                            public void fail() {
                                refresh();
                            }
                        });
                    }
                })
                .create()
                .show();
    }

    /**
     * 提交表单，返回 {success, msg}：success 为 true（或 "true"）时回调 success(msg)
     */
    private void post(String action, HashMap<String, String> params, String loading,
                      final MessageCallback<String, String> callback) {
        // Builds the index.action URL for the current area and posts the params. A what value
        // other than 1 and malformed JSON become fail. Success hands msg to the callback, or empty
        // text when msg is absent.
        showDialog(loading);
        String url = AppUtils.getInstance().getUrl(action);
        LogUtil.e("用户信息请求：" + url);
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The dialog is closed first. After onDestroyView the callback is never run, which
                // keeps dialogs and refresh from touching a dead view.
                closeDialog();
                if (destroyed) {
                    return true;
                }
                String value = msg.getData().getString("value");
                LogUtil.e("用户信息返回：" + value);
                if (msg.what != 1) {
                    callback.fail(TextUtils.isEmpty(value) ? "网络异常，请稍后再试" : value);
                    return true;
                }
                try {
                    JSONObject object = new JSONObject(value);
                    boolean success = object.optBoolean("success", false)
                            || TextUtils.equals("true", object.optString("success"));
                    if (success) {
                        callback.success(object.optString("msg", ""));
                    } else {
                        callback.fail(object.optString("msg", "操作失败，请稍后再试"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail("数据异常");
                }
                return true;
            }
        }));
    }

    private void showDialog(String msg) {
        // Dismisses any earlier dialog, so replacing the field never leaves an untracked dialog
        // showing.
        closeDialog();
        dialog = new LoadingDialog(getActivity(), msg);
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The flag is set before the dialog is closed, so any message handled afterwards sees it.
        destroyed = true;
        closeDialog();
        super.onDestroyView();
    }
}
