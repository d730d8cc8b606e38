/*
 * Binds the views of an inflated AlreadyFragment layout to the fragment's fields and undoes this
 * in unbind. Two views, btn_login and tv_find, get debouncing listeners that pass the clicked View
 * to target.onViewClicked. Both are also kept in private fields so unbind can detach those
 * listeners after nulling the fragment's fields.
 */
package com.fentador.qcdzhapp.already.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class AlreadyFragment_ViewBinding implements Unbinder {
  private AlreadyFragment target;

  private View btnLoginView;

  private View findView;

  @UiThread
  public AlreadyFragment_ViewBinding(final AlreadyFragment target, View source) {
    this.target = target;

    // view is bound as a plain View without a cast, so any view class at that id is accepted.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.expandListView = Utils.findRequiredViewAsType(source, R.id.expand_listView, "field 'expandListView'", ExpandableListView.class);
    View view;
    // The same lookup fills btnLogin, is kept in btnLoginView and gets the listener, so all three
    // refer to one instance.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llUnLogin = Utils.findRequiredViewAsType(source, R.id.ll_unLogin, "field 'llUnLogin'", LinearLayout.class);
    target.tvNotify = Utils.findRequiredViewAsType(source, R.id.tv_notify, "field 'tvNotify'", TextView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    // tv_find only triggers onViewClicked and has no field on the fragment; findView is its only
    // reference, kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_find, "method 'onViewClicked'");
    findView = view;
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
    AlreadyFragment target = this.target;
    // A second unbind finds target null and throws; clearing target next makes that hold even if a
    // later step fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.expandListView = null;
    target.btnLogin = null;
    target.llUnLogin = null;
    target.tvNotify = null;
    target.refresh = null;

    // The listeners capture the fragment, so they are removed before the private references are
    // dropped.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    findView.setOnClickListener(null);
    findView = null;
  }
}
