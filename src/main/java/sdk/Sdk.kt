package sdk

import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * The outside SDKs the app starts before anything else.
 */
object Sdk

/**
 * Starts Firebase, which analytics, crash reporting and messaging need.
 */
fun Sdk.start(context: Context) {
    FirebaseApp.initializeApp(context)
}
