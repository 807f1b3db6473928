/*
 * Turns the phone's camera into a magnifier: the body is a full-screen camera preview with a zoom
 * slider near the bottom. It plugs into the BaseActivity hooks. pluginOnCreate finds a back-facing
 * camera id, pluginOnResume opens a camera and hands it to Preview, and pause and destroy both
 * release it. Moving the slider sets the zoom in proportion to the camera's maximum, restarts the
 * preview and asks for autofocus. The texts come from one of two string tables chosen by locale.
 */
package com.tellatra.magnifier;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tellatra.magnifier.view.Preview;

public class MagnifierActivity extends BaseActivity {

	/**
	 * Folder name that decodeBitmap puts into the icon file path in embedded mode.
	 */
	private static String CURR_APK_NAME = "magnifier";

	static final int ID_SEEKBAR = 0x1001;

	private Preview mPreview;

	private SeekBar seekBar;

	private RelativeLayout layout;
	
	/**
	 * Empty until getStringArray runs. The seek listener reads mStrings[5] directly, relying on the
	 * title bar build having called getStringArray first.
	 */
	private String[] mStrings = new String[] {};
	
	/**
	 * Index order is fixed and shared by both tables: 0 title, 1 help, 2 description, 3 share
	 * subject, 4 share text, 5 autofocus failure message, 6 feedback URL.
	 */
	private static String[] MYSTRING_CN = new String[] { "放大镜",
		"打开软件便会打开你手机的摄像头，通过滑动下方放大缩小的滑槽来更改放大的倍数",
		"放大镜软件可以帮助你阅读细小文字，查看放大的照片，是一款必备的实用小工具",
		"安卓应用分享",
		"放大镜软件可以帮助你阅读细小文字，查看放大的照片，是一款必备的实用小工具。点击下载：http://cn.softshare.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_magnifier",
		"您的手机不能自动对焦",
		"http://cn.softshare.example/feedback?stype1=feedback_20&stype2=plugin_magnifier" };
	
	private static String[] MYSTRING_EN = new String[] { "Magnifier",
		"Start the tool to use your phone as a magnifying glass, Use the slider to zoom in and out.",
		"The magnifying glass helps you to read small text, see details in a photograph, and all kind of other situations where details are important. A must-have tool.",
		"APP Share",
		"The magnifying glass helps you to read small text, see details in a photograph, and all kind of other situations where details are important. A must-have tool. Download:http://en.softshare.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_magnifier",
		"Your camera cannot autofocus.",
		"http://en.softshare.example/feedback?stype1=feedback_20&stype2=plugin_magnifier" };

	//seekbar max, mapped onto the camera's max zoom
	private int seekbar_max = 5;

	/**
	 * 保存相机的数量
	 */
	private int numberOfCameras;
	/**
	 * 默认相机的Id
	 */
	int defaultCameraId;
	/**
	 * 对相机的引用
	 */
	private Camera mCamera;
	/**
	 * 当前被占用的相机
	 */
	private int cameraCurrentlyLocked;

	/**
	 * seekbar的拖动监听器
	 * 
	 */
	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			if (mCamera != null) {
				// 调整焦距
				Camera.Parameters parameters = mCamera.getParameters();
				// The zoom grows linearly with the slider, using integer division. For example,
				// with a maximum zoom of 30, progress 2 gives 30*2/5 = 12, progress 5 gives 30 and
				// progress 0 gives 0.
				parameters.setZoom(parameters.getMaxZoom() * progress
						/ seekbar_max);
				mCamera.setParameters(parameters);
				// The preview is started again after each parameter change.
				mCamera.startPreview();
			}
			// 手动对焦
			try {
				// Autofocus is requested on every slider change; any exception thrown here shows
				// the index 5 message instead of ending the activity.
				mCamera.autoFocus(new Camera.AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean s, Camera camera) {
						// Only a successful focus sets the JPEG picture format.
						if (s) {
							Camera.Parameters params = mCamera.getParameters();
							params.setPictureFormat(ImageFormat.JPEG);
							mCamera.setParameters(params);
						}

					}
				});
			} catch (Exception e) {
				Toast.makeText(mHostActivity, mStrings[5],
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	@SuppressLint("NewApi")
	@Override
	public View getLayoutBody() {

		Display display;
		if (mStartFromToolbox == true) {
			display = mHostActivity.getWindowManager()
					.getDefaultDisplay();
		} else {
			display = getWindowManager().getDefaultDisplay();
		}
		int width = display.getWidth();
		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		// 预览
		mPreview = new Preview(mHostActivity, null);
		mPreview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams previewLp = new RelativeLayout.LayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		layout.addView(mPreview, previewLp);
		seekBar = new SeekBar(mHostActivity);
		seekBar.setId(MagnifierActivity.ID_SEEKBAR);
		seekBar.setMax(seekbar_max);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// The slider takes 80% of the display width, for example 864 px on a 1080 px wide screen.
		RelativeLayout.LayoutParams seekBarLp = new RelativeLayout.LayoutParams(
				new LayoutParams((int) (width * 0.8),
						LayoutParams.WRAP_CONTENT));
		seekBarLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		seekBarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		// Raw pixels, not scaled to the display.
		seekBarLp.bottomMargin = 60;
		layout.addView(seekBar, seekBarLp);
		return layout;
	}

	@Override
	public void pluginOnResume() {
		// 打开相机并交给预览
		try {
			// Camera.open() with no argument opens the default back-facing camera; defaultCameraId
			// is only recorded, not passed in. Any failure is logged and mCamera keeps its
			// previous value.
			mCamera = Camera.open();
			cameraCurrentlyLocked = defaultCameraId;
			mPreview.setCamera(mCamera);
		} catch (Exception e) {
			Log.e("pluginOnResume", e.toString());
		}

	}

	/**
	 * The camera is released while paused, so other apps can use it; pluginOnResume opens it again.
	 * The release is the one that pluginOnDestroy does.
	 */
	@Override
	public void pluginOnPause() {
		pluginOnDestroy();
	}

	@Override
	public void pluginOnDestroy() {
		// The null check means that destroy after pause does nothing a second time. The preview is
		// detached before release so it stops using the camera.
		if (mCamera != null) {
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void pluginOnCreate() {
		// 检测摄像头个数
		numberOfCameras = Camera.getNumberOfCameras();
		// 默认采用后置摄像头
		CameraInfo cameraInfo = new CameraInfo();
		// The loop keeps the last back-facing index; with no back-facing camera, defaultCameraId
		// stays 0.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				defaultCameraId = i;
			}
		}

	}

	@Override
	public String[] getStringArray() {
		
		// Also overwrites mStrings, which the seek listener reads directly.
		if( mIsLangChinese ){
			// Returns the shared static array itself, so a change made by a caller would affect
			// every later read.
			mStrings = MYSTRING_CN;
		}else{
			mStrings = MYSTRING_EN;
		}
		
		return mStrings;
	}

	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}
}
