/*
 * Entry points that run an OcrFunction, either directly or after giving it the ID card side to
 * capture. The private helpers map the integer modes of CaptureIdCardActivity to an IdCardSide and
 * wrap a Context and Handler in a callback.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.ocr.callback.OcrFunction;
import cn.org.bjca.signet.component.ocr.constant.IdCardSide;

public class SignetOcrApi {

	public static void useOcrFunc(OcrFunction ocrFunction) {
		ocrFunction.run();
	}

	private void useOcrFuncInvoke(Context context,  Handler handler) {
		useOcrFunc( new OcrHandlerCallback(this, context, handler));
	}

	/**
	 * Stores the side, then runs like the one-argument form.
	 */
	public static void useOcrFunc(IdCardSide idCardSide, OcrFunction ocrFunction) {
		ocrFunction.setSide(idCardSide);
		ocrFunction.run();
	}

	/**
	 * Mode 1 selects the info side and mode 2 the flag side; 0 and any other value fall back to
	 * both sides.
	 */
	private void useOcrFuncInvoke(Context context, int idCardMode,  Handler handler) {

		IdCardSide idCardSide = IdCardSide.BOTH_SIDE;
		if (idCardMode == CaptureIdCardActivity.MODE_INFO) {
			idCardSide = IdCardSide.INFO_SIDE;
		} else if (idCardMode == CaptureIdCardActivity.MODE_FLAG) {
			idCardSide = IdCardSide.FLAG_SIDE;
		}
		useOcrFunc( idCardSide, new OcrResultHandlerCallback(this,
				context, handler));
	}

	/**
	 * Uses the same mode mapping as useOcrFuncInvoke, but wraps the context and handler in a
	 * JsonResultCallback.
	 */
	private void useOcrFuncFrameWorkInvoke(Context context,
			int idCardMode, Handler handler) {

		IdCardSide idCardSide = IdCardSide.BOTH_SIDE;
		if (idCardMode == CaptureIdCardActivity.MODE_INFO) {
			idCardSide = IdCardSide.INFO_SIDE;
		} else if(idCardMode == CaptureIdCardActivity.MODE_FLAG){
			idCardSide = IdCardSide.FLAG_SIDE;
		}
		useOcrFunc(idCardSide,
				new JsonResultCallback(this, context, handler));
	}
}
