// Stand-in for com.hcaptcha.sdk.HCaptchaSize of the hCaptcha Android SDK. Not the real SDK: the sizes
// the app asks for.
package com.hcaptcha.sdk;

public enum HCaptchaSize {
	INVISIBLE,
	NORMAL
}
