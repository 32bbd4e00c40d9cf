/*
 * Camera screen that shows a filtered preview, takes photos and hands them to the native Capture
 * library to save. onResume opens the selected camera, picks preview and picture sizes, and builds
 * a CameraPreview; onPause releases both. Touching the shoot button runs capture: if autofocus can
 * run it is requested first and onAutoFocus takes the picture, otherwise the picture is taken at
 * once. savePhoto passes Capture.save's result to onPhotoSaved through a ReportRunnable on the UI
 * thread. The capturing flag blocks a new shot until that result arrives or an error clears it.
 * The full flag in settings switches between ads and zoom, and hides the locked-preset labels.
 */
package com.pelvavio.tooncam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelvavio.billing.BillingService;
import com.pelvavio.lib.Capture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class CamActivity extends BaseActivity implements Camera.AutoFocusCallback,
		Camera.ErrorCallback, SensorEventListener, View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Formats the capture time into the base name of each saved JPEG.
	 */
	final static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * Indexed by flashModeIndex, in the same order as flashIcons. toggleFlash cycles through them
	 * as 0, 1, 2, 0, that is auto, on, off.
	 */
	final static String flashModeNames[] = { "auto", "on", "off" };

	final static int flashIcons[] = { R.drawable.flash_automatic, R.drawable.flash_on,
			R.drawable.flash_off };

	/**
	 * Delay before FocusTimeoutTask runs after each autofocus result.
	 */
	static final int ALPHA_TIMEOUT = 1000; // ms

	// Camera video and picture properties
	Camera camera;

	CameraPreview cameraPreview;

	DummySurfaceView previewSurface; // helper dummy view to initiate creating CameraPreview view

	/**
	 * Set by pickPreviewSize in configureCamera. Its aspect ratio steers the picture size, and it
	 * is passed to CameraPreview.
	 */
	Camera.Size previewSize;

	/**
	 * The larger of the NV21 preview frame size and width*height of the picture, computed in
	 * configureCamera and passed to CameraPreview.
	 */
	int bufferSize;

	PictureSaveCallback jpegCallback;

	PictureBufferCallback postViewCallback;

	ShutterNoopCallback shutterCallback;

	Handler handler;

	Timer timer;

	boolean flashSupported;

	boolean autoFocusSupported;

	/**
	 * Set in onSensorChanged from the accelerometer axis chosen by portraitNatural.
	 */
	boolean tiltedForFocus;

	/**
	 * Computed once in onCreate by isNaturalPortrait. It selects whether x or y is tested in
	 * onSensorChanged.
	 */
	boolean portraitNatural;

	int cameraId;

	/**
	 * Stays -1 unless findCameras finds a camera facing that way. The switch button is made
	 * visible only when both ids are found.
	 */
	int frontCameraId = -1;

	int backCameraId = -1;

	/**
	 * Stays 0 when zoom is unsupported, which keeps the zoom bar hidden and ignores slider
	 * changes.
	 */
	int maxZoom;

	/**
	 * Set when a capture starts. It is cleared when the save reports back, when takePicture
	 * throws, on a camera error during capture, and in onResume. While set, canCapture refuses.
	 */
	boolean capturing;

	/**
	 * Index into flashModeNames and flashIcons. It is kept across recreation through saved state.
	 */
	int flashModeIndex;

	WakeLock wakeLock;

	// UI
	Button shootButton;

	Button flashButton;

	Button switchCamButton;

	Button proButton;

	Button frameButton;

	SeekBar zoomBar;

	FrameLayout previewContainer;

	FrameLayout dummyViewContainer;

	LinearLayout presetsLayout;

	View selectedPresetView;

	AdView adView;

	// libCapture
	int frameStyle;

	List<FilterPreset> presets;

	/**
	 * Read by the same index as presets in loadPresetViews, so it must hold a bitmap for every
	 * preset before that runs.
	 */
	List<Bitmap> presetThumbnails;

	/**
	 * Labels shown on non-free presets in the free version. updateAdState hides and forgets them
	 * once the full flag is set.
	 */
	List<View> adjustableViews;

	SensorManager sensorManager;

	Sensor accelerometer;

	BillingListener billingListener;

	BillingService billingService;

	boolean billingAvailable;

	CamApplication app;

	/**
	 * Session count returned by recordSession in onStart. onResume shows the rate dialog when it
	 * is a positive multiple of 15.
	 */
	int ratingCounter;

	// state restoration params
	String lastPath;

	String saveDir;

	/**
	 * Set to -10 when the camera cannot be opened, -3 when storage is not mounted and -2 when
	 * space is low. showDialog("error") reads it and resets it to 0.
	 */
	int errorCode;

	/**
	 * Index into presets. It is restored from saved state and used for the native filter and the
	 * selected item.
	 */
	int presetIndex;

	// NB: Camera.Size(0, 0) can be returned, if picture sizes are not supported
	private Size pickPictureSize(Camera.Parameters params, float ratio) {
		// For the front camera this picks the largest size whose ratio is within 0.1 of the
		// preview's. For other cameras it picks the smallest such size at least 2048 wide. With no
		// match it falls back to the largest size. For example, at ratio 1.333 the back sizes
		// 3264x2448, 2592x1944 and 2048x1536 all fit, so 2048x1536 wins, while 1920x1080 (1.78) is
		// rejected.
		List<Size> sizes = params.getSupportedPictureSizes();
		// MAX_VALUE marks "no match yet", and for the back camera it also lets the first match
		// pass the <= tests.
		Size bestSize = camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
		Size largestSize = camera.new Size(0, 0);

		for (Size s : sizes) {
			float r = (float) s.width / s.height;
			if (cameraId == frontCameraId) {
				if ((bestSize.width == Integer.MAX_VALUE)
						|| (s.width > bestSize.width && s.height > bestSize.height)) {
					if (r <= ratio + 0.1f && r >= ratio - 0.1f) {
						bestSize = s;
					}
				}
			} else {
				if (s.width >= 2048 && s.width <= bestSize.width && s.height <= bestSize.height) {
					if (r <= ratio + 0.1f && r >= ratio - 0.1f) {
						bestSize = s;
					}
				}
			}

			// A size replaces the fallback only when it is at least as large in both dimensions.
			if (s.width >= largestSize.width && s.height >= largestSize.height)
				largestSize = s;
		}

		return bestSize.width != Integer.MAX_VALUE ? bestSize : largestSize;
	}

	// smallest supported size of at least (minWidth, minHeight)
	private Size pickPreviewSize(Camera.Parameters params, int minWidth, int minHeight) {
		List<Size> sizes = params.getSupportedPreviewSizes();
		// Example for a 640x480 minimum with sizes 1280x720, 800x480, 640x480 and 320x240: each of
		// the first three passes in turn, leaving 640x480, and 320x240 fails the minimum. If none
		// reaches 640x480, the largest listed size is used.
		Size bestSize = camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
		Size largestSize = camera.new Size(0, 0);

		for (Size s : sizes) {
			if (s.width >= minWidth && s.height >= minHeight && s.width <= bestSize.width
					&& s.height <= bestSize.height) {
				bestSize = s;
			}

			if (s.width >= largestSize.width && s.height >= largestSize.height)
				largestSize = s;
		}

		return bestSize.width != Integer.MAX_VALUE && bestSize.height != Integer.MAX_VALUE ? bestSize
				: largestSize;
	}

	/**
	 * Sets flash, preview size and format, focus mode and picture size in one setParameters call,
	 * then reads the parameters again for zoom. Along the way it fills previewSize, maxZoom,
	 * bufferSize and both support flags. It must run on an open camera and before CameraPreview is
	 * built, since that takes previewSize and bufferSize.
	 */
	private void configureCamera() {
		Camera.Parameters params = camera.getParameters();

		flashSupported = false;
		autoFocusSupported = false;

		List<String> flashModes = params.getSupportedFlashModes();
		// Flash is used only when all three modes are listed, because flashModeIndex may select
		// any of them.
		if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)
				&& flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)
				&& flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
			flashSupported = true;
			params.setFlashMode(flashModeNames[flashModeIndex]);
		}

		// we require at least VGA
		previewSize = pickPreviewSize(params, 640, 480);
		params.setPreviewSize(previewSize.width, previewSize.height);
		params.setPreviewFormat(ImageFormat.NV21);

		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			autoFocusSupported = true;
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		// The picture size is matched to the preview's aspect ratio; for example, 640x480 gives
		// 1.333.
		float ratio = (float) previewSize.width / (float) previewSize.height;

		Size pictureSize = pickPictureSize(params, ratio);
		params.setPictureSize(pictureSize.width, pictureSize.height);

		camera.setParameters(params);

		trackResolution(previewSize.width, previewSize.height, pictureSize.width,
				pictureSize.height);

		maxZoom = 0;

		params = camera.getParameters();
		if (params.isZoomSupported()) {
			maxZoom = params.getMaxZoom();
			camera.setParameters(params);
		}

		// NV21 uses 12 bits per pixel, so a 640x480 preview needs 12*307200/8 = 460800 bytes.
		int previewBufferSize = (ImageFormat.getBitsPerPixel(ImageFormat.NV21) * (previewSize.width * previewSize.height)) / 8;
		// The *100/100 leaves width*height. For example, 2048x1536 gives 3145728, which is larger
		// than 460800 for a 640x480 preview, so bufferSize takes it.
		int pictureBufferSize = (pictureSize.width * pictureSize.height * 100) / 100;
		bufferSize = pictureBufferSize > previewBufferSize ? pictureBufferSize : previewBufferSize;
	}

	/**
	 * Handles the result code of Capture.save, where 0 means success. On success the file is
	 * passed to the media scanner, kept as lastPath, opened in SavedActivity, and its preset name
	 * is tracked. Either way capturing is cleared so the next shot can start.
	 */
	void onPhotoSaved(int r, String path, String previewPath) {
		dismissDialog("progress");
		if (r != 0) {
			showToast(R.string.msg_save_error);
		} else {
			app.scanMediaFile(path);
			lastPath = path;

			openSavedScreen(path, previewPath);

			trackFilter(presets.get(presetIndex).mName);
		}

		capturing = false;
	}

	void openSavedScreen(String path, String previewPath) {
		Intent intent = new Intent(CamActivity.this, SavedActivity.class);
		Bundle extras = new Bundle();
		extras.putString("fullPath", path);
		extras.putString("previewPath", previewPath);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Finds a button and routes its clicks to onClick. The id must exist in the current layout, so
	 * call this after setContentView.
	 */
	Button findButton(int id) {
		Button b = (Button) findViewById(id);
		b.setOnClickListener(this);
		return b;
	}

	/**
	 * Keeps the Java copy, used for saved state and the frame dialog, in step with the native
	 * setting.
	 */
	void setFrameStyle(int f) {
		frameStyle = f;
		Capture.setFrame(f);
	}

	/**
	 * progress is an absolute zoom step in 0..maxZoom. A failure from getParameters or
	 * setParameters is logged and otherwise ignored.
	 */
	void setZoom(int progress) {
		try {
			Camera.Parameters params = camera.getParameters();
			if (params == null)
				return;
			params.setZoom(progress);
			camera.setParameters(params);
		} catch (Exception x) {
			Log.e("CamActivity", "setZoom", x);
		}
	}

	/**
	 * Tags are compared with ==, which matches the string literals passed within this class
	 * because identical literals share one instance. Unknown tags show nothing. The error dialog
	 * takes errorCode and then resets it.
	 */
	void showDialog(String tag) {
		DialogFragment df = null;
		if (tag == "progress") {
			df = new SavingDialogFragment();
		} else if (tag == "error") {
			df = new ErrorDialogFragment(errorCode);
			errorCode = 0;
		} else if (tag == "frame") {
			df = new FrameStyleDialogFragment(frameStyle);
		} else if (tag == "purchase") {
			df = new PurchaseDialogFragment();
		} else if (tag == "rate") {
			df = new RateDialogFragment();
		}

		if (df != null)
			df.show(getSupportFragmentManager(), tag);
	}

	/**
	 * Does nothing when no dialog with that tag is attached, as when onResume dismisses "progress"
	 * with no save running.
	 */
	void dismissDialog(String tag) {
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Starts ThumbnailLoader on a new thread so onCreate does not wait for it. A failure to start
	 * is only logged.
	 */
	void startThumbnailLoader() {
		try {
			Thread ti = new Thread(new ThumbnailLoader(this));
			ti.start();
		} catch (Exception x) {
			Log.e("CamActivity", "ThumbLoader", x);
		}
	}

	ThumbnailClickListener presetClickListener = new ThumbnailClickListener(this);

	/**
	 * Inflates one item per preset, in preset order, into presetsLayout. In the free version each
	 * non-free preset gets a visible second label, which is collected so updateAdState can hide it
	 * later. The item at presetIndex is marked selected and remembered.
	 */
	void loadPresetViews() {
		adjustableViews = new ArrayList<View>();
		TextView pt2;
		boolean full = app.getSettings().isFull();

		for (int i = 0; i < presets.size(); i++) {
			FilterPreset pi = presets.get(i);
			View item = getLayoutInflater().inflate(R.layout.preset_item, presetsLayout, false);
			TextView pt = (TextView) item.findViewById(R.id.preset_text);
			pt.setText(pi.mName);
			ImageView iv = (ImageView) item.findViewById(R.id.preset_image);
			iv.setImageBitmap(presetThumbnails.get(i));

			item.setOnClickListener(presetClickListener);

			item.setTag(Integer.valueOf(i)); // preset index for the click listener

			if (!full && !pi.mFree) {
				pt2 = (TextView) item.findViewById(R.id.preset_text2);
				pt2.setVisibility(View.VISIBLE);
				adjustableViews.add(pt2);
			}

			if (i == presetIndex) {
				selectedPresetView = item;
				item.setSelected(true);
			}

			presetsLayout.addView(item);
		}
	}

	/**
	 * Called from onCreate and every onStart, so a change to the full flag in settings applies
	 * when the activity restarts. When full, it hides the pro button and ads, shows zoom only if
	 * the camera supports it, and hides the locked-preset labels. When free, it hides zoom and
	 * loads an ad, with the emulator and the listed devices marked as test devices.
	 */
	void updateAdState() {
		boolean full = app.getSettings().isFull();

		proButton.setVisibility(full ? View.GONE : View.VISIBLE);

		Capture.setFull(full);

		if (full) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
				// adView is set to null so onDestroy and later full calls skip the destroyed view.
				adView.destroy();
				adView = null;
			}

			if (maxZoom > 0)
				zoomBar.setVisibility(View.VISIBLE);

			if (adjustableViews != null) {
				for (View v : adjustableViews)
					v.setVisibility(View.GONE);

				// Cleared so a later full call has nothing left to hide.
				adjustableViews.clear();
			}
		} else {
			zoomBar.setVisibility(View.GONE);

			adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			AdRequest ar = new AdRequest();
			ar.addTestDevice(AdRequest.TEST_EMULATOR);
			ar.addTestDevice("D2A46541BEB27C889CBB4F6F0D899627");
			ar.addTestDevice("728DC6F26131CC8B9B362BCD48571C06");
			ar.addTestDevice("71797F791901E020DCAB4041C69737A8");
			ar.addTestDevice("762C56C8FA12ADDBE19126ADECEA1B0E");

			adView.loadAd(ar);
		}
	}

	/**
	 * Opens cameraId, configures it and adds a new CameraPreview, built on the dummy surface's
	 * holder, to previewContainer. If opening fails it shows error -10 and leaves camera null,
	 * which makes onClick and onTouch ignore input. releaseCamera undoes this.
	 */
	void startPreview() {
		camera = openCamera();
		if (camera == null) {
			errorCode = -10;
			showDialog("error");
			return;
		}

		configureCamera();
		camera.setErrorCallback(this);

		flashButton.setVisibility(flashSupported ? View.VISIBLE : View.GONE);
		// The zoom slider shows only in the full version when the camera reports zoom, and it
		// restarts at 0 for the newly opened camera.
		zoomBar.setVisibility(app.getSettings().isFull() && maxZoom > 0 ? View.VISIBLE : View.GONE);
		zoomBar.setProgress(0);

		resizeContainers();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		cameraPreview = new CameraPreview(this, camera, previewSize, bufferSize,
				previewSurface.getHolder(), metrics.densityDpi);
		// The front camera preview is mirrored; savePhoto gives Capture.save the same front-camera
		// test.
		cameraPreview.setMirrored(cameraId == frontCameraId);
		cameraPreview.setOnClickListener(this);
		previewContainer.addView(cameraPreview);
	}

	/**
	 * With autofocus the picture is taken later, in onAutoFocus; without it the picture is taken
	 * immediately. capturing is reset here only if that immediate takePicture throws.
	 */
	void capture() {
		capturing = true;
		if (!requestAutoFocus()) {
			if (!takePictureNow())
				capturing = false;
		}
	}

	/**
	 * Returns false only when takePicture throws.
	 */
	boolean takePictureNow() {
		boolean ok = true;

		try {
			camera.takePicture(shutterCallback, null, postViewCallback, jpegCallback);
		} catch (Exception x) {
			ok = false;
		}

		return ok;
	}

	/**
	 * Returns false without focusing when autofocus is unsupported, when the focus grid is already
	 * visible, or when the preview is not running. It returns true once autoFocus has started and
	 * the grid is shown in the pending color, which onAutoFocus then recolors. The visible grid
	 * also blocks captures, as canCapture checks.
	 */
	boolean requestAutoFocus() {
		if (!autoFocusSupported || cameraPreview.isGridVisible())
			return false;

		try {
			if (cameraPreview.isPreviewing()) {
				camera.autoFocus(this);
				// This is the same color onAutoFocus uses for a failed focus; success switches to
				// a different one.
				cameraPreview.setGuideColor(0xFFE0E3CC);
				cameraPreview.setGridVisible(true);
				return true;
			}
		} catch (Exception x) {
			Log.e("CamActivity", "Autofocus failed", x);
		}

		return false;
	}

	// called in background thread
	void savePhoto() {
		// Capture.save writes saveDir/<timestamp>.jpg with the mirror flag set for the front
		// camera. It also writes preview.jpg in the private work directory, bounded by the
		// screen's longer side, for example 1920 on a 1080x1920 screen. The result code then goes
		// to the UI thread.
		File dirFile = new File(saveDir);
		dirFile.mkdirs();
		String ts = timestampFormat.format(new Date());
		String ff = String.format("%s/%s.jpg", saveDir, ts);

		File workDir = getDir("work", Context.MODE_PRIVATE);
		workDir.mkdirs();
		String path = String.format("%s/%s", workDir.getAbsolutePath(), "preview.jpg");

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int r = Capture.save(ff, cameraId == frontCameraId, path, Math.max(
				metrics.widthPixels, metrics.heightPixels));

		runOnUiThread(new ReportRunnable(this, r, ff, path));
	}

	/**
	 * Each step is skipped when its field is already null, so a second call does nothing. The
	 * preview is detached from the camera before camera.release.
	 */
	void releaseCamera() {
		if (cameraPreview != null) {
			previewContainer.removeView(cameraPreview);
			cameraPreview.setCamera(null);
			cameraPreview = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Used when switching cameras; startPreview opens whatever cameraId now holds.
	 */
	void restartCamera() {
		releaseCamera();
		startPreview();
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Recolors the grid by result and schedules FocusTimeoutTask after ALPHA_TIMEOUT ms. If a
	 * capture is pending, it takes the picture whether or not focus succeeded.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (cameraPreview != null) {
			cameraPreview.setGuideColor(success ? 0xFF5C817E : 0xFFE0E3CC);
		}
		timer.schedule(new FocusTimeoutTask(this), ALPHA_TIMEOUT);
		if (capturing) {
			if (!takePictureNow())
				capturing = false;
		}
	}

	/**
	 * Ignored until both a camera and a preview exist. Tapping the preview refocuses, and the
	 * switch button flips between the front and back ids and reopens the camera.
	 */
	@Override
	public void onClick(View v) {
		if (camera == null || cameraPreview == null)
			return;

		final int id = v.getId();
		if (v == cameraPreview) {
			requestAutoFocus();
		} else if (id == R.id.flash && flashSupported) {
			toggleFlash();
		} else if (id == R.id.switch_cam) {
			cameraId = cameraId == frontCameraId ? backCameraId : frontCameraId;
			restartCamera();
		} else if (id == R.id.pro) {
			if (billingAvailable) {
				showDialog("purchase");
				trackButton("pro");
			} else {
				showToast(R.string.no_billing);
				trackButton("pro_no_billing");
			}
		} else if (id == R.id.frame) {
			showDialog("frame");
		}
	}

	/**
	 * Recomputes the preview container sizes for the new display metrics.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);
		resizeContainers();
	}

	/**
	 * Restores saved state before any of it is used: flashModeIndex picks the flash icon, cameraId
	 * is checked against the cameras found, and presetIndex picks the first native filter. Without
	 * saved state, or when the saved id matches no camera found, the back camera is preferred,
	 * then the front one. Capture.onCreate runs before setParams and before the thumbnail loader
	 * starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			lastPath = savedInstanceState.getString("lastPath");
			cameraId = savedInstanceState.getInt("camId");
			frameStyle = savedInstanceState.getInt("frameStyle");
			presetIndex = savedInstanceState.getInt("presetIx");
			flashModeIndex = savedInstanceState.getInt("flashMode");
		}

		app = CamApplication.getInstance();

		handler = new Handler();
		jpegCallback = new PictureSaveCallback(this);
		postViewCallback = new PictureBufferCallback(this);
		shutterCallback = new ShutterNoopCallback(this);
		timer = new Timer();

		saveDir = StorageUtil.getAppPicturesPath();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-dim wake lock keeps the screen on while the activity is resumed; it is acquired
		// in onResume and released in onPause.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CamActivity");

		setContentView(R.layout.main);

		shootButton = (Button) findViewById(R.id.shoot);
		shootButton.setOnTouchListener(this);

		flashButton = findButton(R.id.flash);
		// flashModeIndex may come from saved state, so the icon is taken from it.
		flashButton.setBackgroundDrawable(getResources().getDrawable(flashIcons[flashModeIndex]));
		switchCamButton = findButton(R.id.switch_cam);
		proButton = findButton(R.id.pro);
		frameButton = findButton(R.id.frame);

		zoomBar = (SeekBar) findViewById(R.id.zoom);
		zoomBar.setOnSeekBarChangeListener(this);

		previewContainer = (FrameLayout) findViewById(R.id.preview_container);
		dummyViewContainer = (FrameLayout) findViewById(R.id.dummy_view_container);
		previewSurface = new DummySurfaceView(this);
		dummyViewContainer.addView(previewSurface);

		presetsLayout = (LinearLayout) findViewById(R.id.presets);

		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		portraitNatural = isNaturalPortrait();

		findCameras();
		if (backCameraId >= 0 && frontCameraId >= 0) {
			switchCamButton.setVisibility(View.VISIBLE);
		}

		if (savedInstanceState == null || (cameraId != backCameraId && cameraId != frontCameraId)) {
			if (backCameraId >= 0) {
				cameraId = backCameraId;
			}
			else if (frontCameraId >= 0) {
				cameraId = frontCameraId;
			}
		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		billingListener = new BillingListener(this);
		billingService = new BillingService();
		billingService.setContext(this);

		// A missing external storage is reported with -3, but setup continues.
		if (!StorageUtil.isExternalStorageMounted()) {
			// no storage
			errorCode = -3;
			showDialog("error");
		}

		Capture.onCreate(this, getAssets(), saveDir);

		// presetIndex, possibly restored from saved state, must index into this list once
		// FilterPreset.getPresets has filled it.
		presets = new ArrayList<FilterPreset>(20);
		FilterPreset.getPresets(presets);
		Capture.setParams(presets.get(presetIndex));

		updateAdState();

		startThumbnailLoader();
	}

	/**
	 * Cancelling the timer discards any pending focus-timeout task. A wake lock that is still held
	 * is released and any ad is destroyed. The native side is torn down last.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (wakeLock.isHeld())
			wakeLock.release();

		if (adView != null)
			adView.destroy();

		super.onDestroy();

		Capture.onDestroy();
	}

	/**
	 * Only logs unless a capture is pending. In that case the user is told saving failed and
	 * capturing is cleared so a new shot can start.
	 */
	@Override
	public void onError(int error, Camera camera) {
		Log.e("CamActivity", String.format("Camera error %d", error));
		if (capturing) {
			showToast(R.string.msg_save_error);
			capturing = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (accelerometer != null)
			sensorManager.unregisterListener(this);

		releaseCamera();

		Capture.onPause();

		wakeLock.release();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Treats progress as a percentage of maxZoom. For example, maxZoom 30 and progress 50 give
		// 30*50/100 = 15, with integer division rounding down.
		if (fromUser && seekBar == zoomBar && maxZoom > 0) {
			setZoom(maxZoom * progress / 100);
		}
	}

	/**
	 * Clears any leftover saving dialog and capture flag, reopens the camera, resumes the native
	 * side, takes the wake lock and listens to the accelerometer. onPause undoes each of these.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		dismissDialog("progress");
		capturing = false;

		startPreview();

		Capture.onResume();

		wakeLock.acquire();

		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);

		// The rate dialog appears on sessions 15, 30, 45 and so on, until rating was requested or
		// declined.
		if (ratingCounter > 0 && !app.getSettings().isRatingRequested() && ratingCounter % 15 == 0)
			showDialog("rate");
	}

	/**
	 * These keys must match the ones read in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("lastPath", lastPath);
		outState.putInt("camId", cameraId);
		outState.putInt("frameStyle", frameStyle);
		outState.putInt("presetIx", presetIndex);
		outState.putInt("flashMode", flashModeIndex);
	}

	/**
	 * When portraitNatural is set, x must exceed both 1 and y; otherwise the same test is made on
	 * y. For example, x=5 and y=2 give true in the first case.
	 */
	@Override
	public final void onSensorChanged(SensorEvent se) {
		if (se.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		final float x = se.values[0];
		final float y = se.values[1];
		final float z = se.values[2];

		if (portraitNatural) {
			tiltedForFocus = x > 1 && x > y;
		} else {
			tiltedForFocus = y > 1 && y > x;
		}
	}

	/**
	 * recordSession runs on every start, so the count that onResume checks grows once per start.
	 * Billing listening lasts from here until onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		ratingCounter = app.getSettings().recordSession();

		updateAdState();
		app.getBillingObserver().addListener(billingListener);
		billingService.start();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStop() {
		super.onStop();

		app.getBillingObserver().removeListener(billingListener);
		billingService.stop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * Capture starts on finger down rather than on release. Returning false leaves the event to
	 * the button's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent me) {
		if (camera == null || cameraPreview == null)
			return false;

		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			shootButton.setPressed(true);
			if (canCapture())
				capture();
			break;

		case MotionEvent.ACTION_UP:
			shootButton.setPressed(false);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Refuses while a capture is pending or the focus grid is shown. It also refuses when less
	 * than 5 MB is free, reporting -3 if storage is unmounted and -2 otherwise.
	 */
	boolean canCapture() {
		if (capturing || cameraPreview.isGridVisible())
			return false;

		if (StorageUtil.getAvailableStorageMb() < 5) {
			if (!StorageUtil.isExternalStorageMounted())
				errorCode = -3;
			else
				errorCode = -2;

			showDialog("error");
			return false;
		}

		return true;
	}

	/**
	 * Marks the rating as requested before opening the store link, so the rate dialog will not
	 * appear again.
	 */
	void openMarket() {
		app.getSettings().setRatingRequested(true);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
				R.string.market_url))));
	}

	void declineRating() {
		app.getSettings().setRatingRequested(true); // don't show the rate dialog again
	}

	/**
	 * Requests the "pro" item; any failure from the billing service is only logged.
	 */
	void requestPurchase() {
		try {
			billingService.requestPurchase("pro", null, null);
		} catch (Exception x) {
			Log.e("CamActivity", "requestPurchase failed", x);
		}
	}

	/**
	 * Returns null instead of throwing when the camera cannot be opened; startPreview turns that
	 * into error -10.
	 */
	Camera openCamera() {
		try {
			return Camera.open(cameraId);
		} catch (Exception x) {
			Log.e("CamActivity", "Camera.open", x);
		}

		return null;
	}

	/**
	 * Sizes the preview for a 4:3 frame at screen height, capped so at least 100dp of width is
	 * left over. For example, 1280x720 at 320dpi gives 720*4/3 = 960 against a cap of 1280 -
	 * 320*100/160 = 1080, so the width is 960. The dummy container's LayoutParams instance is
	 * changed and set on previewContainer, so both views share it. The center overlay then copies
	 * its size.
	 */
	void resizeContainers() {
		final int preferredXMargin = 100;
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		try {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dummyViewContainer
					.getLayoutParams();
			int maxWidth = metrics.widthPixels
					- metrics.densityDpi * preferredXMargin / DisplayMetrics.DENSITY_DEFAULT;
			lp.width = metrics.heightPixels * 4 / 3; // assume 4:3
			if (lp.width > maxWidth)
				lp.width = maxWidth;
			previewContainer.setLayoutParams(lp);

			View v = findViewById(R.id.center_overlay_container);
			lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			lp.width = previewContainer.getLayoutParams().width;
			lp.height = previewContainer.getLayoutParams().height;
			v.setLayoutParams(lp);
		} catch (Exception x) {
			Log.e("CamActivity", "resizeContainers", x);
		}
	}

	void toggleFlash() {
		try {
			Camera.Parameters params = camera.getParameters();
			if (params == null)
				return;

			Resources res = getResources();
			flashModeIndex++;
			if (flashModeIndex >= flashIcons.length)
				flashModeIndex = 0;
			params.setFlashMode(flashModeNames[flashModeIndex]);
			flashButton.setBackgroundDrawable(res.getDrawable(flashIcons[flashModeIndex]));
			camera.setParameters(params);
		} catch (Exception x) {
			Log.e("CamActivity", "setFlashMode", x);
		}
	}

	/**
	 * True when the display is at least as wide as it is tall at rotation 0 or 180, or at most as
	 * wide at 90 or 270. For example, 1280x800 at rotation 0 gives true.
	 */
	boolean isNaturalPortrait() {
		final int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;

		return ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				&& width >= height || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				&& width <= height);
	}

	// first back and first front camera ids
	@SuppressWarnings("deprecation")
	void findCameras() {
		// Called once from onCreate. For each facing it keeps the lowest index.
		int number = Camera.getNumberOfCameras();
		for (int i = 0; i < number; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK && backCameraId < 0) {
				backCameraId = i;
			}
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0) {
				frontCameraId = i;
			}
		}
	}
}
