// Stand-in for org.wysaid.view.CameraGLSurfaceView of CGE (android-gpuimage-plus, not served to this
// build), a GL camera preview. Not the real library: no GL renderer and no camera device; it keeps
// the camera settings, "opens" the camera on onResume (reporting OnCreateCallback.createOver on its
// own background thread, as CGE does from the GL thread) and closes it on onPause.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.wysaid.camera.CameraInstance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraGLSurfaceView extends GLSurfaceView {

	public interface OnCreateCallback {
		void createOver();
	}

	public interface TakePictureCallback {
		void takePictureOK(Bitmap bmp);
	}

	/** Stands in for the GL thread: events run there in order. */
	private static final ExecutorService GL_EVENTS = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "cge-gl-events");
		thread.setDaemon(true);
		return thread;
	});

	protected int mRecordWidth = 480;
	protected int mRecordHeight = 640;
	protected boolean mIsCameraBackForward = true;
	protected boolean mFitFullView;
	protected boolean mCreated;
	private OnCreateCallback mOnCreateCallback;

	public CameraGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void queueGLEvent(Runnable event) {
		GL_EVENTS.execute(event);
	}

	public CameraInstance cameraInstance() {
		return CameraInstance.getInstance();
	}

	public void setFitFullView(boolean fit) {
		mFitFullView = fit;
	}

	public boolean isCameraBackForward() {
		return mIsCameraBackForward;
	}

	public void presetCameraForward(boolean isBackForward) {
		mIsCameraBackForward = isBackForward;
	}

	public void presetRecordingSize(int width, int height) {
		mRecordWidth = width;
		mRecordHeight = height;
	}

	public void setOnCreateCallback(OnCreateCallback callback) {
		mOnCreateCallback = callback;
		if (mCreated && callback != null) {
			queueGLEvent(callback::createOver);
		}
	}

	public synchronized void resumePreview() {
		cameraInstance().tryOpenCamera(mIsCameraBackForward ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public void switchCamera() {
		mIsCameraBackForward = !mIsCameraBackForward;
		if (cameraInstance().isCameraOpened()) {
			cameraInstance().stopCamera();
			resumePreview();
		}
	}

	/** There is no flash without a camera device. */
	public synchronized boolean setFlashLightMode(String mode) {
		return cameraInstance().getCameraDevice() != null;
	}

	@Override
	public void onResume() {
		resumePreview();
		mCreated = true;
		final OnCreateCallback callback = mOnCreateCallback;
		if (callback != null) {
			queueGLEvent(callback::createOver);
		}
	}

	@Override
	public void onPause() {
		cameraInstance().stopCamera();
		mCreated = false;
	}
}
