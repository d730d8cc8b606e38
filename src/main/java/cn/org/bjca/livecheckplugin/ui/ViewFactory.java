/*
 * Builds the liveness screen in code instead of XML. createLiveLayout returns a square camera area
 * on top with the step area below, and the two page methods make the pages the pager shows.
 * Controls carry string tags instead of resource ids, and callers find them with findViewWithTag,
 * so a tag changed here must also change at every lookup. Each call creates fresh views, and as
 * with any Android view, one page view must not be added to two parents.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import cn.org.bjca.livecheckplugin.preview.PreviewView;
import cn.org.bjca.livecheckplugin.widget.StepProgressView;
import cn.org.bjca.livecheckplugin.widget.StepViewPager;

/**
 * 在代码中构建活体检测界面。LiveActivity 按 tag 查找控件:
 * BACK、PREVIEW、TOP_IV、BOTTOM_RL、VIEW_PAGER、FACE_STEP_PROCESS，步骤页中的 FACE_STEP、FACE_STEP_TIP，
 * 准备页中的 READY_TIP。
 */
final class ViewFactory {

    /**
     * No instances; every factory method is static.
     */
    private ViewFactory() {
    }

    /** 上方预览，下方步骤页与倒计时 */
    static View createLiveLayout(Activity activity) {
        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.WHITE);

        FrameLayout top = new FrameLayout(activity);
        // Needs a real id because the bottom area's BELOW rule refers to it; RelativeLayout rules
        // cannot refer to tags.
        top.setId(View.generateViewId());
        PreviewView preview = new PreviewView(activity);
        preview.setTag("PREVIEW");
        // FrameLayout draws children in the order they are added, so the preview is at the bottom,
        // TOP_IV covers it, and the BACK text sits on top where it receives touches first.
        top.addView(preview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView topImage = new ImageView(activity);
        topImage.setTag("TOP_IV");
        topImage.setScaleType(ImageView.ScaleType.FIT_XY);
        top.addView(topImage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView back = new TextView(activity);
        back.setTag("BACK");
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(dp(activity, 12), dp(activity, 12), dp(activity, 12), dp(activity, 12));
        top.addView(back, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().widthPixels);
        root.addView(top, topParams);

        RelativeLayout bottom = new RelativeLayout(activity);
        bottom.setTag("BOTTOM_RL");
        StepViewPager pager = new StepViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setTag("VIEW_PAGER");
        bottom.addView(pager, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StepProgressView progress = new StepProgressView(activity);
        progress.setTag("FACE_STEP_PROCESS");
        // The countdown ring starts hidden.
        progress.setVisibility(View.GONE);
        // A 48 dp square pinned to the top-right corner with 12 dp margins; it is added after the
        // pager, so it draws over it.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(dp(activity, 48), dp(activity, 48));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressParams.setMargins(0, dp(activity, 12), dp(activity, 12), 0);
        bottom.addView(progress, progressParams);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed under the square top area and stretched over the rest of the screen.
        bottomParams.addRule(RelativeLayout.BELOW, top.getId());
        root.addView(bottom, bottomParams);
        return root;
    }

    /** 准备页: 提示正对屏幕 */
    static View createReadyPage(Activity activity) {
        LinearLayout page = page(activity);
        TextView tip = tipView(activity);
        tip.setTag("READY_TIP");
        tip.setText("请正对屏幕，保持光线充足");
        page.addView(tip);
        return page;
    }

    /** 动作页: 动作动画与提示文字 */
    static View createStepPage(Activity activity) {
        // Each call makes a new page with its own FACE_STEP and FACE_STEP_TIP, so look these tags
        // up on a single page, not on the root, where more than one page could match.
        LinearLayout page = page(activity);
        ImageView step = new ImageView(activity);
        step.setTag("FACE_STEP");
        page.addView(step, new LinearLayout.LayoutParams(dp(activity, 96), dp(activity, 96)));
        TextView tip = tipView(activity);
        tip.setTag("FACE_STEP_TIP");
        page.addView(tip);
        return page;
    }

    /** 读取 assets 中的图片；图片缺失或无法解码时返回透明图 (动画帧不能为 null) */
    static Drawable loadAssetDrawable(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // createFromStream returns null for data it cannot decode, and that case falls through
            // to the transparent drawable.
            Drawable drawable = Drawable.createFromStream(in, path);
            if (drawable != null) {
                return drawable;
            }
        } catch (IOException e) {
            // 缺失时同样用透明图
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    private static LinearLayout page(Activity activity) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    private static TextView tipView(Activity activity) {
        TextView tip = new TextView(activity);
        tip.setTextColor(Color.DKGRAY);
        // 18 sp, so the tip text follows the user's font-scale setting.
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(0, dp(activity, 12), 0, 0);
        return tip;
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels using the display density and truncates the result; for example,
        // 12 dp is 36 px at density 3.0 and 18 px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
