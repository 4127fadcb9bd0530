// Stand-in for com.google.mlkit.vision.face.FaceDetection of Google ML Kit (not served to this
// build). Not the real library: its detector finds no face in any image (the model can't be had);
// the task's listeners run on the main thread, as ML Kit's do.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public class FaceDetection {

	private FaceDetection() {
	}

	public static FaceDetector getClient(FaceDetectorOptions options) {
		return new FaceDetector() {
			@Override
			public Task<List<Face>> process(InputImage image) {
				return Tasks.forResult(Collections.<Face>emptyList());
			}

			@Override
			public void close() {
			}
		};
	}
}
