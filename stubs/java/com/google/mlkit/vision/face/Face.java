// Stand-in for com.google.mlkit.vision.face.Face of Google ML Kit. Not the real library: the stand-in
// detector finds no faces, so none is made and the app reads no member.
package com.google.mlkit.vision.face;

public class Face {

	private Face() {
	}
}
