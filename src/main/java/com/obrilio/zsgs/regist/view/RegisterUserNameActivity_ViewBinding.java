/*
 * Connects RegisterUserNameActivity's annotated fields and its onViewClicked handler to views in
 * the layout, and undoes that connection on unbind. The first constructor uses the window's decor
 * view as the search root. The second looks up each required view by id and fails with the given
 * field or method description if one is missing. The back and submit views each get a debounced
 * listener that forwards to onViewClicked, and both views are kept in fields so unbind can detach
 * those listeners.
 */
package com.obrilio.zsgs.regist.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrilio.zsgs.R;

public class RegisterUserNameActivity_ViewBinding implements Unbinder {
    private RegisterUserNameActivity target;

    private View view2131493167;
    private View view2131492950;

    @UiThread
    public RegisterUserNameActivity_ViewBinding(RegisterUserNameActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterUserNameActivity_ViewBinding(final RegisterUserNameActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
        target.etPassword1 = Utils.findRequiredViewAsType(source, R.id.et_password1, "field 'etPassword1'", EditText.class);
        target.etPassword2 = Utils.findRequiredViewAsType(source, R.id.et_password2, "field 'etPassword2'", EditText.class);
        target.tvPwdNotify = Utils.findRequiredViewAsType(source, R.id.tv_pwd_notify, "field 'tvPwdNotify'", TextView.class);
        target.tvAcountNotify = Utils.findRequiredViewAsType(source, R.id.tv_acount_notify, "field 'tvAcountNotify'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        view2131493167 = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so a double tap on submit does not send twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
        view2131492950 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterUserNameActivity target = this.target;
        // unbind may run only once: a second call throws because target is already cleared.
        // Clearing the fields and listeners releases the references to the activity's views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.etName = null;
        target.etPassword1 = null;
        target.etPassword2 = null;
        target.tvPwdNotify = null;
        target.tvAcountNotify = null;

        view2131493167.setOnClickListener(null);
        view2131493167 = null;
        view2131492950.setOnClickListener(null);
        view2131492950 = null;
    }
}
