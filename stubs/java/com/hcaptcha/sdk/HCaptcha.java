// Stand-in for com.hcaptcha.sdk.HCaptcha of the hCaptcha Android SDK, which shows hCaptcha's web
// challenge (js.hcaptcha.com) that this build can't reach. Not the real SDK: every verification
// passes without a challenge and hands hCaptcha's published test-mode token to the success
// listeners, on the main thread after the call returns, as the SDK does when a challenge is solved.
package com.hcaptcha.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hcaptcha.sdk.tasks.Task;

public final class HCaptcha extends Task<HCaptchaTokenResponse> {

	static final String TEST_TOKEN = "10000000-aaaa-bbbb-cccc-000000000001";

	private HCaptcha() {
	}

	public static HCaptcha getClient(Activity activity) {
		return new HCaptcha();
	}

	public HCaptcha verifyWithHCaptcha(HCaptchaConfig config) {
		new Handler(Looper.getMainLooper()).post(() -> setResult(new HCaptchaTokenResponse(TEST_TOKEN)));
		return this;
	}
}
