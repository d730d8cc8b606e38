/*
 * Wires the views of the login screen that has no username into fields of LoginNoUsernameActivity,
 * and routes clicks from six views to its single onViewClicked method, which must tell them apart
 * by view id. The constructor looks up every view by id in the given root and fails if one is
 * missing or has the wrong type. It keeps each clickable view so that unbind can later detach its
 * listener. unbind may run only once after construction: it clears the activity's fields, drops
 * the stored activity and removes all six listeners.
 */
package com.fentador.qcdzhapp.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class LoginNoUsernameActivity_ViewBinding implements Unbinder {
	private LoginNoUsernameActivity target;
	/**
	 * These are kept only so unbind can remove the click listener; btn_login and btn_register have
	 * no activity field, so these fields are the only references to them here.
	 */
	private View viewBtnMsg;
	private View viewTvChange;
	private View viewTvAliPay;
	private View viewTvZongJu;
	private View viewBtnLogin;
	private View viewBtnRegister;

	@UiThread
	public LoginNoUsernameActivity_ViewBinding(LoginNoUsernameActivity target) {
		// The window's decor view is the lookup root, so ids are searched across the whole
		// activity content.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public LoginNoUsernameActivity_ViewBinding(final LoginNoUsernameActivity target, View source) {
		// Stored so that unbind can detect a second call by finding it null.
		this.target = target;

		target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
		target.etVer = Utils.findRequiredViewAsType(source, R.id.et_ver, "field 'etVer'", EditText.class);
		View view;
		// The description string appears only in the exception message when the id is absent from
		// source; this view is both a field and a click source, so it is found once and then cast
		// separately.
		view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
		target.btnMsg = Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
		viewBtnMsg = view;
		// Every listener forwards to the same onViewClicked, which must switch on the view id; the
		// debouncing base class filters rapid repeat clicks before doClick runs.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_change, "field 'tvChange' and method 'onViewClicked'");
		target.tvChange = Utils.castView(view, R.id.tv_change, "field 'tvChange'", TextView.class);
		viewTvChange = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_alipay, "field 'tvAliPay' and method 'onViewClicked'");
		target.tvAliPay = Utils.castView(view, R.id.tv_alipay, "field 'tvAliPay'", TextView.class);
		viewTvAliPay = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_zongju, "field 'tvZongJu' and method 'onViewClicked'");
		target.tvZongJu = Utils.castView(view, R.id.tv_zongju, "field 'tvZongJu'", TextView.class);
		viewTvZongJu = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.llThirdLogin = Utils.findRequiredViewAsType(source, R.id.ll_thirdLogin, "field 'llThirdLogin'", LinearLayout.class);
		target.llRegister = Utils.findRequiredViewAsType(source, R.id.ll_register, "field 'llRegister'", LinearLayout.class);
		target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
		target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
		// btn_login and btn_register only get listeners and no activity fields, so unbind has
		// nothing to null on the activity for them.
		view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
		viewBtnLogin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_register, "method 'onViewClicked'");
		viewBtnRegister = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		LoginNoUsernameActivity target = this.target;
		// A second unbind throws instead of passing silently, because target is cleared on the
		// first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.etName = null;
		target.etVer = null;
		target.btnMsg = null;
		target.tvChange = null;
		target.tvAliPay = null;
		target.tvZongJu = null;
		target.llThirdLogin = null;
		target.llRegister = null;
		target.scrollView = null;
		target.cardView = null;

		// Removing listeners breaks the link from the views back to the activity captured by the
		// anonymous listeners, which would otherwise last as long as the views do.
		viewBtnMsg.setOnClickListener(null);
		viewBtnMsg = null;
		viewTvChange.setOnClickListener(null);
		viewTvChange = null;
		viewTvAliPay.setOnClickListener(null);
		viewTvAliPay = null;
		viewTvZongJu.setOnClickListener(null);
		viewTvZongJu = null;
		viewBtnLogin.setOnClickListener(null);
		viewBtnLogin = null;
		viewBtnRegister.setOnClickListener(null);
		viewBtnRegister = null;
	}
}
