/*
 * Both touch methods return false, so the pager neither intercepts nor consumes touches and swipes
 * do not change pages; only setCurrentItem from code does.
 */
package cn.org.bjca.livecheckplugin.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 检测步骤页: 只由检测流程翻页，不响应手势滑动。
 */
public class StepViewPager extends ViewPager {

    public StepViewPager(Context context) {
        super(context);
    }

    public StepViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
