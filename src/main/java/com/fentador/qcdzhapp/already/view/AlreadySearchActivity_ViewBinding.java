/*
 * Binds the search screen's views from a layout into fields of an AlreadySearchActivity and sends
 * taps on the back icon and the search button to its onViewClicked. The constructor looks up each
 * view by id in a source view and fails at once if a required view is absent or has the wrong
 * type. The two clickable views are kept in fields so that unbind can later detach their
 * listeners. unbind clears every field it set and may run only once.
 */
package com.fentador.qcdzhapp.already.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class AlreadySearchActivity_ViewBinding implements Unbinder {
    private AlreadySearchActivity target;

    /**
     * Holds the back icon so unbind can detach its listener; the field below does the same for the
     * search button.
     */
    private View view2131296581;
    private View view2131296351;

    @UiThread
    public AlreadySearchActivity_ViewBinding(AlreadySearchActivity target) {
        // Looks up views in the window's decor view, so the content view must already be set or
        // the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AlreadySearchActivity_ViewBinding(final AlreadySearchActivity target, View source) {
        this.target = target;

        View view;
        target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view2131296581 = view;
        // ButterKnife's debouncing listener collapses rapid repeat taps before calling
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
        // The search button gets a listener but no field, so the local view variable is reused to
        // keep it.
        view = Utils.findRequiredView(source, R.id.btn_search, "method 'onViewClicked'");
        view2131296351 = view;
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
        AlreadySearchActivity target = this.target;
        // A second call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view = null;
        target.ivBack = null;
        target.tvTitle = null;
        target.etInput = null;
        target.listView = null;

        // Detaching the listeners drops the views' references to the activity through the
        // anonymous click handlers.
        view2131296581.setOnClickListener(null);
        view2131296581 = null;
        view2131296351.setOnClickListener(null);
        view2131296351 = null;
    }
}
