/* Stand-in for the TRECAPI ID-card OCR engine (com.idcard), a closed licensed device SDK not served by any registry: only the members the app calls. */
package com.idcard;

import android.content.Context;
import android.graphics.Bitmap;

/** The OCR engine interface. */
public interface TRECAPI {
    String TR_GetUseTimeString();

    String TR_GetEngineTimeKey();

    TStatus TR_StartUP(Context context, String timeKey);

    TStatus TR_SetSupportEngine(TengineID engine);

    TStatus TR_SetParam(TParam param, int value);

    TStatus TR_LoadMemBitMap(Bitmap bitmap);

    TStatus TR_RECOCR();

    String TR_GetOCRFieldStringBuf(TFieldID field);

    byte[] TR_GetHeadImgBuf();

    TStatus TR_FreeImage();
}
