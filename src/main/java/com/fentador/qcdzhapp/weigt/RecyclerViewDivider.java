package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线。mode：0 行间横线，1 列间竖线，2 网格（每项右侧和底部都画线）。
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private static final int MODE_HORIZONTAL = 0;
    private static final int MODE_VERTICAL = 1;
    private static final int MODE_GRID = 2;

    private final int mode;
    private final int thickness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RecyclerViewDivider(Builder builder) {
        this.mode = builder.mode;
        this.thickness = builder.thickness;
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Mode values other than 0, 1 or 2 reserve no space and draw nothing.
        int right = mode == MODE_VERTICAL || mode == MODE_GRID ? thickness : 0;
        int bottom = mode == MODE_HORIZONTAL || mode == MODE_GRID ? thickness : 0;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Bounds include the child's margins so lines sit outside the margin, in the offset
            // area.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (mode == MODE_HORIZONTAL || mode == MODE_GRID) {
                // In grid mode the bottom line runs thickness past the right edge to fill the
                // corner where both lines meet; with right 100 and thickness 2 it ends at 102.
                c.drawRect(left, bottom, right + (mode == MODE_GRID ? thickness : 0), bottom + thickness, paint);
            }
            if (mode == MODE_VERTICAL || mode == MODE_GRID) {
                c.drawRect(right, top, right + thickness, bottom, paint);
            }
        }
    }

    public static class Builder {
        private int mode = MODE_HORIZONTAL;
        private int color = Color.parseColor("#DDDDDD");
        private int thickness = 1;

        public Builder(Context context) {
        }

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder color(String color) {
            // Throws IllegalArgumentException for a string Color.parseColor does not accept.
            this.color = Color.parseColor(color);
            return this;
        }

        /**
         * 线宽（px）
         */
        public Builder thickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        public RecyclerViewDivider create() {
            return new RecyclerViewDivider(this);
        }
    }
}
