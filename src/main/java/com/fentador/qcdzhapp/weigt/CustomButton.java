/*
 * Turns a button into a 60-second countdown: startCountDown saves the label, disables the button
 * and starts a one-second timer, and reset restores the label and re-enables it when the timer
 * ends or the view is detached.
 */
package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 获取验证码按钮：startCountDown 后 60 秒倒计时，期间不可点击，结束后恢复原文字。
 */
public class CustomButton extends AppCompatButton {

    private static final long COUNT_DOWN_MS = 60 * 1000L;
    private static final long INTERVAL_MS = 1000L;

    private CountDownTimer timer;
    private CharSequence originText;

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        // The label is saved only when no timer is running, so a restart mid-countdown keeps the
        // real label rather than the countdown text.
        if (timer != null) timer.cancel();
        else originText = getText();
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MS, INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59,001 ms left shows 60, and 58,999 shows 59.
                setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        setText(COUNT_DOWN_MS / 1000 + "秒后重新获取");
        timer.start();
    }

    private void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setText(originText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running timer so it no longer updates a detached view.
        if (timer != null) reset();
        super.onDetachedFromWindow();
    }
}
