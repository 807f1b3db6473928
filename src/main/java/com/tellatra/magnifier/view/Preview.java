package com.tellatra.magnifier.view;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the live preview of the camera handed in through setCamera. The preview starts once there
 * are both a camera and a surface, whichever comes first, and stops when the surface is destroyed.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	private boolean mHasSurface;

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// Needed for camera previews before Android 3.0 (minSdkVersion 8)
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * null lets the current camera go; its owner stops and releases it.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		startPreview();
	}

	private void startPreview() {
		if (mCamera != null && mHasSurface) {
			try {
				mCamera.setPreviewDisplay(getHolder());
				mCamera.startPreview();
			} catch (IOException e) {
				Log.e("Preview", e.toString());
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
