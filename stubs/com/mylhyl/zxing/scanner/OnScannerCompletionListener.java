/* Stand-in for the zxingscanner library (com.mylhyl.zxing.scanner), not served by any registry: only the members the app calls. */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/** Receives one decoded code; all three arguments are null when nothing could be decoded. */
public interface OnScannerCompletionListener {

    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
