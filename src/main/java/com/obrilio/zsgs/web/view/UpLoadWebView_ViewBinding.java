/*
 * Binds the upload web screen's views from its layout into the screen's fields and routes taps on
 * the back icon to its onViewClicked handler. The one-argument constructor searches the activity
 * window's decor view. unbind clears the fields and the listener, and a binding can be unbound
 * only once.
 */
package com.obrilio.zsgs.web.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrilio.zsgs.R;

public class UpLoadWebView_ViewBinding implements Unbinder {
  private UpLoadWebView target;

  private View ivBackView;

  @UiThread
  public UpLoadWebView_ViewBinding(UpLoadWebView target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpLoadWebView_ViewBinding(final UpLoadWebView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, so a layout without iv_back
    // fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener suppresses rapid repeat taps, so a quick double tap leads to one
    // onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpLoadWebView target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.progressBar = null;
    target.webView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
