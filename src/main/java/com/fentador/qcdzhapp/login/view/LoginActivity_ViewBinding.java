/*
 * Butter Knife view binding for LoginActivity: the constructor looks up each view by id under a
 * root view, stores it in the activity's fields and attaches click listeners that forward to the
 * activity's onViewClicked. The seven clickable views are also kept in this object's own fields,
 * so unbind can later detach their listeners and clear every reference. The constructor must run
 * once, after the layout exists, and unbind may run at most once after it.
 */
package com.fentador.qcdzhapp.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound/unbound flag: unbind nulls it, and a second unbind then throws.
   */
  private LoginActivity target;

  /**
   * Kept only so unbind can remove each listener; login and register have no activity field, so
   * these are their only references.
   */
  private View btnMsgView;
  private View ivCodeView;
  private View tvAliPayView;
  private View tvZongJuView;
  private View btnChangePasswordView;
  private View btnLoginView;
  private View btnRegisterView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set. Butter Knife's required lookups throw when an id is absent.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // Reused as a scratch reference for each clickable view in turn.
    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etVer = Utils.findRequiredViewAsType(source, R.id.et_ver, "field 'etVer'", EditText.class);
    // Looked up as a plain View first, so the same object can be cast into the activity field and
    // also kept here for the listener. The description string goes into the error if the view is
    // missing or of the wrong type.
    view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
    target.btnMsg = Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
    btnMsgView = view;
    // The debouncing listener filters rapid repeated clicks before doClick is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All seven listeners call this one method, which must tell the views apart by the id of
        // v.
        target.onViewClicked(v);
      }
    });
    target.llThirdLogin = Utils.findRequiredViewAsType(source, R.id.ll_thirdLogin, "field 'llThirdLogin'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.llRegister = Utils.findRequiredViewAsType(source, R.id.ll_register, "field 'llRegister'", LinearLayout.class);
    target.switcher = Utils.findRequiredViewAsType(source, R.id.switcher_view, "field 'switcher'", ViewSwitcher.class);
    view = Utils.findRequiredView(source, R.id.iv_code, "field 'ivCode' and method 'onViewClicked'");
    target.ivCode = Utils.castView(view, R.id.iv_code, "field 'ivCode'", ImageView.class);
    ivCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_alipay, "field 'tvAliPay' and method 'onViewClicked'");
    target.tvAliPay = Utils.castView(view, R.id.tv_alipay, "field 'tvAliPay'", TextView.class);
    tvAliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_zongju, "field 'tvZongJu' and method 'onViewClicked'");
    target.tvZongJu = Utils.castView(view, R.id.tv_zongju, "field 'tvZongJu'", TextView.class);
    tvZongJuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forget_password, "field 'btnChangePassword' and method 'onViewClicked'");
    target.btnChangePassword = Utils.castView(view, R.id.btn_forget_password, "field 'btnChangePassword'", Button.class);
    btnChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Only a listener is bound here; the activity keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onViewClicked'");
    btnRegisterView = view;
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
    // The field is copied to a local and nulled before anything else, so any later call fails the
    // null check.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so it no longer points at views after unbinding.
    target.etName = null;
    target.etPassword = null;
    target.etVer = null;
    target.btnMsg = null;
    target.llThirdLogin = null;
    target.scrollView = null;
    target.cardView = null;
    target.llRegister = null;
    target.switcher = null;
    target.ivCode = null;
    target.tvAliPay = null;
    target.tvZongJu = null;
    target.btnChangePassword = null;

    // Each anonymous listener captures the final target parameter, so clearing it stops the views
    // from keeping the activity reachable. These calls assume all seven views were found, which
    // the constructor's required lookups ensure.
    btnMsgView.setOnClickListener(null);
    btnMsgView = null;
    ivCodeView.setOnClickListener(null);
    ivCodeView = null;
    tvAliPayView.setOnClickListener(null);
    tvAliPayView = null;
    tvZongJuView.setOnClickListener(null);
    tvZongJuView = null;
    btnChangePasswordView.setOnClickListener(null);
    btnChangePasswordView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
  }
}
