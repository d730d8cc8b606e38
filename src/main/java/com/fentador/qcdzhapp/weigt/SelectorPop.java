/*
 * Builds a popup whose content is a white vertical list: one 50dp row for each option, each
 * followed by a 1dp divider, then an 8dp strip and a cancel row. Every row sends its click through
 * the single listener in click. That listener is read at tap time, so setClick may be called after
 * construction, and taps before then do nothing. The window spans the full width, wraps its height
 * and takes focus.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 底部选择弹窗：每个选项一行，最后是取消。点击选项回调 selector(选项文字)，点击取消回调 cancel()。
 */
public class SelectorPop extends PopupWindow {

    /**
     * Read on each tap, not when the rows are built. While it is null, every tap is ignored.
     */
    private OnClick click;

    public SelectorPop(Activity activity, List<String> items) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // A null list gives a popup with only the 8dp strip and the cancel row.
        if (items != null) {
            // item is final so each anonymous listener keeps its own row's text. Duplicate texts
            // give separate rows that report the same string.
            for (final String item : items) {
                TextView itemView = createItem(activity, item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (click != null) click.selector(item);
                    }
                });
                layout.addView(itemView);
                layout.addView(createLine(activity, 1));
            }
        }
        // This thicker strip follows the last option's 1dp divider and sets the cancel row apart
        // from the options.
        layout.addView(createLine(activity, 8));
        TextView cancelView = createItem(activity, "取消");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) click.cancel();
            }
        });
        layout.addView(cancelView);

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent drawable replaces the window's default background, so only the white
        // layout is drawn.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setClick(OnClick click) {
        this.click = click;
    }

    private static TextView createItem(Activity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50)));
        return textView;
    }

    private static View createLine(Activity activity, int heightDp) {
        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, heightDp)));
        return line;
    }

    /**
     * Scales by the screen density and truncates toward zero. For example, 50dp at density 3.0
     * gives 150 px.
     */
    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    public interface OnClick {
        void cancel();

        void selector(String item);
    }
}
