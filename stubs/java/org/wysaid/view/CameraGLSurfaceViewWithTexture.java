// Stand-in for org.wysaid.view.CameraGLSurfaceViewWithTexture of CGE (android-gpuimage-plus, not
// served to this build). Not the real library: the filter is only kept, and takeShot hands a small
// plain Bitmap (the recording size scaled down) to the callback on the stand-in GL thread, or null
// while the view is paused.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

public class CameraGLSurfaceViewWithTexture extends CameraGLSurfaceView {

	private static final int SHOT_MAX_SIDE = 160;

	protected String mFilterConfig = "";

	public CameraGLSurfaceViewWithTexture(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFilterWithConfig(String config) {
		mFilterConfig = config;
	}

	public synchronized void takeShot(TakePictureCallback callback) {
		final boolean created = mCreated;
		final int longSide = Math.max(mRecordWidth, mRecordHeight);
		final int width = Math.max(1, mRecordWidth * SHOT_MAX_SIDE / longSide);
		final int height = Math.max(1, mRecordHeight * SHOT_MAX_SIDE / longSide);
		queueGLEvent(() -> {
			if (!created) {
				callback.takePictureOK(null);
				return;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.GRAY);
			callback.takePictureOK(bitmap);
		});
	}
}
