/*
 * Click handler that ends the capture activity through finishWithError with code 0x11000001 and an
 * empty message.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.view.View;

/**
 * 出错点击事件
 */
class ErrorClickListener implements View.OnClickListener{

    final CaptureIdCardActivity activity;

    ErrorClickListener(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.finishWithError("0x11000001", "");
    }
}
