/*
 * Runs the capture flow on the activity's handler, keyed by message code. Codes 110 and 111 start
 * autofocus with the cycling or the single callback, and 222 takes a picture when preview is
 * ready. Code 333 receives the picture bytes: it decodes them, turns a landscape frame upright,
 * keeps a square crop as the side image and runs OCR on the full frame. The recognised fields are
 * checked against the requested card side, and a good read fills the activity's shared result map.
 * In two-side mode the info side is read first, while focusEnabled is true, and then the flag side
 * before the result is delivered and the activity finishes. A rejected read shows a toast and
 * restarts preview.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.idcard.TFieldID;
import com.idcard.TStatus;

import cn.org.bjca.signet.component.ocr.constant.ErrorMessages;
import cn.org.bjca.signet.component.ocr.constant.IdCardSide;
import cn.org.bjca.signet.component.ocr.util.FieldValidator;
import cn.org.bjca.signet.component.ocr.camera.PreviewSizeUtil;

/**
 * 消息处理
 */
class CaptureHandler extends Handler {

    /**
     * Activity whose camera, flags, OCR engine, views and result map every case reads and changes.
     */
    final CaptureIdCardActivity activity;

    CaptureHandler(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bitmap takePictureData;
        int leftPoint;
        int rightPoint;
        int topPoint;
        int bottomPoint;
        // The capture button and the focus-retry callback post 222, the focus-count callback posts
        // 110, and the picture callback posts 333 with the bytes in msg.obj.
        switch (msg.what) {
            // 自动对焦
            case 110:
                // The camera is null once a finishing path below has released it, so late focus or
                // capture messages are then dropped.
                if (activity.camera != null) {
                    activity.camera.autoFocus(activity.myAutoFocusCallback_cycle);
                }
                break;
            // 对焦
            case 111:
                if (activity.camera != null) {
                    activity.camera.autoFocus(activity.myAutoFocusCallback);
                }
                break;
            // 拍照
            case 222:
                // Clearing previewReady stops a second takePicture while one is in flight; the
                // picture callback sets it back when bytes arrive.
                if (activity.camera != null && activity.previewReady) {
                    activity.camera.takePicture(activity.shutterCallback, null,
                            activity.pictureCallback);
                    activity.previewReady = false;
                }
                break;
            // 处理拍照数据
            case 333:
                byte[] b = (byte[]) msg.obj;

                // With no bytes there is nothing to decode, so preview, the ready flag and cyclic
                // autofocus are restored directly, letting the user try again.
                if (b == null) {
                    Toast.makeText(activity.getApplicationContext(),
                            "拍照数据获取失败，请手动对焦", Toast.LENGTH_SHORT)
                            .show();
                    activity.camera.startPreview();
                    activity.previewReady = true;
                    activity.isAutoFocusFlag = true;
                    activity.camera.autoFocus(activity.myAutoFocusCallback_cycle);
                } else {
                    // RGB_565 uses two bytes per pixel, half of ARGB_8888; the same options are
                    // reused to decode the head image below.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    takePictureData = BitmapFactory.decodeByteArray(b, 0,
                            b.length, options);
                    activity.captureBitmap = takePictureData;
                    // A frame wider than tall is turned 90 degrees, so the crop ratios below are
                    // applied to an upright frame.
                    if (takePictureData.getWidth() > takePictureData
                            .getHeight()) {
                        activity.captureBitmap = PreviewSizeUtil
                                .rotateBitmap(90, takePictureData);
                    }
                    activity.getSystemService(Context.WINDOW_SERVICE);
                    // The size is read after rotation, so the crop matches the final orientation.
                    int width = activity.captureBitmap.getWidth();
                    int height = activity.captureBitmap.getHeight();

                    // The crop spans 10% to 90% of the width. Vertically it first spans 25% to 55%
                    // of the height, and the top is then raised by half the difference between the
                    // crop width and the crop height, giving a square about the same centre. For
                    // example, width 1000 and height 2000 give left 100, right 900, top 500 and
                    // bottom 1100. The top then moves to 500 - (800 - 600) * 0.5 = 400, and the
                    // bottom to 400 + 800 = 1200.
                    leftPoint = (int) (width * 0.1);
                    rightPoint = (int) (width * 0.9);
                    topPoint = (int) (height * 0.25);
                    bottomPoint = (int) (height * 0.55);

                    topPoint = topPoint - (int) ((rightPoint - leftPoint -
                            (bottomPoint - topPoint)) * 0.5);
                    // createBitmap takes a width and a height, which are worked out from the edges.
                    bottomPoint = topPoint + rightPoint - leftPoint;

                    // The square crop is kept in the static lastBitmap, and that crop, not the
                    // full frame, becomes the base64 side image in the result map.
                    CaptureIdCardActivity.lastBitmap = Bitmap.createBitmap(activity.captureBitmap, leftPoint,
                            topPoint, rightPoint - leftPoint, bottomPoint - topPoint);
                    // OCR runs on the whole rotated frame; only the status of the recognition call
                    // decides the branch below.
                    activity.status = activity.ocrEngine.TR_LoadMemBitMap(activity.captureBitmap);
                    activity.status = activity.ocrEngine.TR_RECOCR();

                    if (activity.status == TStatus.TR_OK) {

                        // All fields are fetched up front; which of them count depends on the side
                        // being checked.
                        String name = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.NAME);

                        String sex = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.SEX);
                        String folk = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.FOLK);
                        String birthday = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.BIRTHDAY);
                        String address = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.ADDRESS);
                        String number = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.NUM);

                        String issue = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.ISSUE);
                        String period = activity.ocrEngine
                                .TR_GetOCRFieldStringBuf(TFieldID.PERIOD);

                        byte[] headByte = activity.ocrEngine.TR_GetHeadImgBuf();

                        // Info-side branch: taken for INFO_SIDE, or for BOTH_SIDE while
                        // focusEnabled is still true, that is, the first of the two captures.
                        if ((IdCardSide.BOTH_SIDE.equals(activity.cardSide) && activity.focusEnabled) || IdCardSide.INFO_SIDE.equals(activity.cardSide)) {
                            // An issuing authority or validity period means the flag side was shot
                            // instead, so the user is asked for the front.
                            if (!FieldValidator.isEmpty(issue) || !FieldValidator.isEmpty(period)) {
                                Toast.makeText(activity,
                                        "拍摄正面照", Toast.LENGTH_SHORT)
                                        .show();
                                activity.startCameraPreview();
                            } else if (FieldValidator.isEmpty(name)
                                    || FieldValidator.isEmpty(number)) {
                                // Name and number are both required; either one missing fails the
                                // read.
                                Toast.makeText(activity,
                                        "辨识失败,请重新拍摄", Toast.LENGTH_SHORT)
                                        .show();
                                activity.startCameraPreview();
                            } else if (!FieldValidator.isValidName(name) || name.length() < 2
                                    || !FieldValidator.isValidIdNumber(number)) {
                                // The name must pass isValidName and be at least two characters
                                // long, and the number must pass isValidIdNumber.
                                Toast.makeText(activity,
                                        "辨识失败,请重新拍摄", Toast.LENGTH_SHORT)
                                        .show();
                                activity.startCameraPreview();
                            } else {
                                if (headByte == null) {
                                    // Text passed the checks, but with no head image the read is
                                    // still rejected.
                                    Toast.makeText(activity,
                                            "辨识失败,请重新拍摄", Toast.LENGTH_SHORT)
                                            .show();
                                    activity.startCameraPreview();
                                } else {
                                    // A successful info side stores its text, a zero error code
                                    // with its mapped message and both images; in BOTH_SIDE mode
                                    // these entries stay in the map for the flag-side pass.
                                    activity.resultMap.put("USER_NAME", name);
                                    // 性别
                                    activity.resultMap.put("USER_SEX", sex);
                                    // 民族
                                    activity.resultMap.put("USER_FOLK", folk);
                                    // 生日
                                    activity.resultMap.put("USER_BIRTHDAY", birthday);
                                    // 身份证号码
                                    activity.resultMap.put("USER_ID_CARD_NUMBER", number);
                                    // 地址
                                    activity.resultMap.put("USER_ADDRESS", address);
                                    // 错误码
                                    activity.resultMap.put("ERR_CODE", "0x00000000");
                                    // 错误信息
                                    activity.resultMap.put("ERR_MSG", ErrorMessages.messageMap.get("0x00000000"));
                                    // 用户身份证正面图像
                                    activity.resultMap.put("USER_ID_CARD_INFOSIDE_IMGBASE64", PreviewSizeUtil.toBase64(CaptureIdCardActivity.lastBitmap));

                                    // The head bytes are decoded with the same RGB_565 options and
                                    // re-encoded as base64.
                                    Bitmap b3 = BitmapFactory.decodeByteArray(headByte, 0, headByte.length, options);
                                    // 用户身份证头像图像串
                                    activity.resultMap.put("USER_ID_CARD_HEAD_IMGBASE64", PreviewSizeUtil.toBase64(b3));

                                    // 国徽面
                                    if (IdCardSide.BOTH_SIDE.equals(activity.cardSide) && activity.camera != null) {
                                        // Two-side mode switches the UI to the flag side and
                                        // clears focusEnabled, so the next 333 message takes the
                                        // flag-side branch.
                                        activity.tip.setText("国徽面");
                                        activity.tvTitle.setText("拍摄证件");
                                        activity.takePhoto.setText("确定");
                                        activity.focusEnabled = false;
                                        // 切换到国徽面提示
                                        activity.imgFace.setVisibility(View.INVISIBLE);
                                        activity.imgFlag.setVisibility(View.VISIBLE);

                                        activity.startCameraPreview();
                                    } else if (IdCardSide.INFO_SIDE.equals(activity.cardSide)) {
                                        // For INFO_SIDE the camera is stopped, released and nulled
                                        // before delivery, so any queued 110, 111 or 222 message
                                        // finds no camera.
                                        activity.isAutoFocusFlag = false;
                                        activity.camera.stopPreview();
                                        activity.camera.release();
                                        activity.camera = null;

                                        // The engine image is freed only after the result map has
                                        // been handed over.
                                        CaptureIdCardActivity.ocrFunction.deliverResult(activity.resultMap);

                                        activity.ocrEngine.TR_FreeImage();
                                        activity.finish();
                                    }
                                }
                            }
                        } else if ((IdCardSide.BOTH_SIDE.equals(activity.cardSide) && !activity.focusEnabled) || IdCardSide.FLAG_SIDE.equals(activity.cardSide)) {
                            // Flag-side branch: any of name, address, birthday, folk or sex means
                            // the front was shot, so the user is asked for the back.
                            if (!(FieldValidator.isEmpty(name)
                                    && FieldValidator.isEmpty(address)
                                    && FieldValidator.isEmpty(birthday)
                                    && FieldValidator.isEmpty(folk)
                                    && FieldValidator.isEmpty(sex))) {
                                Toast.makeText(activity,
                                        "拍摄背面照", Toast.LENGTH_SHORT)
                                        .show();
                                activity.startCameraPreview();
                            } else if (FieldValidator.isEmpty(period)
                                    || FieldValidator.isEmpty(issue)) {
                                // The flag side needs both the issuing authority and the validity
                                // period.
                                Toast.makeText(activity,
                                        "辨识失败,请重新拍摄", Toast.LENGTH_SHORT)
                                        .show();
                                activity.startCameraPreview();
                            } else {
                                // These entries join the info-side ones already in the map, and
                                // the error code and message are overwritten with the same success
                                // values.
                                activity.resultMap.put("USER_ID_CARD_ISSUE", issue);
                                // 有效期
                                activity.resultMap.put("USER_ID_CARD_PERIOD", period);
                                // 用户身份证反面图像
                                activity.resultMap.put("USER_ID_CARD_FLAGSIDE_IMGBASE64", PreviewSizeUtil.toBase64(CaptureIdCardActivity.lastBitmap));
                                // 错误码
                                activity.resultMap.put("ERR_CODE", "0x00000000");
                                // 错误信息
                                activity.resultMap.put("ERR_MSG", ErrorMessages.messageMap.get("0x00000000"));
                                // 关闭摄像头
                                activity.isAutoFocusFlag = false;
                                // The camera is released and nulled before delivery, as on the
                                // info-side finish.
                                activity.camera.stopPreview();
                                activity.camera.release();
                                activity.camera = null;
                                // 返回结果
                                CaptureIdCardActivity.ocrFunction.deliverResult(activity.resultMap);
                                // 销毁资源
                                activity.ocrEngine.TR_FreeImage();

                                activity.finish();
                            }
                        }
                    } else {
                        // A non-OK engine status rejects the capture whatever the side.
                        Toast.makeText(activity,
                                "辨识失败,请重新拍摄", Toast.LENGTH_SHORT)
                                .show();
                        activity.startCameraPreview();
                    }
                }
                break;
            default:
                break;
        }
    }
}
