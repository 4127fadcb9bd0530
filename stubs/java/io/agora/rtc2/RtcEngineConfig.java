// Stand-in for io.agora.rtc2.RtcEngineConfig of the Agora RTC SDK 4.x. Not the real SDK: only the
// fields the app sets.
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {

	public Context mContext;
	public String mAppId;
	public IRtcEngineEventHandler mEventHandler;
	public LogConfig mLogConfig = new LogConfig();

	public static class LogConfig {
		public int level;
	}
}
