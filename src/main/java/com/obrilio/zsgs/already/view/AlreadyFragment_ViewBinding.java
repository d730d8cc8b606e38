/*
 * Connects AlreadyFragment's annotated fields and click handler to views found under the given
 * root view, and undoes that in unbind. The constructor fills six fields and sets debouncing click
 * listeners on iv_back, btn_login and tv_find, all of which call onViewClicked. unbind nulls the
 * same fields and removes those listeners.
 */
package com.obrilio.zsgs.already.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrilio.zsgs.R;

public class AlreadyFragment_ViewBinding implements Unbinder {
  private AlreadyFragment target;

  private View ivBackClickView;

  private View btnLoginClickView;

  private View tvFindClickView;

  @UiThread
  public AlreadyFragment_ViewBinding(final AlreadyFragment target, View source) {
    this.target = target;

    // The findRequired lookups throw if a view is missing or has the wrong type, so the layout
    // must contain each id.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackClickView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap runs
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    btnLoginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llUnLogin = Utils.findRequiredViewAsType(source, R.id.ll_unLogin, "field 'llUnLogin'", LinearLayout.class);
    target.dataView = Utils.findRequiredViewAsType(source, R.id.data_view, "field 'dataView'", ScrollView.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.list_parent, "field 'llParent'", LinearLayout.class);
    // tv_find gets only a click listener and no field, and it is searched under source like the
    // others.
    view = Utils.findRequiredView(source, R.id.tv_find, "method 'onViewClicked'");
    tvFindClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlreadyFragment target = this.target;
    // A second unbind finds target null and throws, so the fragment must unbind exactly once per
    // bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.btnLogin = null;
    target.llUnLogin = null;
    target.dataView = null;
    target.llParent = null;

    // Removing the listeners stops the views from holding on to the fragment through the anonymous
    // listeners after unbind.
    ivBackClickView.setOnClickListener(null);
    ivBackClickView = null;
    btnLoginClickView.setOnClickListener(null);
    btnLoginClickView = null;
    tvFindClickView.setOnClickListener(null);
    tvFindClickView = null;
  }
}
