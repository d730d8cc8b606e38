/*
 * Collects a handwritten signature and returns it as a PNG file name. The save, reset and cancel
 * buttons wired in onCreate drive the HandWriteView. Reset clears the drawing, cancel ends with
 * RESULT_CANCELED, and save writes the bitmap under Constant.SDPATH before finishing with either
 * the name or the failure code.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.HandWriteView;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.ToastUtil;

/**
 * 手写签名图片：用户在 HandWriteView 上书写，保存为 Constant.SDPATH 下的 PNG。
 * 结果：RESULT_OK 并带 "picName"（文件名，不含目录）；保存失败为 1；取消为 RESULT_CANCELED。
 */
public class HandWriteActivity extends AppCompatActivity {

    /** 生成签名图片失败 */
    private static final int SAVE_FAILED = 1;

    private HandWriteView writeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand);
        writeView = findViewById(R.id.hand_view);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeView.clearBitmap();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void save() {
        // An empty canvas only shows a toast and keeps the screen open, so nothing is written and
        // no result is set.
        if (!writeView.hasWrite()) {
            ToastUtil.getInstance().showMsg("请先书写签名");
            return;
        }
        // The millisecond time keeps names apart between saves, in the form hand_<millis>.png;
        // only this bare name, not the directory, goes back to the caller.
        String picName = "hand_" + System.currentTimeMillis() + ".png";
        if (writeView.saveBitmap(Constant.SDPATH, picName)) {
            Intent intent = new Intent();
            intent.putExtra("picName", picName);
            setResult(RESULT_OK, intent);
        } else {
            // 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
            // failed write from a cancel.
            setResult(SAVE_FAILED);
        }
        finish();
    }
}
