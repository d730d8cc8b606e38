/*
 * Connects CheckPhoneActivity's bound fields and its onViewClicked handler to the views of the
 * layout. The constructor looks up each required view, casts it to the field type and attaches a
 * click listener that forwards to onViewClicked. unbind reverses all of this and may run only
 * once.
 */
package com.fentador.qcdzhapp.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class CheckPhoneActivity_ViewBinding implements Unbinder {
  private CheckPhoneActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View ivBackView;
  private View btnMsgView;
  private View btnNextView;

  @UiThread
  public CheckPhoneActivity_ViewBinding(CheckPhoneActivity activity) {
    // Binds against the decor view, so the ids are searched across the whole window.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public CheckPhoneActivity_ViewBinding(final CheckPhoneActivity target, View source) {
    this.target = target;
    target.tvTitle = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etName = (EditText)Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    // btn_msg is looked up once and used for both the field and the listener; the description
    // names both in the error raised when the view is missing.
    View view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
    target.btnMsg = (CustomButton)Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
    this.btnMsgView = view;
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etVer = (EditText) Utils.findRequiredViewAsType(source, R.id.et_ver, "field 'etVer'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    this.ivBackView = view;
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onViewClicked'");
    this.btnNextView = view;
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckPhoneActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.tvTitle = null;
      target.etName = null;
      target.btnMsg = null;
      target.etVer = null;
      // Listeners are removed so the views no longer hold the activity through their handlers.
      this.btnMsgView.setOnClickListener(null);
      this.btnMsgView = null;
      this.ivBackView.setOnClickListener(null);
      this.ivBackView = null;
      this.btnNextView.setOnClickListener(null);
      this.btnNextView = null;
    }
  }
}
