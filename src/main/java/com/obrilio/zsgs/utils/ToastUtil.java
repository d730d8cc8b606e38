/*
 * Lazily created singleton that shows toasts in two ways. Text and string-resource messages go
 * through the ToastUtils library, which setmContext must initialise with the Application first;
 * each of those calls also sets the library's global gravity and offset. showView instead keeps
 * one Toast in mToast, created on first use and reused afterwards, and cancelToast acts only on
 * that one.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.AppUtils;
import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.hjq.toast.ToastUtils;

public class ToastUtil {
    private static ToastUtil instance;
    private Toast mToast = null;

    private ToastUtil() {

    }

    /**
     * synchronized makes the lazy creation happen once even when threads race.
     */
    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    /* --------------------------------取消Toast----------------------------------*/
    public void cancelToast() {
        // Only the showView toast is cancelled; messages shown through showMsg are unaffected.
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /* ---------------------------------传递Context---------------------------------*/
    public void setmContext(Application mContext) {
        // Must run before any showMsg call.
        ToastUtils.init(mContext);
    }

    /* ---------------------------------弹出框---------------------------------*/
    public void showMsg(String msg) {
        showMsg(msg, Gravity.BOTTOM);

    }

    @SuppressLint("ShowToast")
    public void showMsg(String msg, int gravity) {
        showMsg(msg,gravity,0,100);
    }


    @SuppressLint("ShowToast")
    public void showMsg(String msg, int gravity, int x, int y) {
        // Null, empty or whitespace-only messages are dropped silently.
        if (msg == null || TextUtils.isEmpty(msg.trim())) {
            return;
        }
        // ToastUtils.setGravity is global, so it positions this and later toasts; CENTER forces
        // the offsets to 0, while other gravities keep x and y, for example 0,100 from the
        // two-argument overload.
        if (gravity != Gravity.CENTER) {
            ToastUtils.setGravity(gravity, x, y);
        } else {
            ToastUtils.setGravity(gravity, 0, 0);
        }
        ToastUtils.show(msg);
    }

    public void showMsg(int id) {
        showMsg(id, Gravity.BOTTOM);

    }

    @SuppressLint("ShowToast")
    public void showMsg(int id, int gravity) {
        // Resource ids follow the same rule with the fixed offset 0,100 and skip the empty-text
        // check.
        if (gravity != Gravity.CENTER) {
            ToastUtils.setGravity(gravity, 0, 100);
        } else {
            ToastUtils.setGravity(gravity, 0, 0);
        }
        ToastUtils.show(id);
    }

    public void showView(View view) {
        showView(view, Gravity.BOTTOM);
    }

    public void showView(View view, int gravity) {
        // The first call creates the Toast with LONG duration; later calls reuse it and only
        // replace the view and gravity, so the duration stays LONG.
        if (mToast == null) {
            // The Toast is built with the application object from AppUtils rather than the view's
            // context.
            mToast = new Toast(AppUtils.getInstance().getApp());
            mToast.setGravity(gravity, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(view);
        } else {
            mToast.setView(view);
        }

        mToast.setGravity(gravity, 0, 0);
        mToast.setView(view);
        mToast.show();
    }
}
