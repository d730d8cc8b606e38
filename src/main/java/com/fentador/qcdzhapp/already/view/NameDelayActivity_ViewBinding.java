/*
 * Binds the 名称延期 screen's views into a NameDelayActivity and routes taps on the submit button and
 * the back icon to the activity's onViewClicked. Each lookup is by id in a source view and is
 * required, so a missing view or one of the wrong type makes the constructor fail. The clickable
 * views are kept in two fields so that unbind can remove their listeners. unbind sets every bound
 * field back to null and throws if called twice.
 */
package com.fentador.qcdzhapp.already.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class NameDelayActivity_ViewBinding implements Unbinder {
    private NameDelayActivity target;

    /**
     * Holds the submit button for listener removal; the next field holds the back icon.
     */
    private View view2131296355;
    private View view2131296581;

    @UiThread
    public NameDelayActivity_ViewBinding(NameDelayActivity target) {
        // Searches the whole window's decor view, which works only after the activity's layout is
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NameDelayActivity_ViewBinding(final NameDelayActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
        target.etOldDate = Utils.findRequiredViewAsType(source, R.id.et_old_date, "field 'etOldDate'", EditText.class);
        target.etNewDate = Utils.findRequiredViewAsType(source, R.id.et_new_date, "field 'etNewDate'", EditText.class);
        target.etReason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'etReason'", EditText.class);
        target.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
        // The submit button is both stored in a field and given a click listener, so this single
        // lookup serves both.
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
        target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
        view2131296355 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The back icon is bound only for its click, so no activity field receives it.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        view2131296581 = view;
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
        NameDelayActivity target = this.target;
        // target is nulled on the first call, so a repeated unbind reaches this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.etNumber = null;
        target.etOldDate = null;
        target.etNewDate = null;
        target.etReason = null;
        target.etRemark = null;
        target.btnSubmit = null;

        // Removing the listeners ends the views' hold on the activity through the click handlers.
        view2131296355.setOnClickListener(null);
        view2131296355 = null;
        view2131296581.setOnClickListener(null);
        view2131296581 = null;
    }
}
