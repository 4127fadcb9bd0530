// Stand-in for com.google.mlkit.vision.face.FaceDetector of Google ML Kit, whose detection runs a
// native on-device model this build can't have. Not the real library; FaceDetection.getClient
// returns the stand-in detector.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public interface FaceDetector extends Closeable {

	Task<List<Face>> process(InputImage image);

	@Override
	void close();
}
