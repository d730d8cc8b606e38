/*
 * Connects SignForwardNoIndexActivity's view, tvTitle, container and signButton fields to the
 * layout by id. Only iv_back gets a click listener, which calls the activity's onViewClicked()
 * with no arguments through a debouncing listener. unbind clears the four fields and the listener
 * and fails if it is called twice.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class SignForwardNoIndexActivity_ViewBinding implements Unbinder {
  private SignForwardNoIndexActivity target;

  private View ivBackView;

  @UiThread
  public SignForwardNoIndexActivity_ViewBinding(SignForwardNoIndexActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignForwardNoIndexActivity_ViewBinding(final SignForwardNoIndexActivity target,
      View source) {
    this.target = target;

    View view;
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    // btn_sign is bound only as a field; no click listener is attached to it here.
    target.signButton = Utils.findRequiredViewAsType(source, R.id.btn_sign, "field 'signButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    // The view is kept so unbind can detach its listener.
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignForwardNoIndexActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.tvTitle = null;
    target.container = null;
    target.signButton = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
