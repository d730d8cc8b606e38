/*
 * Builds a password pad: a vertical LinearLayout that stacks an optional title row, a row of six
 * masked cells and a three-column keypad whose ten digits are shuffled each time the view is
 * constructed. Keypad clicks edit the shared StringBuilder, and changeEdit then compares its
 * length with count to star or clear one cell. The InputListener hears title clicks, the cancel
 * key and the completed six-digit entry. The typed digits leave the view only through inputOver,
 * since builder has no getter.
 */
package com.obrilio.zsgs.weigt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.zsgs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PassWordInputEdit extends LinearLayout {

    private static final int NUMBERS = 10;
    /**
     * Twelve slots fill four rows of three: ten digits plus the cancel and delete keys.
     */
    private static final int BTN_COUNT = 12;
    private static final int PASSWORD_LENGTH = 6;
    private Context mContext;
    private String title;
    private boolean titleEnable;
    private int titleColor;
    private int titleSize;
    private int oneDp;
    private int tenDp;
    private int fiftyDp;
    /**
     * Key labels by grid position, shared by the adapter and the click handler.
     */
    private List<String> datas;
    private LinearLayout editLayout;
    /**
     * How many cells currently show a star; it trails builder's length until changeEdit syncs
     * them.
     */
    private int count = 0;
    private StringBuilder builder;
    private InputListener listener;

    public PassWordInputEdit(Context context) {
        this(context, null);
    }

    public PassWordInputEdit(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassWordInputEdit(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(VERTICAL);
        init(attrs);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PassWordInputEdit);
        title = typedArray.getString(R.styleable.PassWordInputEdit_titleMsg);
        titleEnable = typedArray.getBoolean(R.styleable.PassWordInputEdit_titleClickEnable, false);
        titleColor = typedArray.getColor(R.styleable.PassWordInputEdit_titleColor, Color.parseColor("#000000"));
        // The value is in pixels and is passed to setTextSize as pixels; the default is 14sp.
        titleSize = typedArray.getLayoutDimension(R.styleable.PassWordInputEdit_titleSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                        mContext.getResources().getDisplayMetrics()));
        typedArray.recycle();

        oneDp = dp2px(1);
        tenDp = dp2px(10);
        fiftyDp = dp2px(50);
        builder = new StringBuilder();

        // Each step appends children to this layout in order, so calling them in this sequence
        // stacks the title, the cells and the keypad from top to bottom.
        initTitle();
        initEditText();
        initKeyboard();
    }

    private void initTitle() {
        // Without a titleMsg attribute, neither the title row nor its top divider is added.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, oneDp);
        View view = new View(mContext);
        view.setBackgroundColor(Color.GRAY);
        addView(view, lp);

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(mContext);
        textView.setText(title);
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        textView.setPadding(tenDp, tenDp, tenDp, tenDp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textView.setLayoutParams(params);
        relativeLayout.addView(textView);
        addView(relativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, fiftyDp));

        // titleClickEnable defaults to false, so the title text is clickable only when the
        // attribute sets it.
        if (titleEnable) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.msgClick();
                    }
                }
            });
        }
    }

    private void initEditText() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, oneDp);
        View view = new View(mContext);
        view.setBackgroundColor(Color.GRAY);
        addView(view, lp);

        editLayout = new LinearLayout(mContext);
        editLayout.setOrientation(HORIZONTAL);
        addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT, fiftyDp));

        // The six cells have weight 1 and share the width equally. The 1dp dividers go only
        // between cells, so editLayout holds 11 children: cells at even indexes, dividers at odd
        // ones.
        LayoutParams lineParams = new LayoutParams(oneDp, LayoutParams.MATCH_PARENT);
        LayoutParams textParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            editLayout.addView(textView, textParams);
            if (i != PASSWORD_LENGTH - 1) {
                View line = new View(mContext);
                line.setBackgroundColor(Color.GRAY);
                editLayout.addView(line, lineParams);
            }
        }

        View lineBottom = new View(mContext);
        lineBottom.setBackgroundColor(Color.GRAY);
        addView(lineBottom, lp);
    }

    private void initKeyboard() {
        List<Integer> numbers = new ArrayList<>(NUMBERS);
        for (int i = 0; i < NUMBERS; i++) {
            numbers.add(i);
        }

        Random random = new Random();
        final String[] keys = new String[BTN_COUNT];
        for (int i = 0; i < BTN_COUNT; i++) {
            // Slot 9 (bottom-left) is cancel and slot 11 (bottom-right) is delete; the other ten
            // slots take digits.
            if (i == BTN_COUNT - 3) {
                keys[i] = "取消";
            } else if (i == BTN_COUNT - 1) {
                keys[i] = "删除";
            } else {
                // Each digit is drawn at random and then removed, so each of 0 to 9 appears
                // exactly once. The ten non-control slots empty the list exactly: its size falls
                // from 10 to 1 across the draws.
                int index = random.nextInt(numbers.size());
                keys[i] = "" + numbers.get(index);
                numbers.remove(index);
            }
        }
        datas = Arrays.asList(keys);

        GridView gv = new GridView(mContext);
        gv.setNumColumns(3);
        gv.setBackgroundColor(Color.GRAY);
        gv.setHorizontalSpacing(oneDp);
        gv.setVerticalSpacing(oneDp);
        gv.setAdapter(new MyGridAdapter());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the keys array, so these checks mirror the cancel and delete
                // slots chosen above.
                if (position == BTN_COUNT - 3) {
                    if (listener != null) {
                        listener.cancel();
                    }
                } else if (position == BTN_COUNT - 1) {
                    int length = builder.length();
                    // Delete on an empty entry does nothing and leaves the cells unchanged.
                    if (length > 0) {
                        builder.deleteCharAt(length - 1);
                        changeEdit();
                    }
                } else if (builder.length() < PASSWORD_LENGTH) {
                    builder.append(keys[position]);
                    // inputOver fires once, when the length first reaches six and before
                    // changeEdit stars the sixth cell.
                    if (builder.length() == PASSWORD_LENGTH && listener != null) {
                        listener.inputOver(builder.toString());
                    }
                    changeEdit();
                }
            }
        });
        addView(gv);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, oneDp);
        View view = new View(mContext);
        view.setBackgroundColor(Color.GRAY);
        addView(view, lp);
    }

    /**
     * Each click changes the length by exactly one, so only one cell needs updating. Cell k sits
     * at child index 2k; going from 2 to 3 digits stars child 4, and going from 3 to 2 clears
     * child 4 again.
     */
    private void changeEdit() {
        int length = builder.length();
        // editLayout children alternate between digit cells and divider lines
        if (length > count) {
            ((TextView) editLayout.getChildAt((length - 1) * 2)).setText("*");
        } else if (length < count) {
            ((TextView) editLayout.getChildAt((count - 1) * 2)).setText("");
        }
        count = length;
        editLayout.postInvalidate();
    }

    /**
     * Serves the shuffled labels in datas; position doubles as the item id.
     */
    class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item view on every call and ignores convertView.
            View view = View.inflate(mContext, R.layout.item_pop, null);
            TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
            tv_key.setText(datas.get(position));
            return view;
        }
    }

    /**
     * Rounds to the nearest pixel; at density 2.75, 1dp gives 2.75 + 0.5 = 3.25, which truncates
     * to 3.
     */
    public int dp2px(float dpValues) {
        float dp = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValues * dp + 0.5f);
    }

    /**
     * msgClick fires only when the title is clickable, cancel fires from the keypad's cancel key,
     * and inputOver receives the six typed digits in order.
     */
    public interface InputListener {
        void msgClick();

        void cancel();

        void inputOver(String pass);
    }
}
