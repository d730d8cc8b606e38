/*
 * Serves as the base for the app's screens. onCreate locks portrait, quits early when the launch
 * intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, then sets the subclass layout from setViewId,
 * binds views with ButterKnife, sets up ImmersionBar, sizes a status-bar spacer view, and finally
 * calls initView and then initData. Touch and pause handlers hide the soft keyboard. onDestroy
 * cancels the requests tagged with this activity on the shared Volley queue from QcdzhApplication,
 * then releases ImmersionBar.
 */
package com.fentador.qcdzhapp.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.gyf.barlibrary.ImmersionBar;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.utils.BaseUtil;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds the simple name of the runtime subclass. For
     * com.fentador.qcdzhapp.base.CheckPhoneActivity, lastIndexOf(".") finds the last dot and
     * substring keeps only CheckPhoneActivity.
     */
    protected String TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Subclasses return the layout resource id; it is read once, in onCreate.
     */
    protected abstract int setViewId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When the system reports that the activity was brought to front, this instance finishes
        // before inflating or binding anything, so initView and initData never run for it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        //加载布局
        setContentView(setViewId());
        // Must follow setContentView, because ButterKnife looks the fields up in the inflated
        // layout, and initView relies on those fields.
        ButterKnife.bind(this);
        ImmersionBar.with(this).keyboardEnable(true).init();
        // Only layouts that contain a view with id view get a sized spacer; other layouts skip
        // this step.
        View v = (View) findViewById(R.id.view);
        if (null != v) {
            initStatusBar(v);
        }
        initView();
        initData();
    }

    /**
     * Makes the spacer full width and exactly as tall as the status bar height from BaseUtil, so
     * content below it is not drawn under the immersive status bar.
     */
    private void initStatusBar(View v) {
        int statusBarHeight = BaseUtil.getInstance().getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = statusBarHeight;
        v.setLayoutParams(layoutParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().getDataString();
    }

    /**
     * 初始化布局
     */
    protected void initView() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 根据触摸位置判断是否需要隐藏软键盘
     *
     * @return true 表示隐藏, false 则不隐藏软键盘
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {

        // Any view that is not an EditText gives false, so hiding is only ever requested relative
        // to a text field.
        if (view != null && (view instanceof EditText)) {

            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            // True when the touch lies outside the field's rectangle, and points on an edge count
            // as outside. Example: left 100 and width 200 give right 300, so x=300 fails getX() <
            // right and the method returns true.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //强制隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard through the decor view's token whenever an input method is active, so
        // it does not stay up over the next screen.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /**
         *  判断是否需要隐藏输入法，防止有些页面输入法一直顶着
         */
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only the first down event of a gesture hides the keyboard; moves and ups pass straight
        // to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && inputMethodManager != null) {
                if (getCurrentFocus().getWindowToken() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // getRequestQueue creates the queue if it is absent, so this call always returns a queue;
        // cancelAll removes every request tagged with this activity.
        RequestQueue mRequestQueue = QcdzhApplication.getInstance().getRequestQueue();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
        }

        // ImmersionBar is released before super.onDestroy finishes the teardown.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

}
