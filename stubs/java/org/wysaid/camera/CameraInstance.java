// Stand-in for org.wysaid.camera.CameraInstance of CGE (android-gpuimage-plus, not served to this
// build). Not the real library: there is no camera device here, so only the facing and the opened
// state are kept and getCameraDevice() returns null.
package org.wysaid.camera;

import android.hardware.Camera;

public class CameraInstance {

	private static CameraInstance instance;

	private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private boolean mOpened;

	private CameraInstance() {
	}

	public static synchronized CameraInstance getInstance() {
		if (instance == null) {
			instance = new CameraInstance();
		}
		return instance;
	}

	public synchronized void tryOpenCamera(int facing) {
		mFacing = facing;
		mOpened = true;
	}

	public synchronized void stopCamera() {
		mOpened = false;
	}

	public synchronized boolean isCameraOpened() {
		return mOpened;
	}

	public synchronized int getFacing() {
		return mFacing;
	}

	public Camera getCameraDevice() {
		return null;
	}
}
