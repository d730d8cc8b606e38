/*
 * Connects PoliceCertActivity's annotated fields to the views in its layout and routes clicks on
 * the SMS, photo, end-date and back views to onViewClicked. The one-argument constructor binds
 * against the window's decor view. The two-argument constructor finds each required view by id and
 * fails with the quoted field name if a view is missing or has the wrong type. unbind reverses all
 * of this once: it nulls the fields, detaches the four click listeners, and throws if it is called
 * again.
 */
package com.fentador.qcdzhapp.certification.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class PoliceCertActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also uses it to detect that the bindings are already cleared.
   */
  private PoliceCertActivity target;

  /**
   * The four clickable views are kept so that unbind can remove their listeners. The back view is
   * kept only for this, because the activity has no field for it.
   */
  private View btnMsgView;
  private View btnPhotoView;
  private View tvEndDataView;
  private View ivBackView;

  @UiThread
  public PoliceCertActivity_ViewBinding(PoliceCertActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PoliceCertActivity_ViewBinding(final PoliceCertActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etCerNo = Utils.findRequiredViewAsType(source, R.id.et_cerNo, "field 'etCerNo'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    // The view is looked up once and then cast, because the same view needs both the field
    // assignment and a click listener.
    view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
    target.btnMsg = Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
    btnMsgView = view;
    // The debouncing listener ignores further clicks until the main thread resets it, so a quick
    // double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_photo, "field 'btnPhoto' and method 'onViewClicked'");
    target.btnPhoto = Utils.castView(view, R.id.btn_photo, "field 'btnPhoto'", Button.class);
    btnPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.tv_end_data, "field 'tvEndData' and method 'onViewClicked'");
    target.tvEndData = Utils.castView(view, R.id.tv_end_data, "field 'tvEndData'", TextView.class);
    tvEndDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llCertEndDate = Utils.findRequiredViewAsType(source, R.id.ll_cert_end_date, "field 'llCertEndDate'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PoliceCertActivity target = this.target;
    // A second call to unbind throws here before anything else is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.etName = null;
    target.etCerNo = null;
    target.etPhone = null;
    target.btnMsg = null;
    target.etCode = null;
    target.btnPhoto = null;
    target.scrollView = null;
    target.tvEndData = null;
    target.llCertEndDate = null;

    btnMsgView.setOnClickListener(null);
    btnMsgView = null;
    btnPhotoView.setOnClickListener(null);
    btnPhotoView = null;
    tvEndDataView.setOnClickListener(null);
    tvEndDataView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
