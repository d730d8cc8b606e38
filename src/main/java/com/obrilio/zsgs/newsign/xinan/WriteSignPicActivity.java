/*
 * Lets the user draw a signature on HandWriteView and returns it as a PNG. Save writes the bitmap
 * into a cache subfolder and passes its full path back under "picPath" with RESULT_OK. Reset
 * clears the drawing, and Cancel returns RESULT_CANCELED.
 */
package com.obrilio.zsgs.newsign.xinan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.obrilio.zsgs.R;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.HandWriteView;

import java.io.File;

public class WriteSignPicActivity extends AppCompatActivity {

    private static final int SAVE_FAILED = 1;
    /**
     * Chosen once per instance, so every save from this screen targets the same file name.
     */
    private String name = System.currentTimeMillis() + ".png";
    private String path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hand);
        path = getCacheDir().getPath() + "/zsgs";
        HandWriteView writeView = findViewById(R.id.hand_view);
        Button btnSave = findViewById(R.id.btn_save);
        Button btnReset = findViewById(R.id.btn_reset);
        Button btnCancel = findViewById(R.id.btn_cancel);
        File file = new File(path);
        // Makes sure the folder exists before any save.
        if (!file.exists()) {
            file.mkdirs();
        }

        btnSave.setOnClickListener(v -> {
            // An empty canvas only shows a toast and keeps the screen open.
            if (writeView.hasWrite()) {
                if (writeView.saveBitmap(path, name)) {
                    Intent intent = new Intent();
                    intent.putExtra("picPath", path + File.separator +name);
                    setResult(RESULT_OK, intent);
                } else {
                    // On a failed write the caller gets result code 1 and no Intent data.
                    setResult(SAVE_FAILED);
                }
                finish();
            } else {
                ToastUtil.getInstance().showMsg("无有效提交内容");
            }
        });
        btnReset.setOnClickListener(v -> {
            writeView.clearBitmap();
        });
        btnCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
