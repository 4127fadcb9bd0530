// Stand-in for com.hcaptcha.sdk.HCaptchaConfig of the hCaptcha Android SDK. Not the real SDK: the
// builder settings the app makes; the stand-in HCaptcha shows no challenge, so it reads none.
package com.hcaptcha.sdk;

public class HCaptchaConfig {

	private final String siteKey;
	private final String locale;
	private final HCaptchaSize size;
	private final HCaptchaTheme theme;

	private HCaptchaConfig(HCaptchaConfigBuilder builder) {
		this.siteKey = builder.siteKey;
		this.locale = builder.locale;
		this.size = builder.size;
		this.theme = builder.theme;
	}

	public static HCaptchaConfigBuilder builder() {
		return new HCaptchaConfigBuilder();
	}

	public static class HCaptchaConfigBuilder {
		private String siteKey;
		private String locale;
		private HCaptchaSize size = HCaptchaSize.INVISIBLE;
		private HCaptchaTheme theme;

		public HCaptchaConfigBuilder siteKey(String siteKey) {
			this.siteKey = siteKey;
			return this;
		}

		public HCaptchaConfigBuilder locale(String locale) {
			this.locale = locale;
			return this;
		}

		public HCaptchaConfigBuilder size(HCaptchaSize size) {
			this.size = size;
			return this;
		}

		public HCaptchaConfigBuilder theme(HCaptchaTheme theme) {
			this.theme = theme;
			return this;
		}

		public HCaptchaConfig build() {
			return new HCaptchaConfig(this);
		}
	}
}
