// Stand-in for com.hcaptcha.sdk.HCaptchaException of the hCaptcha Android SDK. Not the real SDK: the
// stand-in HCaptcha never fails, so nothing creates one.
package com.hcaptcha.sdk;

public class HCaptchaException extends Exception {
}
