/* Stand-in for ImmersionBar 2.x (com.gyf.barlibrary), not served by any registry: only the members the app calls. */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Immersive status bar for an activity: the layout extends under a transparent status bar
 * (a translucent one before Android 5). With keyboardEnable(true) the content view gets a bottom
 * padding as tall as the soft keyboard whenever the window does not shrink for it by itself.
 * One instance per activity; destroy() removes it.
 */
public class ImmersionBar {
    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private boolean keyboardEnable;
    private View content;
    private int basePaddingBottom;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
            }
            return bar;
        }
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            attachKeyboardListener();
        } else {
            detachKeyboardListener();
        }
    }

    public void destroy() {
        detachKeyboardListener();
        synchronized (BARS) {
            BARS.remove(activity);
        }
    }

    private void attachKeyboardListener() {
        if (keyboardListener != null) {
            return;
        }
        content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        basePaddingBottom = content.getPaddingBottom();
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fitKeyboard();
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private void detachKeyboardListener() {
        if (keyboardListener == null) {
            return;
        }
        content.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), basePaddingBottom);
        keyboardListener = null;
        content = null;
    }

    private void fitKeyboard() {
        View root = content.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        int covered = location[1] + content.getHeight() - visible.bottom;
        // Only a cover of at least a fifth of the window counts as a keyboard (not a navigation bar).
        int wanted = covered > root.getHeight() / 5 ? basePaddingBottom + covered : basePaddingBottom;
        if (content.getPaddingBottom() != wanted) {
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), wanted);
        }
    }
}
