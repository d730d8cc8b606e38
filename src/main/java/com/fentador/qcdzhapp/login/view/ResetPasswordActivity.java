/*
 * Lets a user reset a forgotten password in a fixed chain: request an SMS code, submit ID number,
 * phone and code, verify the code, look up the accounts tied to that phone and ID, pick one, then
 * ask the server to reset it. The phone and cerNo fields are captured when a button is clicked and
 * reused by the later network steps, so the lookup and reset act on the values entered at submit
 * time, not on later edits. A single dialog field holds whichever loading dialog is current; each
 * step closes it before the next step opens a new one, and onDestroy closes it too. Results come
 * back through Handler callbacks whose what code picks success, a server message or a generic
 * error.
 */
package com.fentador.qcdzhapp.login.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.ResetPasswordUsers;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.util.LoginUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

	@BindView(R.id.et_code)
	EditText etCode;
	@BindView(R.id.et_phone)
	EditText etPhone;
	@BindView(R.id.et_cerId)
	EditText etCerId;
	@BindView(R.id.tv_title)
	TextView tvTitle;

	/**
	 * Replaced at every step, so closeDialog only reaches the most recent one.
	 */
	private LoadingDialog dialog;
	@BindView(R.id.btn_msg)
	CustomButton btnMsg;
	private String phone;
	private String code;
	private String cerNo;

	private HashMap<String, String> userMap = new HashMap<>();

	@Override
	protected int setViewId() {
		return R.layout.activity_reset_password;
	}

	@Override
	protected void initView() {
		tvTitle.setText("忘记密码");
	}

	@OnClick({R.id.iv_back, R.id.btn_msg, R.id.btn_submit})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_msg:
				// phone is stored here too, but submit reads it again, so the code request and the
				// reset can use different numbers if the field changes in between.
				phone = etPhone.getText().toString();
				if (!BaseUtil.getInstance().isPhone(phone)) {
					ToastUtil.getInstance().showMsg("请输入正确的手机号");
					return;
				}
				dialog = new LoadingDialog(this, "短信发送中");
				dialog.show();
				CommonUtil.getInstance()
						.sendMessagePhone(phone, new MessageCallback<String, String>() {
							@Override
							public void success(String msg) {
								closeDialog();
								// The countdown starts only after a successful send, so a failed
								// request leaves the button usable.
								btnMsg.startCountDown();
								ToastUtil.getInstance().showMsg("短信发送成功");
							}

							@Override
							public void fail(String fail) {
								closeDialog();
								ToastUtil.getInstance().showMsg(fail);
							}
						});
				break;
			case R.id.btn_submit:
				cerNo = etCerId.getText().toString();
				code = etCode.getText().toString();
				phone = etPhone.getText().toString();
				// Checks run in the order ID, phone, code; the first failure shows its toast and
				// stops, so only one error appears per click.
				if (!BaseUtil.getInstance().isIdCard(cerNo)) {
					ToastUtil.getInstance().showMsg("证件号码格式不正确！");
					return;
				}
				if (!BaseUtil.getInstance().isPhone(phone)) {
					ToastUtil.getInstance().showMsg("手机号格式不正确！");
					return;
				}
				if (TextUtils.isEmpty(code)) {
					ToastUtil.getInstance().showMsg("验证码不能为空！");
					return;
				}
				dialog = new LoadingDialog(this, "验证码校验中");
				dialog.show();
				CommonUtil.getInstance()
						.checkCode(phone, code, new MessageCallback<String, String>() {
							@Override
							public void success(String msg) {
								closeDialog();
								// The lookup starts only after the server accepts the code;
								// closeDialog runs first so the new dialog in getUserInfo does not
								// stack on this one.
								getUserInfo();
							}

							@Override
							public void fail(String fail) {
								closeDialog();
								ToastUtil.getInstance().showMsg(fail);
							}
						});
				break;
		}
	}

	/**
	 * Sends the stored phone and ID number to the selectUsername endpoint; the Handler is bound to
	 * the looper of the calling thread, which then runs handleMessage.
	 */
	private void getUserInfo() {
		String url = AppUtils.getInstance().getUrl("selectUsername");
		HashMap<String, String> params = new HashMap<>(2);
		params.put("mobilePhone", phone);
		params.put("elepapernumber", cerNo);

		dialog = new LoadingDialog(this, "处理中");
		dialog.show();
		AppUtils.getInstance()
				.doVolley(url, params, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						closeDialog();
						String value = msg.getData()
								.getString("value");
						LogUtil.e("获取到的用户信息：" + value);
						// 1: request succeeded, 2: request failed with a message
						switch (msg.what) {
							case 1:
								// A null or malformed body, or a missing username list, throws
								// inside this block and is reported the same way as an empty list.
								try {
									ResetPasswordUsers users = new Gson().fromJson(value, ResetPasswordUsers.class);
									List<ResetPasswordUsers.UsernameListBean> usernameList = users.getUsernameList();
									if (users.isSuccess()) {
										// An empty list with success true means no account matched
										// the given phone and ID number.
										if (usernameList.size() > 0) {
											selectUser(usernameList);
										} else {
											ToastUtil.getInstance().showMsg("用户验证失败，请确认后再次重置密码!");
										}

									} else {
										ToastUtil.getInstance().showMsg(users.getMsg());
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.getInstance().showMsg("用户验证失败，请确认后再次重置密码!");
								}

								break;
							case 2:
								ToastUtil.getInstance().showMsg(value);
								break;
							default:
								ToastUtil.getInstance().showMsg("未知异常，获取用户信息失败");
								break;
						}
						return true;
					}
				}));
	}

	private void selectUser(final List<ResetPasswordUsers.UsernameListBean> usernameList) {
		// A single match is reset directly without asking; for example [a] resets a, while [a, b]
		// shows a picker with both names.
		if (usernameList.size() == 1) {
			resetPassword(usernameList.get(0));
			return;
		}
		List<String> usernames = new ArrayList<>();
		for (ResetPasswordUsers.UsernameListBean bean : usernameList) {
			usernames.add(bean.getUsername());
		}
		LoginUtil.getInstance()
				.selectUser(this, usernames, new MessageCallback<String, String>() {
					@Override
					public void success(String msg) {
						// The chosen name is matched back to its bean; with duplicate names the
						// first match wins, and a name with no match does nothing.
						for (ResetPasswordUsers.UsernameListBean bean : usernameList) {
							if (TextUtils.equals(msg, bean.getUsername())) {
								resetPassword(bean);
								break;
							}
						}
					}

					@Override
					public void fail(String fail) {
						ToastUtil.getInstance().showMsg(fail);
					}
				});
	}

	private void resetPassword(ResetPasswordUsers.UsernameListBean bean) {
		dialog = new LoadingDialog(this, "密码重置中");
		dialog.show();
		String url = AppUtils.getInstance().getUrl("forgetPWD");
		HashMap<String, String> params = new HashMap<>(3);
		params.put("mobilePhone", phone);
		params.put("elepapernumber", cerNo);
		// The username parameter is filled from the bean's id, not from its username.
		params.put("username", bean.getId());
		AppUtils.getInstance()
				.doVolley(url, params, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						closeDialog();
						String value = msg.getData()
								.getString("value");
						LogUtil.e("重置密码的返回值：" + value);
						switch (msg.what) {
							case 1:
								try {
									JSONObject json = new JSONObject(value);
									String msgs = json.optString("msg", "密码重置失败，请稍后再试");
									boolean success = json.optBoolean("success", false);
									// Success may arrive as a JSON boolean or as the text "true";
									// a missing success key counts as failure.
									if (success || Boolean.parseBoolean(json.optString("success", "false"))) {
										// The message shows the phone from index 7 onward; for an
										// 11-digit number such as 13800001234 that is 1234. Both
										// dialog buttons finish the activity.
										NotifyDialog notifyDialog = new NotifyDialog(ResetPasswordActivity.this, true, msgs + "新密码将会以短信的形式发送到你尾号为" + phone.substring(7) + "的手机上，请注意查收!");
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
									} else {
										// On failure the server's msg, or the default text when
										// msg is absent, is shown and the user stays on the screen
										// to retry.
										ToastUtil.getInstance().showMsg(msgs);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.getInstance().showMsg("数据异常，密码重置失败");
								}

								break;
							case 2:
								ToastUtil.getInstance().showMsg(value);
								break;
							default:
								ToastUtil.getInstance().showMsg("未知异常，密码重置失败");
								break;
						}
						return true;
					}
				}));

	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before super so none is left attached to a destroyed
		// window.
		closeDialog();
		super.onDestroy();
	}
}
