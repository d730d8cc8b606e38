/*
 * Full-screen ID card capture screen: it builds its views in code, starts the OCR engine, shows a
 * portrait back-camera preview and refocuses once the accelerometer shows the device at rest after
 * moving. onCreate reads the requested side and, on Android M and later, may first wait for camera
 * permission; initCameraAndEngine then builds the layout, registers the sensor and surface
 * callbacks and starts the engine. surfaceCreated opens the camera and surfaceChanged starts the
 * preview. Touch, sensor, surface and lifecycle paths share the camera field and the isPreViewing
 * and isAutoFocusFlag flags. Errors and the back key end the screen via finishWithError and the
 * static ocrFunction.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.idcard.TParam;
import com.idcard.TRECAPI;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;

import cn.org.bjca.signet.component.ocr.callback.OcrFunction;
import cn.org.bjca.signet.component.ocr.constant.ErrorMessages;
import cn.org.bjca.signet.component.ocr.constant.IdCardSide;
import cn.org.bjca.signet.component.ocr.camera.CameraConfigurator;
import cn.org.bjca.signet.component.ocr.camera.PreviewSizeUtil;
import cn.org.bjca.signet.component.ocr.view.CaptureOverlayView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class CaptureIdCardActivity extends Activity implements SensorEventListener, SurfaceHolder.Callback  {

	/**
	 * Static, so it outlives one activity instance; initCameraAndEngine recycles and clears any
	 * bitmap left from an earlier run.
	 */
	static Bitmap lastBitmap;
	private FrameLayout llLayout;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	ImageView imgFace;
	private SurfaceView surfaceView;
	Button takePhoto;
	private TextView back;
	private SurfaceHolder holder;
	ImageView imgFlag;
	TextView tvTitle;

	private CaptureOverlayView overlayView;
	private Camera.Parameters parameters;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Static result sink; it must be assigned before this screen can fail or be backed out of,
	 * because finishWithError calls deliverResult on it with no null check.
	 */
	public static OcrFunction ocrFunction;
	/**
	 * Fixed view ids for the preview surface and the overlay, both set in buildLayout.
	 */
	private static final int SURFACE_VIEW_ID = 0x70000001;
	private static final int OVERLAY_VIEW_ID = 0x70000002;
	TRECAPI ocrEngine;
	TStatus status;
	IdCardSide cardSide;
	private SensorManager sensorManager;
	/**
	 * Milliseconds the device must stay still after a movement before onSensorChanged asks for a
	 * new focus.
	 */
	public static final int FOCUS_DELAY_MS = 500;

	private Sensor mf;
	public static String statusText;
	/**
	 * Previous accelerometer sample, truncated to whole units, that the next sample is compared
	 * against.
	 */
	private int tempx;
	private int tempy;
	private int tempz;
	Calendar ca;
	Point screenResolution;
	/**
	 * Capture modes that SignetOcrApi maps to IdCardSide values: 0 both sides, 1 info side, 2 flag
	 * side.
	 */
	public static final int MODE_BOTH = 0;
	public static final int MODE_INFO = 1;
	public static final int MODE_FLAG = 2;
	TextView tip;
	int num = 0;

	Camera.ShutterCallback shutterCallback = new ActivityShutterCallback(this);

	boolean previewReady = true;
	/**
	 * Gates touch-to-focus; startCameraPreview sets it and every path that stops the preview or
	 * releases the camera clears it first.
	 */
	boolean isAutoFocusFlag = true;

	/**
	 * True only between startPreview in startCameraPreview and a stop in surfaceDestroyed or
	 * onDestroy.
	 */
	boolean isPreViewing = false;
	/**
	 * Opened in surfaceCreated; surfaceDestroyed, onDestroy and onBackPressed release it and set
	 * it back to null, so null means no usable camera.
	 */
	Camera camera = null;

	Bitmap captureBitmap = null;

	/**
	 * Both focus callbacks are created in initCameraAndEngine; the _cycle one is the one passed to
	 * focusAtPoint by startCameraPreview and the motion detector.
	 */
	Camera.AutoFocusCallback myAutoFocusCallback = null;
	Camera.AutoFocusCallback myAutoFocusCallback_cycle = null;
	/**
	 * Filled with ERR_CODE and ERR_MSG by finishWithError before it is handed to ocrFunction.
	 */
	Map<String, String> resultMap = new HashMap<>();

	/**
	 * Time, in milliseconds, at which the current still period began.
	 */
	private long startTime = 0;
	// 0: no previous sample, 1: device held still, 2: device moved
	private int checktime = 0;

	/**
	 * Handler message codes; of these only MSG_START_FOCUS is posted here, 100 ms after
	 * initCameraAndEngine.
	 */
	private static final int MSG_START_FOCUS = 110;
	private static final int MSG_TAKE_PICTURE = 111;
	private static final int MSG_RETRY = 222;
	private static final int MSG_TIMEOUT = 333;
	/**
	 * While true, onSensorChanged discards its motion state on every event and never refocuses.
	 */
	boolean isPauseAutoFocus = false;

	/**
	 * Set when a still sample follows a movement and cleared once the delayed refocus has fired,
	 * so each movement leads to at most one refocus.
	 */
	boolean isRealStop = false;
	/**
	 * True from initCameraAndEngine until onDestroy unregisters the sensor listener.
	 */
	boolean isInited = false;
	// In BOTH_SIDE mode true while the info side is still expected.
	boolean focusEnabled = true;
	/**
	 * Set by startCameraPreview once the camera parameters have been prepared.
	 */
	boolean previewStarted = false;
	@SuppressLint("HandlerLeak")
	Handler handler = new CaptureHandler(this);
	Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
	private Camera.PictureCallback rawCallback =  new EmptyPictureCallback(this);

	/**
	 * Reads the side, prepares the window and either initializes at once or waits for the
	 * permission result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing IDCARD_SIDE extra means both sides; the side must be known before buildLayout,
		// which picks the hint text and icon visibility from it.
		if (getIntent().getSerializableExtra(IDCARD_SIDE) == null) {
			cardSide = IdCardSide.BOTH_SIDE;
		} else {
			cardSide = (IdCardSide) getIntent().getSerializableExtra(IDCARD_SIDE);
		}

		// Window features must be requested before any content is set, and setContentView runs
		// later inside initCameraAndEngine.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Below Android M the camera permission is granted at install time, so only M and later
		// need the runtime check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						REQUEST_CODE_ASK_PERMISSIONS);
				// Setup resumes in onRequestPermissionsResult once the user answers.
				return;
			}
		}
		initCameraAndEngine();
	}

	/**
	 * Shared by requestPermissions, onRequestPermissionsResult and onActivityResult so all three
	 * recognize the same request.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 256;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// camera is only set after surfaceCreated, so touches before the camera is open and
		// previewing are ignored.
		if(isAutoFocusFlag && camera != null && isPreViewing){
			camera.autoFocus(new CancelFocusCallback(this));
		}
		// Returning the superclass result leaves the touch unconsumed.
		return super.onTouchEvent(event);
	}

	/**
	 * Runs once the camera permission is held, either from onCreate or from a permission callback.
	 */
	private void initCameraAndEngine() {
		// The layout goes first because it creates surfaceView, whose holder is wired up further
		// down.
		View contentView = buildLayout();
		setContentView(contentView);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mf = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Motion state is reset before the listener is registered so the first event only records
		// a reference sample.
		checktime = 0;
		isRealStop = false;
		tempx = tempy = tempz = 0;
		isInited = true;
		sensorManager.registerListener(this, mf,
				SensorManager.SENSOR_DELAY_NORMAL);
		// The engine is started with the key it reports itself; each status is only printed and
		// setup continues whatever it is.
		ocrEngine = new TRECAPIImpl();
		ocrEngine.TR_GetUseTimeString();
		String key = ocrEngine.TR_GetEngineTimeKey();
		status = ocrEngine.TR_StartUP(this, key);
		if (status == TStatus.TR_TIME_OUT) {
			System.out.println("初始化引擎返回==引擎时间过期");
		} else if (status == TStatus.TR_FAIL) {
			System.out.println("初始化引擎返回==引擎初始化失败");
		} else if (status == TStatus.TR_BUILD_ERR) {
			System.out.println("初始化引擎返回==包名绑定错误");
		} else if (status == TStatus.TR_OK) {
			System.out.println("初始化引擎正常");
		}
		// Selects the ID card recognition engine; a failure here is also only printed.
		status = ocrEngine.TR_SetSupportEngine(TengineID.TIDCARD2);
		if (status == TStatus.TR_FAIL) {
			System.out.println("引擎不支持");
		}

		ocrEngine.TR_SetParam(TParam.T_SET_HEADIMG, 1);

		num = 0;
		// Frees a bitmap left over from a previous capture before a new one can be made.
		if (lastBitmap != null) {
			lastBitmap.recycle();
			lastBitmap = null;
		}
		surfaceView.setZOrderOnTop(false);

		// Registering this activity as the surface callback is what later triggers surfaceCreated
		// and surfaceChanged, which open the camera and start the preview.
		holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		// Push buffers are the surface type older Android versions need for camera preview; newer
		// versions ignore the call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		myAutoFocusCallback = new FocusRetryCallback(this);

		myAutoFocusCallback_cycle = new FocusCountCallback(this);

		// The first focus request reaches the handler 100 ms later, giving the surface callbacks a
		// chance to run.
		handler.sendEmptyMessageDelayed(MSG_START_FOCUS, 100);
	}

	/**
	 * Stacks all views in one FrameLayout in add order, so the camera surface is drawn first and
	 * each later panel sits on top of it. Sizes are fractions of the display's width and height.
	 */
	private View buildLayout() {
		AssetManager am = getAssets();
		InputStream is = null;
		llLayout = new FrameLayout(this);
		FrameLayout.LayoutParams flLayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		llLayout.setLayoutParams(flLayout);

		surfaceView = new SurfaceView(this);
		surfaceView.setId(SURFACE_VIEW_ID);
		FrameLayout.LayoutParams lpCamera = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llLayout.addView(surfaceView, lpCamera);

		overlayView = new CaptureOverlayView(this, null);
		overlayView.setId(OVERLAY_VIEW_ID);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		llLayout.addView(overlayView, fl);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		FrameLayout titleLayout = new FrameLayout(this);
		titleLayout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout backLL = new LinearLayout(this);
		backLL.setOrientation(LinearLayout.HORIZONTAL);
		backLL.setGravity(Gravity.CENTER);
		backLL.addView(new TextView(this), new LinearLayout.LayoutParams(
				(int) (0.04 * screenWidth), (int) (0.08 * screenHeight)));

		is = null;
		// A failed asset open is ignored and leaves the stream null; the same pattern is used for
		// every icon below.
		try {
			is = am.open("ocrIcons/icon_back.png");
		} catch (IOException e) {
		}
		Drawable bk = Drawable.createFromStream(is, null);
		closeQuietly(is);

		back = new TextView(this);

		back.setBackgroundDrawable(bk);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		back.setGravity(Gravity.CENTER);
		// The back text view reports an error through ErrorClickListener.
		back.setOnClickListener(new ErrorClickListener(this));

		// Worked size on a 1080 x 1920 display: the title bar is (int)(0.08*1920) = 153 px tall,
		// so the back icon is (int)(0.06*1080) = 64 px wide and 153*5/10 = 76 px tall.
		backLL.addView(back, new LinearLayout.LayoutParams((int) (0.06 * screenWidth), (int) (0.08 * screenHeight)* 5 / 10));
		titleLayout.addView(backLL,
				new LinearLayout.LayoutParams((int) (0.14 * screenWidth),
						(int) (0.08 * screenHeight)));

		LinearLayout tLL = new LinearLayout(this);
		tLL.setOrientation(LinearLayout.HORIZONTAL);
		tLL.setGravity(Gravity.CENTER);
		tvTitle = new TextView(this);
		tvTitle.setText("拍摄证件");
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvTitle.setGravity(Gravity.CENTER);
		tLL.addView(tvTitle, new LinearLayout.LayoutParams(screenWidth,
				(int) (0.08 * screenHeight)));
		titleLayout.addView(tLL, new FrameLayout.LayoutParams(screenWidth,
				(int) (0.08 * screenHeight)));
		FrameLayout.LayoutParams fll = new FrameLayout.LayoutParams(
				screenWidth, (int) (0.08 * screenHeight));
		// Pushes the title bar 70 px down from the top of the screen.
		fll.setMargins(0, 70, 0, 0);
		llLayout.addView(titleLayout, fll);

		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		topLayout = new LinearLayout(this);
		llLayout.addView(topLayout, new LinearLayout.LayoutParams(screenWidth,
				(int) (screenHeight * 0.2)));

		bottomLayout = new LinearLayout(this);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER);
		llLayout.addView(bottomLayout, new LinearLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.4)));

		LinearLayout mCenter = new LinearLayout(this);
		mCenter.setOrientation(LinearLayout.VERTICAL);
		mCenter.setGravity(Gravity.CENTER);
		mCenter.addView(new TextView(this), new LinearLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.3)));

		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayout.setGravity(Gravity.CENTER);

		TextView tipView = new TextView(this);
		tipView.setText("将身份证");
		tipView.setTextColor(Color.WHITE);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tipView.setGravity(Gravity.CENTER);
		mLinearLayout.addView(tipView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tip = new TextView(this);
		// Only FLAG_SIDE names the flag side in the hint; INFO_SIDE and BOTH_SIDE both start with
		// the portrait side.
		if (IdCardSide.FLAG_SIDE.equals(cardSide)) {
			tip.setText("国徽面");
		} else {
			tip.setText("头像面");
		}
		// ARGB colour, fully opaque, used to highlight the side name inside the hint sentence.
		tip.setTextColor(0xff66ccff);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tip.setGravity(Gravity.CENTER);
		mLinearLayout.addView(tip, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView tips = new TextView(this);

		tips.setText("完整放入框内");
		tips.setTextColor(Color.WHITE);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tips.setGravity(Gravity.CENTER);
		mLinearLayout.addView(tips, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mCenter.addView(mLinearLayout, new LinearLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.7)));

		llLayout.addView(mCenter, new FrameLayout.LayoutParams(screenWidth,
				screenHeight));

		LinearLayout mBottom = new LinearLayout(this);
		mBottom.setOrientation(LinearLayout.VERTICAL);
		mBottom.setGravity(Gravity.CENTER);

		LinearLayout mTop = new LinearLayout(this);
		mBottom.addView(mTop, new LinearLayout.LayoutParams(screenWidth,
				(int) (screenHeight * 0.3)));

		LinearLayout mMiddle = new LinearLayout(this);
		mMiddle.setOrientation(LinearLayout.HORIZONTAL);
		mMiddle.setGravity(Gravity.CENTER);

		TextView m = new TextView(this);

		mMiddle.addView(m, new LinearLayout.LayoutParams((int) (screenWidth * 0.1), (int) (screenHeight * 0.2)));

		RelativeLayout mImgFlag = new RelativeLayout(this);

		RelativeLayout.LayoutParams lpImgFlag = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.25), ViewGroup.LayoutParams.MATCH_PARENT);
		mImgFlag.setLayoutParams(lpImgFlag);
		is = null;

		try {
			is = am.open("ocrIcons/icon_flag.png");
		} catch (IOException e1) {
		}

		imgFlag = new ImageView(this);

		Drawable faceFlag = Drawable.createFromStream(is, null);
		closeQuietly(is);

		RelativeLayout.LayoutParams lpFlag = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.15), (int) (screenWidth * 0.15));
		lpFlag.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpFlag.setMargins(0, (int) (screenWidth * 0.005), 0, 0);
		imgFlag.setLayoutParams(lpFlag);

		imgFlag.setBackgroundDrawable(faceFlag);

		// The flag icon is visible only for FLAG_SIDE, while the face icon below is hidden only
		// for FLAG_SIDE, so exactly one of the two shows.
		if (IdCardSide.FLAG_SIDE.equals(cardSide))
			imgFlag.setVisibility(View.VISIBLE);
		else
			imgFlag.setVisibility(View.INVISIBLE);
		mImgFlag.addView(imgFlag);

		mMiddle.addView(mImgFlag);
		TextView n = new TextView(this);
		mMiddle.addView(n, new LinearLayout.LayoutParams((int) (screenWidth * 0.2), (int) (screenHeight * 0.2)));
		imgFace = new ImageView(this);

		is = null;
		try {
			is = am.open("ocrIcons/icon_face.png");
		} catch (IOException e1) {
		}
		Drawable face = Drawable.createFromStream(is, null);
		closeQuietly(is);
		imgFace.setBackgroundDrawable(face);

		if (IdCardSide.FLAG_SIDE.equals(cardSide))
			imgFace.setVisibility(View.INVISIBLE);

		// The face icon is a square a quarter of the screen width on each side.
		mMiddle.addView(imgFace, new LinearLayout.LayoutParams((int) (screenWidth * 0.25), (int) (screenWidth * 0.25)));
		TextView t = new TextView(this);
		mMiddle.addView(t, new LinearLayout.LayoutParams((int) (screenWidth * 0.1), (int) (screenHeight * 0.2)));
		mBottom.addView(mMiddle, new LinearLayout.LayoutParams(screenWidth,	(int) (screenHeight * 0.2)));

		LinearLayout mBottem = new LinearLayout(this);
		mBottem.setOrientation(LinearLayout.HORIZONTAL);
		mBottem.setGravity(Gravity.CENTER);
		takePhoto = new Button(this);
		is = null;
		try {
			is = am.open("ocrIcons/icon_confirm.png");
		} catch (IOException e1) {
		}

		takePhoto.setBackground((Drawable.createFromStream(is, null)));
		closeQuietly(is);
		takePhoto.setText("确定");
		takePhoto.setTextColor(Color.WHITE);
		takePhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		takePhoto.setPadding(5, 5, 5, 5);
		takePhoto.setVisibility(View.VISIBLE);
		// The confirm button's click is handled by CaptureClickListener.
		takePhoto.setOnClickListener(new CaptureClickListener(this));
		mBottem.addView(takePhoto, new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.2), (int) (screenWidth * 0.2)));

		mBottom.addView(mBottem, new LinearLayout.LayoutParams(screenWidth,
				(int) (screenHeight * 0.5)));
		llLayout.addView(mBottom, new LinearLayout.LayoutParams(screenWidth,
				screenHeight));

		return llLayout;

	}

	/**
	 * Accepts null and swallows close errors, so an icon that failed to open needs no special
	 * case.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Intent extra key whose value is the IdCardSide to capture.
	 */
	public static final String IDCARD_SIDE = "IDCardSide";

	/**
	 * Puts the code and its message from ErrorMessages.messageMap into resultMap, delivers the map
	 * and finishes the activity. For 0x12200000 the func text, such as an exception message, is
	 * appended to the mapped message; a null func is appended as the text "null".
	 */
	void finishWithError(String errorCode, String func) {
		resultMap.put("ERR_CODE", errorCode);
		if (errorCode.equalsIgnoreCase("0x12200000")){
			resultMap.put("ERR_MSG", ErrorMessages.messageMap.get("0x12200000")+func);
		}else{
			resultMap.put("ERR_MSG", ErrorMessages.messageMap.get(errorCode));
		}
		ocrFunction.deliverResult(resultMap);
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Releases the camera and then removes the sensor listener.
	 */
	@Override
	protected void onDestroy() {

		// isAutoFocusFlag is cleared before the camera goes away so a late touch cannot call
		// autoFocus on it.
		if (camera != null) {

			isAutoFocusFlag = false;
			camera.stopPreview();
			isPreViewing = false;
			camera.release();
			camera = null;
		}
		// The listener is removed whether or not a camera is still open.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this, mf);
			isInited = false;
		}

		super.onDestroy();
	}

	/**
	 * Releases the camera, sets a result and reports error 0x11000001 through finishWithError.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.putExtra("Result", "识别结果：null    时间:0ms");
		// Result code 1 with a "Result" extra goes to any caller that started this activity for a
		// result.
		setResult(1, intent);
		if (camera != null) {

			isAutoFocusFlag = false;
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		finishWithError("0x11000001","");
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	
	/**
	 * Handles the answer to the camera permission request made in onCreate.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			// An empty results array, as when the request is interrupted, is treated the same as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initCameraAndEngine();
			} else {
				finishWithError("0x14100001","");
			}
			return;
			}
	}

	/**
	 * Handles a return on the permission request code by checking the camera permission again
	 * directly; the result code is not used.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			if ( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				initCameraAndEngine();
			} else {
				finishWithError("0x14100001","");
			}
			return;
			}
	}

	/**
	 * Opens the camera once the preview surface exists. On Android M and later the permission is
	 * checked again, since it can be revoked while the screen is hidden.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				finishWithError("0x14100001","");
				return;
				}
		}
		// Open the camera
		try {
			// Camera.open() takes the first back-facing camera, and the preview is bound to the
			// holder saved in initCameraAndEngine.
			camera = Camera.open();
			camera.setPreviewDisplay(this.holder);
		} catch (IOException e) {
			// The camera is released before the error is reported so it is not left open when the
			// activity finishes.
			if (null != camera) {
				camera.release();
				camera = null;
			}
			finishWithError("0x12200000",e.getMessage());
		} catch (Exception e) {
			finishWithError("0x12200000",e.getMessage());
		}
	}

	/**
	 * Runs after surfaceCreated and again on every size or format change; each call reconfigures
	 * and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
		// No camera means surfaceCreated failed and has already finished the activity.
		if (camera == null)
			return;
		startCameraPreview();
	}

	/**
	 * Stops and releases the camera when the surface goes away; the cleared flags make the touch
	 * and preview paths skip it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The preview callback is removed before the preview stops so no frame is delivered
			// while the camera is being released.
			camera.setPreviewCallback(null);
			// Call stopPreview() to stop updating the preview surface
			camera.stopPreview();
			isAutoFocusFlag = false;
			isPreViewing = false;

			camera.release();
			camera = null;
		}
	}

	/**
	 * Configures the camera and starts the preview. The order matters: the preview is stopped
	 * before sizes change, all parameters are set before startPreview, and a first focus is
	 * started once the preview runs.
	 */
	public void startCameraPreview() {
		// Sizes cannot change while a preview is running, so a running preview is stopped first
		// and touch focus is disabled meanwhile.
		if (isPreViewing) {//closing preview firstly
			isAutoFocusFlag = false;	
			camera.stopPreview();
		}
		
		if (camera == null) {
			return;
		}
		// Parameters are read fresh and kept in the parameters field, which focusAtPoint also
		// reads.
		parameters = camera.getParameters();
		List<?> pictures = parameters.getSupportedPictureSizes();
		if (null != pictures && pictures.size() > 0) {
			Size picture = chooseBestPictureSize(pictures);
			parameters.setPictureSize(picture.width, picture.height);
		}

		// screenResolution is the chosen preview size, and the same point is later passed to
		// focusAtPoint for focusing.
		screenResolution = PreviewSizeUtil.getBestPreviewSize(camera, this);
		parameters.setPreviewSize(screenResolution.x, screenResolution.y);
		
		CameraConfigurator.getInstance().configure(parameters);
		parameters.getSupportedFocusModes();
		isAutoFocusFlag = true;
		previewStarted = true;
		
		// The picture format and rotation are set before setParameters so the capture uses them.
		List<Integer> picformat = parameters.getSupportedPictureFormats();
		if (null != picformat && picformat.size() > 0) {
				if(picformat.contains(ImageFormat.JPEG))
				{
					parameters.setPictureFormat(ImageFormat.JPEG);
				}
			}
		// Asks the camera to rotate or tag captured JPEGs by 90 degrees to match the portrait
		// display.
		parameters.set("rotation", 90);
		// A rejected parameter set is only logged; the preview still starts with whatever settings
		// the camera accepted.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// Any pending focus is cancelled before focusing again on the new preview.
		camera.cancelAutoFocus();
		focusAtPoint(screenResolution, myAutoFocusCallback_cycle);
		// Rotates the on-screen preview by 90 degrees for portrait display.
		camera.setDisplayOrientation(90);
		isPreViewing = true;
	}

	/**
	 * Picks a picture size from the upper part of the supported list rather than always the
	 * largest. The list must not be empty; both callers check that first.
	 */
	private Size chooseBestPictureSize(List<?> previewSizes) {

		int[] areas = new int[previewSizes.size()];
		for (int i = 0; i < previewSizes.size(); i++) {
			Size size = (Size) previewSizes.get(i);
			areas[i] = size.width * size.height;
		}
		// Sorting the areas ascending lets an index stand for a rank from smallest to largest.
		Arrays.sort(areas);

		// The index is the larger of length-5 and length/2+1. With 20 sizes it is max(15, 11) =
		// 15, the fifth largest. With 12 sizes both give 7, the eighth smallest. With 1 size it is
		// 1, which the clamp below turns into 0.
		int index = (areas.length - 5 > areas.length / 2 + 1) ? areas.length - 5
				: areas.length / 2 + 1;
		// short lists fall back to the largest size
		int Areadest = 0;
		Areadest = areas[Math.min(index, areas.length - 1)];

		// Returns the first size in list order whose area equals the chosen one, so among sizes of
		// equal area the earliest wins.
		for (int i = 0; i < previewSizes.size(); i++) {
			Size size = (Size) previewSizes.get(i);
			int areacompare = size.width * size.height;
			if (Areadest == areacompare) {
				return size;
			}
		}

		// Not reached for a non-empty list, because the chosen area was taken from that same list.
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor mfCause, int value) {

	}

	/**
	 * Motion detector: it compares each accelerometer sample with the previous one and refocuses
	 * once, after the device has been still for more than FOCUS_DELAY_MS following a movement.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		int x = 0;
		if (event.sensor == null)
			return;
		// Pausing throws away the motion history, so detection starts fresh once the pause ends.
		if (isPauseAutoFocus) {
			checktime = 0;
			isRealStop = false;
			tempx = tempy = tempz = 0;
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			float[] values = event.values;
			// Axis values are truncated to ints, so changes of less than one unit are ignored.
			x = (int) values[0];
			int y = (int) values[1];
			int z = (int) values[2];

			ca = Calendar.getInstance();
			long stampsms = ca.getTimeInMillis();
			ca.get(Calendar.SECOND);
			// The first sample only starts the clock and becomes the reference; nothing is
			// compared yet.
			if (checktime == 0) {

				startTime = stampsms;
				checktime = 1;

			} else {
				int px = Math.abs(tempx - x);
				int py = Math.abs(tempy - y);
				int pz = Math.abs(tempz - z);
				// Because the deltas are integers, L is 0, 1 or at least about 1.414. Going from
				// (0,9,1) to (1,9,2) gives L = sqrt(2) > 1.4 and counts as movement, while a
				// change of 1 on a single axis gives L = 1 and counts as still.
				double L = Math.sqrt(px * px + py * py + pz * pz);
				if (L > 1.4) {
					checktime = 2;
				} else {

					// The first still sample after a movement restarts the clock and arms the
					// refocus.
					if (checktime == 2) {
						startTime = stampsms;
						isRealStop = true;
					}
					// refocus once the device has been still for a while after moving
					if (isRealStop && (stampsms - startTime > FOCUS_DELAY_MS)
							&& !isPauseAutoFocus) {
						isRealStop = false;
						focusAtPoint(screenResolution,
								myAutoFocusCallback_cycle);
					}
					// Any still sample, with or without a refocus, leaves the state at still.
					checktime = 1;
				}
			}
			// The current sample becomes the reference for the next event.
			tempx = x;
			tempy = y;
			tempz = z;
		}

	}
	/**
	 * Returns false when there is no camera or its parameters cannot be read or set; otherwise it
	 * returns whether the autofocus call was accepted.
	 */
	protected boolean focusAtPoint(Point point,	Camera.AutoFocusCallback autoFocusCallback) {
		if (null == camera) {
			return false;
		}
		Camera.Parameters parameters;
		try {
			parameters = camera.getParameters();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Focus areas need API 14, so older versions go straight to a plain autofocus below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On cameras that support focus areas, picture size, preview size, JPEG format and
			// rotation are reapplied before focusing.
			if (parameters.getMaxNumFocusAreas() > 0) {
				List<?> pictures = parameters.getSupportedPictureSizes();
				if (null != pictures && pictures.size() > 0) {
					Size picture = chooseBestPictureSize(pictures);
					parameters.setPictureSize(picture.width, picture.height);
				}

				// The point given here is the preview size chosen in startCameraPreview, not a
				// touch position.
				parameters.setPreviewSize(point.x,point.y);	
				List<Integer> picformat = parameters.getSupportedPictureFormats();

				if (null != picformat && picformat.size() > 0) {

					if(picformat.contains(ImageFormat.JPEG))
					{
						parameters.setPictureFormat(ImageFormat.JPEG);
					}
				}
				parameters.set("rotation", 90);	
				this.parameters.getSupportedFocusModes();
					int sdkVersion = android.os.Build.VERSION.SDK_INT;
					List<Camera.Area> focusAreas = new ArrayList<>();
					int left = point.x - 300;
					int top = point.y - 300;
					int right = point.x + 300;
					int bottom = point.y + 300;
					left = left < -1000 ? -1000 : left;
					top = top < -1000 ? -1000 : top;
					right = right > 1000 ? 1000 : right;
					bottom = bottom > 1000 ? 1000 : bottom;
					focusAreas.add(new Camera.Area(new Rect(left, top, right,
							bottom), 100));
				// If the camera rejects the parameters, the method returns false without starting
				// a focus.
				try {	
						camera.setParameters(parameters);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}			
			} else {
				// This branch and the fall-through below both end in the same plain autofocus
				// call.
				Log.e("cn.org.bjca.signet", "1");
				return startAutoFocus(autoFocusCallback);
			}
		}
		Log.e("cn.org.bjca.signet", "2");
		return startAutoFocus(autoFocusCallback);
	}

	/**
	 * Starts an autofocus with the given callback and reports only whether the call was accepted.
	 * The callback later receives the focus result.
	 */
	private boolean startAutoFocus(Camera.AutoFocusCallback autoFocusCallback) {
		try {
			// autoFocus throws a RuntimeException when focusing cannot start, for example when no
			// preview is running; that is reported as false.
			camera.autoFocus(autoFocusCallback);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
