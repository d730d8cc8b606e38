/*
 * Wires the views of an inflated AlreadyFragment2 layout into the fragment's fields, routes their
 * clicks back to it, and later undoes that wiring. The constructor looks up each view by resource
 * id under the source view and assigns it to a target field. For thirteen of these views it also
 * installs a debouncing listener that passes the clicked View to target.onViewClicked, so that
 * single method has to tell them apart by the View it receives. Each clickable view is also held
 * in a private field here, because unbind nulls the fragment's fields and still needs these
 * references to detach the listeners. The constructor needs the layout to exist already, and
 * unbind may run only once per instance.
 */
package com.fentador.qcdzhapp.already.view;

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

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.MyListView;

public class AlreadyFragment2_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private AlreadyFragment2 target;

  /**
   * This and the following View fields exist only so unbind can remove the listener from the same
   * view after the fragment's own reference to it has been cleared.
   */
  private View mcdjView;

  private View sldjView;

  private View jydjView;

  private View bmdjView;

  private View bgdjView;

  private View qszView;

  private View qsz2View;

  private View zqrView;

  private View zxdjView;

  private View jyzxView;

  private View btnLoginView;

  private View zzhmView;

  private View findView;

  /**
   * Runs on the UI thread because it reads and changes views. Butter Knife's findRequiredView
   * throws IllegalStateException when an id is missing, and its message includes the quoted
   * description, so each string names the field or method that needed the view. A view of the
   * wrong class fails the same way in castView or findRequiredViewAsType.
   */
  @UiThread
  public AlreadyFragment2_ViewBinding(final AlreadyFragment2 target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    // Reused for each clickable view: it holds the raw lookup so that one instance can be cast
    // into the target field, remembered in a private field and given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_mcdj, "field 'tvMcdj' and method 'onViewClicked'");
    target.tvMcdj = Utils.castView(view, R.id.tv_mcdj, "field 'tvMcdj'", TextView.class);
    mcdjView = view;
    // DebouncingOnClickListener suppresses a quick repeated click so onViewClicked is not run
    // twice for one double tap. The anonymous class captures target, so the view keeps the
    // fragment reachable until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Each header TextView is followed by its MyListView, which is only bound as a field and gets
    // no listener.
    target.listViewMcdj = Utils.findRequiredViewAsType(source, R.id.MyListView_mcdj, "field 'listViewMcdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_sldj, "field 'tvSldj' and method 'onViewClicked'");
    target.tvSldj = Utils.castView(view, R.id.tv_sldj, "field 'tvSldj'", TextView.class);
    sldjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewSldj = Utils.findRequiredViewAsType(source, R.id.MyListView_sldj, "field 'listViewSldj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_jydj, "field 'tvJydj' and method 'onViewClicked'");
    target.tvJydj = Utils.castView(view, R.id.tv_jydj, "field 'tvJydj'", TextView.class);
    jydjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewJydj = Utils.findRequiredViewAsType(source, R.id.MyListView_jydj, "field 'listViewJydj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_bmdj, "field 'tvBmdj' and method 'onViewClicked'");
    target.tvBmdj = Utils.castView(view, R.id.tv_bmdj, "field 'tvBmdj'", TextView.class);
    bmdjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewBmdj = Utils.findRequiredViewAsType(source, R.id.MyListView_bmdj, "field 'listViewBmdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_bgdj, "field 'tvBgdj' and method 'onViewClicked'");
    target.tvBgdj = Utils.castView(view, R.id.tv_bgdj, "field 'tvBgdj'", TextView.class);
    bgdjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewBgdj = Utils.findRequiredViewAsType(source, R.id.MyListView_bgdj, "field 'listViewBgdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_qsz, "field 'tvQsz' and method 'onViewClicked'");
    target.tvQsz = Utils.castView(view, R.id.tv_qsz, "field 'tvQsz'", TextView.class);
    qszView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewQsz = Utils.findRequiredViewAsType(source, R.id.MyListView_qsz, "field 'listViewQsz'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_qsz2, "field 'tvQsz2' and method 'onViewClicked'");
    target.tvQsz2 = Utils.castView(view, R.id.tv_qsz2, "field 'tvQsz2'", TextView.class);
    qsz2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewQsz2 = Utils.findRequiredViewAsType(source, R.id.MyListView_qsz2, "field 'listViewQsz2'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_zqr, "field 'tvZqr' and method 'onViewClicked'");
    target.tvZqr = Utils.castView(view, R.id.tv_zqr, "field 'tvZqr'", TextView.class);
    zqrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewZqr = Utils.findRequiredViewAsType(source, R.id.MyListView_zqr, "field 'listViewZqr'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_zxdj, "field 'tvZxdj' and method 'onViewClicked'");
    target.tvZxdj = Utils.castView(view, R.id.tv_zxdj, "field 'tvZxdj'", TextView.class);
    zxdjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewZxdj = Utils.findRequiredViewAsType(source, R.id.MyListView_zxdj, "field 'listViewZxdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_jyzx, "field 'tvJyzx' and method 'onViewClicked'");
    target.tvJyzx = Utils.castView(view, R.id.tv_jyzx, "field 'tvJyzx'", TextView.class);
    jyzxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewJyzx = Utils.findRequiredViewAsType(source, R.id.MyListView_jyzx, "field 'listViewJyzx'", MyListView.class);
    // btn_login is bound as a TextView; castView only requires the view to be a TextView instance,
    // so a Button at this id also passes because Button extends TextView.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // llUnLogin is a plain lookup with no listener, so unbind only nulls its field.
    target.llUnLogin = Utils.findRequiredViewAsType(source, R.id.ll_unLogin, "field 'llUnLogin'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_zzhm, "field 'tvZzhm' and method 'onViewClicked'");
    target.tvZzhm = Utils.castView(view, R.id.tv_zzhm, "field 'tvZzhm'", TextView.class);
    zzhmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewZzhm = Utils.findRequiredViewAsType(source, R.id.MyListView_zzhm, "field 'listViewZzhm'", MyListView.class);
    // The remaining containers are plain lookups as well: no listener and no private copy, so
    // unbind only clears the fragment's fields for them.
    target.dataView = Utils.findRequiredViewAsType(source, R.id.data_view, "field 'dataView'", ScrollView.class);
    target.llMc = Utils.findRequiredViewAsType(source, R.id.ll_mc, "field 'llMc'", LinearLayout.class);
    target.llZzhm = Utils.findRequiredViewAsType(source, R.id.ll_zzhm, "field 'llZzhm'", LinearLayout.class);
    target.llSl = Utils.findRequiredViewAsType(source, R.id.ll_sl, "field 'llSl'", LinearLayout.class);
    target.llGtjy = Utils.findRequiredViewAsType(source, R.id.ll_gtjy, "field 'llGtjy'", LinearLayout.class);
    target.llBm = Utils.findRequiredViewAsType(source, R.id.ll_bm, "field 'llBm'", LinearLayout.class);
    target.llBg = Utils.findRequiredViewAsType(source, R.id.ll_bg, "field 'llBg'", LinearLayout.class);
    target.llQsz = Utils.findRequiredViewAsType(source, R.id.ll_qsz, "field 'llQsz'", LinearLayout.class);
    target.llQsz2 = Utils.findRequiredViewAsType(source, R.id.ll_qsz2, "field 'llQsz2'", LinearLayout.class);
    target.llZqr = Utils.findRequiredViewAsType(source, R.id.ll_zqr, "field 'llZqr'", LinearLayout.class);
    target.llZx = Utils.findRequiredViewAsType(source, R.id.ll_zx, "field 'llZx'", LinearLayout.class);
    target.llJyzx = Utils.findRequiredViewAsType(source, R.id.ll_jyzx, "field 'llJyzx'", LinearLayout.class);
    // tv_find has no field on the fragment and its description names only the method, so findView
    // is the only reference to this view, kept for unbind.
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
    AlreadyFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the guard above trips on any later call even if a step
    // below throws.
    this.target = null;

    // Drops the fragment's references to the bound views so they can be collected once nothing
    // else refers to them. Any later use of these fields in the fragment sees null.
    target.tvTitle = null;
    target.ivBack = null;
    target.tvMcdj = null;
    target.listViewMcdj = null;
    target.tvSldj = null;
    target.listViewSldj = null;
    target.tvJydj = null;
    target.listViewJydj = null;
    target.tvBmdj = null;
    target.listViewBmdj = null;
    target.tvBgdj = null;
    target.listViewBgdj = null;
    target.tvQsz = null;
    target.listViewQsz = null;
    target.tvQsz2 = null;
    target.listViewQsz2 = null;
    target.tvZqr = null;
    target.listViewZqr = null;
    target.tvZxdj = null;
    target.listViewZxdj = null;
    target.tvJyzx = null;
    target.listViewJyzx = null;
    target.btnLogin = null;
    target.llUnLogin = null;
    target.tvZzhm = null;
    target.listViewZzhm = null;
    target.dataView = null;
    target.llMc = null;
    target.llZzhm = null;
    target.llSl = null;
    target.llGtjy = null;
    target.llBm = null;
    target.llBg = null;
    target.llQsz = null;
    target.llQsz2 = null;
    target.llZqr = null;
    target.llZx = null;
    target.llJyzx = null;

    // Removing each listener breaks the link from the view to the anonymous listener that holds
    // the fragment; the private field is then nulled too. These fields cannot be null here,
    // because the constructor either sets every one of them or throws.
    mcdjView.setOnClickListener(null);
    mcdjView = null;
    sldjView.setOnClickListener(null);
    sldjView = null;
    jydjView.setOnClickListener(null);
    jydjView = null;
    bmdjView.setOnClickListener(null);
    bmdjView = null;
    bgdjView.setOnClickListener(null);
    bgdjView = null;
    qszView.setOnClickListener(null);
    qszView = null;
    qsz2View.setOnClickListener(null);
    qsz2View = null;
    zqrView.setOnClickListener(null);
    zqrView = null;
    zxdjView.setOnClickListener(null);
    zxdjView = null;
    jyzxView.setOnClickListener(null);
    jyzxView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    zzhmView.setOnClickListener(null);
    zzhmView = null;
    findView.setOnClickListener(null);
    findView = null;
  }
}
