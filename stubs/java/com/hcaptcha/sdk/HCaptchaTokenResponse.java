// Stand-in for com.hcaptcha.sdk.HCaptchaTokenResponse of the hCaptcha Android SDK. Not the real SDK.
package com.hcaptcha.sdk;

public class HCaptchaTokenResponse {

	private final String tokenResult;

	HCaptchaTokenResponse(String tokenResult) {
		this.tokenResult = tokenResult;
	}

	public String getTokenResult() {
		return tokenResult;
	}
}
