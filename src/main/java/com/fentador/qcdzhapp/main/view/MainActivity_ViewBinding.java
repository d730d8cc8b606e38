/*
 * Binds MainActivity's views and click handlers the ButterKnife way. The constructor looks up each
 * view by id under the source view: rbBusiness and rlRoot are stored on the activity, and
 * debouncing click listeners are attached. The four tabs call onViewClicked(View) and the QR area
 * calls onViewClicked(). A missing or mistyped view makes the lookup throw, using the description
 * string given. unbind reverses this: it detaches every listener, nulls the fields and can run
 * only once.
 */
package com.fentador.qcdzhapp.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View rbBusinessView;

  private View rbAlreadyView;

  private View rbLawView;

  private View rbMineView;

  private View llQrCodeView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The window's decor view serves as the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method that need this view; it appears in the exception
    // if the view is missing.
    view = Utils.findRequiredView(source, R.id.rb_business, "field 'rbBusiness' and method 'onViewClicked'");
    target.rbBusiness = Utils.castView(view, R.id.rb_business, "field 'rbBusiness'", RadioButton.class);
    rbBusinessView = view;
    // DebouncingOnClickListener drops further clicks until its reset runs on the main thread, so a
    // quick double tap triggers one switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rb_already, "method 'onViewClicked'");
    rbAlreadyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_law, "method 'onViewClicked'");
    rbLawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_mine, "method 'onViewClicked'");
    rbMineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_qr_code, "method 'onViewClicked'");
    llQrCodeView = view;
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
    MainActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbBusiness = null;
    target.rlRoot = null;

    // Listeners are removed so the views no longer keep the activity reachable.
    rbBusinessView.setOnClickListener(null);
    rbBusinessView = null;
    rbAlreadyView.setOnClickListener(null);
    rbAlreadyView = null;
    rbLawView.setOnClickListener(null);
    rbLawView = null;
    rbMineView.setOnClickListener(null);
    rbMineView = null;
    llQrCodeView.setOnClickListener(null);
    llQrCodeView = null;
  }
}
