/*
 * Binds the reset-password screen's title, ID, phone and code fields and its SMS button to
 * ResetPasswordActivity, and sends clicks from the SMS, back and submit views to its
 * onViewClicked. Lookups use the given root and fail at once if an id is missing or belongs to
 * another view type. The three clickable views are kept so that unbind, which may run only once,
 * can detach their listeners after clearing the activity's fields.
 */
package com.fentador.qcdzhapp.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
	private ResetPasswordActivity target;
	private View viewBtnMsg;
	private View viewIvBack;
	private View viewBtnSubmit;

	@UiThread
	public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
		// Searches the whole window content through its decor view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
		this.target = target;

		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
		target.etCerId = Utils.findRequiredViewAsType(source, R.id.et_cerId, "field 'etCerId'", EditText.class);
		target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
		target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
		View view;
		// btn_msg is both a field and a click target, so it is found once and cast separately;
		// iv_back and btn_submit are only click targets.
		view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
		target.btnMsg = Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
		viewBtnMsg = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
		viewIvBack = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
		viewBtnSubmit = view;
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
		ResetPasswordActivity target = this.target;
		// target is nulled before the fields are cleared, so a repeated call throws here instead
		// of touching views that were already released.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvTitle = null;
		target.etCerId = null;
		target.etPhone = null;
		target.etCode = null;
		target.btnMsg = null;

		// Detaching listeners drops the views' references to the captured activity.
		viewBtnMsg.setOnClickListener(null);
		viewBtnMsg = null;
		viewIvBack.setOnClickListener(null);
		viewIvBack = null;
		viewBtnSubmit.setOnClickListener(null);
		viewBtnSubmit = null;
	}
}
