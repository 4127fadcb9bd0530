// Stand-in for org.wysaid.view.CameraRecordGLSurfaceView of CGE (android-gpuimage-plus, not served to
// this build), which records the camera to an MP4 file. Not the real library: there is no camera or
// encoder, so startRecording writes a small placeholder MP4 (an ISO file header and a movie header,
// no tracks) to the given path and endRecording rewrites it with the recorded duration. Callbacks
// come on the stand-in GL thread, as CGE's do.
package org.wysaid.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceViewWithTexture {

	public interface StartRecordingCallback {
		void startRecordingOver(boolean success);
	}

	public interface EndRecordingCallback {
		void endRecordingOK();
	}

	private boolean mShouldRecord;
	private String mRecordFilename;
	private long mRecordStartMs;

	public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized boolean isRecording() {
		return mShouldRecord;
	}

	public void startRecording(final String filename, final StartRecordingCallback recordingCallback) {
		final boolean created = mCreated;
		queueGLEvent(() -> {
			boolean success = created && filename != null && writePlaceholderMp4(filename, 0);
			if (success) {
				synchronized (CameraRecordGLSurfaceView.this) {
					mRecordFilename = filename;
					mRecordStartMs = SystemClock.elapsedRealtime();
					mShouldRecord = true;
				}
			}
			if (recordingCallback != null) {
				recordingCallback.startRecordingOver(success);
			}
		});
	}

	public void endRecording(final EndRecordingCallback callback) {
		final String filename;
		final long durationMs;
		synchronized (this) {
			if (!mShouldRecord) {
				return;
			}
			mShouldRecord = false;
			filename = mRecordFilename;
			durationMs = SystemClock.elapsedRealtime() - mRecordStartMs;
		}
		queueGLEvent(() -> {
			writePlaceholderMp4(filename, durationMs);
			if (callback != null) {
				callback.endRecordingOK();
			}
		});
	}

	/** ftyp box and a moov box holding only an mvhd (time scale 1000, the given duration). */
	private static boolean writePlaceholderMp4(String filename, long durationMs) {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(filename))) {
			out.writeInt(24);
			out.writeBytes("ftyp");
			out.writeBytes("isom");
			out.writeInt(0x200);
			out.writeBytes("isom");
			out.writeBytes("mp41");

			out.writeInt(8 + 108);
			out.writeBytes("moov");
			out.writeInt(108);
			out.writeBytes("mvhd");
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(1000);
			out.writeInt((int) durationMs);
			out.writeInt(0x00010000);
			out.writeShort(0x0100);
			out.writeShort(0);
			out.writeInt(0);
			out.writeInt(0);
			int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
			for (int value : matrix) {
				out.writeInt(value);
			}
			for (int i = 0; i < 6; i++) {
				out.writeInt(0);
			}
			out.writeInt(1);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
