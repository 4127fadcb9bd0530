/*
 * Shows a web page in a WebView and closes the screen when loading reaches either of two given
 * URLs or reports an error. launch packs the URLs, title and cancel flag into intent extras under
 * the keys that readIntentExtras reads back into the public fields. onCreate relies on those
 * fields already being set: it uses title and cancellable for the action bar and captchaUrl for
 * the first load. Back and the up button only work when the screen is cancellable.
 */
package mobi.valremex.captcha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.valremex.R;
import mobi.valremex.nd.CoreFragmentActivity;

public class CaptchaActivity extends CoreFragmentActivity {

    public String captchaUrl;
    public String successUrl;
    public String failUrl;
    public String title;
    public boolean cancellable;

    /**
     * The extra keys here must match the ones read in readIntentExtras, or the fields stay null.
     */
    public static void launch(Context context, String url, String successUrl, String failUrl, String title, boolean cancellable) {
        Intent intent = new Intent(context, CaptchaActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("successUrl", successUrl);
        intent.putExtra("failUrl", failUrl);
        intent.putExtra("title", title);
        intent.putExtra("cancellable", cancellable);
        context.startActivity(intent);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        captchaUrl = intent.getStringExtra("url");
        successUrl = intent.getStringExtra("successUrl");
        failUrl = intent.getStringExtra("failUrl");
        title = intent.getStringExtra("title");
        // A missing flag defaults to false, which turns off both back navigation and the up
        // button.
        cancellable = intent.getBooleanExtra("cancellable", false);
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the captcha when it may be cancelled
        if (cancellable) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_captcha);

        // The action bar may be absent, so the title and the up button are only set when it
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(cancellable);
            getSupportActionBar().setDisplayShowHomeEnabled(cancellable);
        }

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Close once the flow reaches the success or the failure page
                if (url.equals(successUrl) || url.equals(failUrl)) {
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error reported here closes the screen even when it is not cancellable.
                finish();
            }

        });
        webView.loadUrl(captchaUrl);
    }
}
