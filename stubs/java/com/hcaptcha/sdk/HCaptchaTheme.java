// Stand-in for com.hcaptcha.sdk.HCaptchaTheme of the hCaptcha Android SDK. Not the real SDK: the
// theme the app asks for.
package com.hcaptcha.sdk;

public enum HCaptchaTheme {
	DARK
}
