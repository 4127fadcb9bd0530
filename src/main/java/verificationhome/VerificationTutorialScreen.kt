/*
 * Shows a web page inside the app, under a top bar. The WebView is created once by the factory. It
 * gets a plain WebViewClient, so links open within it rather than in another app, and it loads the
 * URL at creation time. A later change of url does not reload the page.
 */
package verificationhome

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import mobi.valremex.R
import ui.TopBar
import ui.screenPadding

/**
 * The verification tutorial page of the given address, shown in the app.
 */
@Composable
fun VerificationTutorialScreen(url: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        TopBar(title = stringResource(R.string.verification_watch_tutorial), onBack = onBack)
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            }
        )
    }
}
