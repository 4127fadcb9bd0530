// Stand-in for com.google.mlkit.vision.face.FaceDetectorOptions of Google ML Kit. Not the real
// library: the builder settings the app makes, with the library's defaults.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

	private final int classificationMode;
	private final int contourMode;

	private FaceDetectorOptions(Builder builder) {
		this.classificationMode = builder.classificationMode;
		this.contourMode = builder.contourMode;
	}

	public static class Builder {
		private int classificationMode = 1;
		private int contourMode = 1;

		public Builder setClassificationMode(int classificationMode) {
			this.classificationMode = classificationMode;
			return this;
		}

		public Builder setContourMode(int contourMode) {
			this.contourMode = contourMode;
			return this;
		}

		public FaceDetectorOptions build() {
			return new FaceDetectorOptions(this);
		}
	}
}
