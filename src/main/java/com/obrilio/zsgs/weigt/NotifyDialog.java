/*
 * Shows a modal message with a title, a scrollable body and OK/cancel buttons, and reports the
 * user's choice through an OnLister. The constructors store the texts and build the view at once
 * in init, so the title and body are fixed at construction while the button labels can still be
 * changed afterwards. Both buttons dismiss the dialog before notifying the listener. A system
 * cancel, such as the back key, reaches the listener's cancel through the cancel listener set in
 * init.
 */
package com.obrilio.zsgs.weigt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.zsgs.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyDialog extends Dialog implements View.OnClickListener {

    private Button btnOk;
    private Button btnCancel;
    /**
     * Optional; every callback checks it for null, so the dialog works without one.
     */
    private OnLister lister;
    private String content;
    private String title;
    private boolean hildeCancel;
    private Context mContext;

    public NotifyDialog(@NonNull Context mContext, boolean hildeCancel, String content) {
        // Delegates with a fixed default title, so callers only supply the body text.
        this(mContext, hildeCancel, "提示", content);
    }

    public NotifyDialog(@NonNull Context mContext, boolean hildeCancel, String title, String content) {
        super(mContext);
        this.mContext = mContext;
        this.title = title;
        this.content = content;
        this.hildeCancel = hildeCancel;
        // init reads title, content and hildeCancel, so these fields must be assigned before it
        // runs.
        init();
    }

    public void setLister(OnLister lister) {
        this.lister = lister;
    }

    private void init() {
        View view = View.inflate(mContext, R.layout.dialog_info, null);
        setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // Lets a body longer than the text view's height scroll inside it.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvTitle.setText(title);
        // The body is passed through stringFilter, which calls replaceAll on it, so content must
        // be non-null.
        tvContent.setText(stringFilter(content));
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The line count is only known after layout, so the width is set in a posted runnable: a
        // single line wraps its content, while two or more lines fill the parent width.
        tvContent.post(() -> {
            int lineCount = tvContent.getLineCount();
            ViewGroup.LayoutParams layoutParams = tvContent.getLayoutParams();
            if (lineCount == 1) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            tvContent.setLayoutParams(layoutParams);
        });
        LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

        // Hides the whole cancel container, not just the button, so only OK remains.
        if (hildeCancel) {
            ll_cancel.setVisibility(View.GONE);
        } else {
            ll_cancel.setVisibility(View.VISIBLE);
        }
        // Fires only on cancel(), not on dismiss(), so pressing the cancel button, which calls
        // dismiss, notifies the listener once, through onClick.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (lister != null) {
                    lister.cancel();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            // The isShowing guard skips dismiss when the dialog is not on screen, but the listener
            // is still notified.
            if (isShowing()) {
                dismiss();
            }
            if (lister != null) {
                lister.affirm();
            }
        } else if (id == R.id.btn_cancel) {
            if (isShowing()) {
                dismiss();
            }
            if (lister != null) {
                lister.cancel();
            }
        }

    }

    /**
     * The buttons are bound in init during construction, so this can be called before or after
     * show().
     */
    public void setOkText(String okText) {
        if (btnOk != null) {
            btnOk.setText(okText);
        }
    }

    public void setCancelText(String cancelText) {
        if (btnCancel != null) {
            btnCancel.setText(cancelText);
        }
    }

    /**
     * Swaps fullwidth brackets, parentheses and exclamation marks for their ASCII forms, removes 『
     * and 』, then trims; for example "『a』【b】！ " becomes "a[b]!".
     */
    public String stringFilter(String string) {
        string = string.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("（", "(").replaceAll("）", ")");
        Pattern regex = Pattern.compile("[『』]");
        Matcher matcher = regex.matcher(string);

        return matcher.replaceAll("").trim();
    }

    /**
     * Maps a space (code 32) to code 12288 and shifts every other char below 127 by 65248, so 'A'
     * (65) becomes 65313; chars at 127 or above are kept.
     */
    public static String toSbc(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }

    public interface OnLister {

        void affirm();

        void cancel();
    }

    public interface OnListener {

        void affirm();

        void cancel();

    }
}
