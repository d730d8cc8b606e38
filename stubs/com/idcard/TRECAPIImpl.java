/* Stand-in for the TRECAPI ID-card OCR engine (com.idcard), a closed licensed device SDK not served by any registry: only the members the app calls. */
package com.idcard;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The engine. Its licence check stays in force and the stand-in holds no licence: TR_StartUP
 * refuses every key with TR_TIME_OUT (the licence-expired answer), so the engine is never started.
 * Every other call answers as an engine that was never started does: TR_FAIL, no text (""), no
 * head image (null). Nothing is read from the pictures it is given.
 */
public class TRECAPIImpl implements TRECAPI {

    public TRECAPIImpl() {
    }

    /** No licence is installed, so there is no use-time window to report. */
    @Override
    public String TR_GetUseTimeString() {
        return "";
    }

    /** No licence is installed, so there is no time key. */
    @Override
    public String TR_GetEngineTimeKey() {
        return "";
    }

    /** Refuses every key: the engine stays stopped. */
    @Override
    public TStatus TR_StartUP(Context context, String timeKey) {
        return TStatus.TR_TIME_OUT;
    }

    @Override
    public TStatus TR_SetSupportEngine(TengineID engine) {
        return TStatus.TR_FAIL;
    }

    @Override
    public TStatus TR_SetParam(TParam param, int value) {
        return TStatus.TR_FAIL;
    }

    @Override
    public TStatus TR_LoadMemBitMap(Bitmap bitmap) {
        return TStatus.TR_FAIL;
    }

    @Override
    public TStatus TR_RECOCR() {
        return TStatus.TR_FAIL;
    }

    @Override
    public String TR_GetOCRFieldStringBuf(TFieldID field) {
        return "";
    }

    @Override
    public byte[] TR_GetHeadImgBuf() {
        return null;
    }

    @Override
    public TStatus TR_FreeImage() {
        return TStatus.TR_FAIL;
    }
}
