// Stand-in for io.agora.rtc2.video.VideoCanvas of the Agora RTC SDK 4.x. Not the real SDK: the view,
// render mode, uid and mirror mode the app sets; nothing is rendered.
package io.agora.rtc2.video;

import android.view.View;

public class VideoCanvas {

	public static final int RENDER_MODE_HIDDEN = 1;
	public static final int RENDER_MODE_FIT = 2;

	public View view;
	public int renderMode;
	public int uid;
	public int mirrorMode;

	public VideoCanvas(View view, int renderMode, int uid) {
		this.view = view;
		this.renderMode = renderMode;
		this.uid = uid;
	}
}
