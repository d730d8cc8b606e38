/*
 * Binds TencentCertActivity's views for the binding library: it looks up the required tv_title
 * TextView into tvTitle and puts a debounced click listener on iv_close that calls onViewClicked.
 * unbind reverses this once and throws if called again.
 */
package com.fentador.qcdzhapp.certification.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class TencentCertActivity_ViewBinding implements Unbinder {
  private TencentCertActivity target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View view7f090147;

  @UiThread
  public TencentCertActivity_ViewBinding(TencentCertActivity target) {
    // The window's decor view is used as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TencentCertActivity_ViewBinding(final TencentCertActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    view7f090147 = view;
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
    TencentCertActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;

    view7f090147.setOnClickListener(null);
    view7f090147 = null;
  }
}
