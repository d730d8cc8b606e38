/*
 * Binds ZxingActivity's views: the constructor finds the required title and scanner views, assigns
 * them to the activity's fields, and attaches debounced click listeners that send iv_back and
 * iv_close to onViewClicked. unbind may be called once; it nulls the fields and detaches both
 * listeners.
 */
package com.fentador.qcdzhapp.qrcode;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mylhyl.zxing.scanner.ScannerView;
import com.fentador.qcdzhapp.R;

public class ZxingActivity_ViewBinding implements Unbinder {
  private ZxingActivity target;

  private View viewIvBack;

  private View viewIvClose;

  public ZxingActivity_ViewBinding(ZxingActivity target) {
    // Without an explicit root view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ZxingActivity_ViewBinding(final ZxingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, so a
    // layout change fails here at bind time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.view = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field 'view'", ScannerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewIvBack = view;
    // A debouncing listener drops rapid repeat clicks, so a double tap cannot open the gallery
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ZxingActivity target = this.target;
    // A second unbind throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.view = null;

    // The listeners are removed so the views no longer hold references to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
