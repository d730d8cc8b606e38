/*
 * Connects MainActivity's fields and click handlers to views in its layout. The constructor looks
 * up each view by id, assigns the radio buttons and root layout to the activity's fields, and
 * attaches debouncing listeners. The four tab buttons call onViewClicked(View) and the QR entry
 * calls onViewClicked(). The views are kept so unbind can remove the listeners and null the
 * fields; a second unbind call throws.
 */
package com.obrilio.zsgs.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrilio.zsgs.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private MainActivity target;

  private View rbBusinessView;

  private View rbAlreadyView;

  private View rbLawView;

  private View rbUserView;

  /**
   * Kept only so unbind can detach its listener, since the QR view has no field on the activity.
   */
  private View qrCodeView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Binds against the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails with a message naming the field and handler that needed it.
    view = Utils.findRequiredView(source, R.id.rb_business, "field 'rbBusiness' and method 'onViewClicked'");
    target.rbBusiness = Utils.castView(view, R.id.rb_business, "field 'rbBusiness'", RadioButton.class);
    rbBusinessView = view;
    // The debouncing listener drops rapid repeat clicks and passes the clicked view on, so
    // onViewClicked can tell the tabs apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_already, "field 'rbAlready' and method 'onViewClicked'");
    target.rbAlready = Utils.castView(view, R.id.rb_already, "field 'rbAlready'", RadioButton.class);
    rbAlreadyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_law, "field 'rbLaw' and method 'onViewClicked'");
    target.rbLaw = Utils.castView(view, R.id.rb_law, "field 'rbLaw'", RadioButton.class);
    rbLawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_mine, "field 'rbUser' and method 'onViewClicked'");
    target.rbUser = Utils.castView(view, R.id.rb_mine, "field 'rbUser'", RadioButton.class);
    rbUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The root layout only gets its field assigned; it has no listener.
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_qr_code, "method 'onViewClicked'");
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbBusiness = null;
    target.rbAlready = null;
    target.rbLaw = null;
    target.rbUser = null;
    target.rlRoot = null;

    // Listeners are removed so the views no longer call into the released activity.
    rbBusinessView.setOnClickListener(null);
    rbBusinessView = null;
    rbAlreadyView.setOnClickListener(null);
    rbAlreadyView = null;
    rbLawView.setOnClickListener(null);
    rbLawView = null;
    rbUserView.setOnClickListener(null);
    rbUserView = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
  }
}
