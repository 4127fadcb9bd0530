/*
 * Runs a verification flow as one Compose navigation graph inside a single activity. onCreate
 * creates the NavHostController, stores it in navController and passes it to AppNavHost.
 * AppNavHost maps each route to a screen and connects that screen's callbacks to three moves: go
 * forward, pop one entry, or go back toward home through popBackToRoute with finish() as its
 * lambda. onCreate and onNewIntent both read the intent flag "verification_open_chatbot" to jump
 * to the chatbot, then remove the flag. showDialogFromJson turns server JSON into a one-button
 * dialog, and its dismissal carries on the navigation the caller asked for.
 */
package mobi.valremex.verification.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.serialization.Serializable
import mobi.valremex.nd.CoreFragmentActivity
import mobi.valremex.nd.NdOneButtonDialog
import mobi.valremex.nd.showConfirmDialog
import mobi.valremex.nd.showExitConfirmDialog
import mobi.valremex.nd.showInfoDialog
import mobi.valremex.verification.phone.PhoneNumberActivity as PhoneVerificationActivity
import org.json.JSONObject
import photoupload.uploadPhotos
import toasts.showGravityToast
import toasts.showToast
import unnamed.StoryState
import verificationchat.VerificationChatBotScreen
import verificationgesture.VerificationGestureMatchScreen
import verificationgesture.VerificationUploadGestureScreen
import verificationhome.VerificationHomeScreen
import verificationhome.VerificationTutorialScreen
import verificationhome.popBackToRoute
import verificationphoto.VerificationPickPhotoScreen
import verificationstory.VerificationStoryScreen

/**
 * Hosts all screens of the verification flow in a single navigation graph.
 */
class VerificationActivity : CoreFragmentActivity() {

    /**
     * Assigned during the first composition inside setContent, so it is null before that. Callers
     * use safe calls because of this.
     */
    private var navController: NavHostController? = null

    /**
     * Gives outside code access to the controller; it returns null until composition has assigned
     * it.
     */
    fun getNavController(): NavHostController? = navController

    // ── Routes ────────────────────────────────────────────────────────────────

    @Serializable
    data object VerificationHomeRoute {
        /**
         * Home is registered by this plain string rather than by type. NavHost starts here, and
         * the BackHandler compares the current destination's route string with this value.
         */
        val route: String = "home"
    }

    @Serializable
    data object VerificationPickPhotoRoute {
        val route: String = "pickPhoto"
    }

    /**
     * Built from the home screen's gesture model. The first and last entries of its sample list
     * become the first and second gesture, so a list with one sample fills both pairs from the
     * same item.
     */
    @Serializable
    data class VerificationUploadGesture(
        val idFirst: Int,
        val sampleUrlFirst: String,
        val idSecond: Int,
        val sampleUrlSecond: String,
        val stepIndex: Int,
        val totalSteps: Int,
        val showTutorial: Boolean
    ) {
        val route: String = "gestureMatch"
    }

    @Serializable
    data object VerificationUploadStoryRoute {
        val route: String = "storyUpload"
    }

    @Serializable
    data class VerificationTutorialRoute(
        val url: String
    ) {
        val route: String = "tutorial"
    }

    @Serializable
    data object VerificationPhoneRoute {
        val route: String = "phone"
    }

    @Serializable
    data object VerificationChatBot {
        val route: String = "chatbot"
    }

    /**
     * Carries the two recorded file paths from the upload screen, the two sample ids turned into
     * strings as keys, and the two sample URLs. This gives the match screen everything it needs
     * without a shared object.
     */
    @Serializable
    data class VerificationGestureMatchRoute(
        val firstPath: String,
        val secondPath: String,
        val firstKey: String,
        val secondKey: String,
        val firstSampleUrl: String,
        val secondSampleUrl: String
    ) {
        val route: String = "gestureMatchFinal"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // rememberNavController returns the same instance across recompositions, so
                // reassigning the field here always points it at that one controller.
                navController = rememberNavController()
                // Opens the chatbot when the launching intent asks for it.
                LaunchedEffect(Unit) {
                    // LaunchedEffect(Unit) runs when this composition first starts. Removing the
                    // extra after navigating means a later check of the same intent object does
                    // not open the chatbot a second time.
                    if (intent.getBooleanExtra("verification_open_chatbot", false)) {
                        navController?.navigate(VerificationChatBot)
                        intent.removeExtra("verification_open_chatbot")
                    }
                }
                // A local copy allows the smart cast to non-null, which a mutable property does
                // not allow.
                val controller = navController
                if (controller != null) {
                    AppNavHost(controller, Modifier.fillMaxSize())
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so later reads of intent, including the effect in
        // onCreate, see the new extras.
        setIntent(intent)
        // The check is posted to the view's queue instead of running inside onNewIntent. If
        // navController is still null, the safe call skips the navigation, but the extra is still
        // removed.
        window.decorView.post {
            if (intent.getBooleanExtra("verification_open_chatbot", false)) {
                navController?.navigate(VerificationChatBot)
                intent.removeExtra("verification_open_chatbot")
            }
        }
    }

    // ── UI ────────────────────────────────────────────────────────────────────

    @Composable
    fun AppNavHost(navController: NavHostController, modifier: Modifier = Modifier) {
        // Observed as state, so the BackHandler's enabled flag is recomputed on every destination
        // change. Elsewhere the system back goes to the NavHost.
        val currentEntry by navController.currentBackStackEntryAsState()
        // Back on the home screen closes the activity.
        BackHandler(enabled = currentEntry?.destination?.route == VerificationHomeRoute.route) {
            finish()
        }
        // With no enter or exit transitions, screens switch instantly when moving forward and when
        // popping.
        NavHost(
            navController = navController,
            startDestination = VerificationHomeRoute.route,
            modifier = modifier,
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None }
        ) {
            composable(VerificationHomeRoute.route) {
                // In onGestureClick, first() and last() throw on an empty sample list.
                VerificationHomeScreen(
                    onTutorialClick = { url -> navController.navigate(VerificationTutorialRoute(url)) },
                    onPickPhotoClick = { navController.navigate(VerificationPickPhotoRoute) },
                    onUploadStoryClick = { navController.navigate(VerificationUploadStoryRoute) },
                    onGestureClick = { model ->
                        navController.navigate(
                            VerificationUploadGesture(
                                model.sample.first().id,
                                model.sample.first().sampleUrl,
                                model.sample.last().id,
                                model.sample.last().sampleUrl,
                                model.stepIndex,
                                model.totalSteps,
                                model.showTutorial
                            )
                        )
                    },
                    onPhoneClick = { navController.navigate(VerificationPhoneRoute) },
                    onChatBotClick = { navController.navigate(VerificationChatBot) },
                    onBackClick = { finish() }
                )
            }

            composable<VerificationUploadStoryRoute> {
                // onBackClick picks its action from the recorder's current story state. A null
                // recorder or a null state falls to the else branch, which asks for exit
                // confirmation and then pops one entry.
                VerificationStoryScreen(
                    onInfoClick = { showInfoDialog(this@VerificationActivity, 2132017936) },
                    onUploaded = { dialogData ->
                        if (dialogData != null) {
                            // When the server sends dialog data, the return toward home waits
                            // until the dialog is dismissed. Without it, the return happens at
                            // once.
                            showDialogFromJson(dialogData) {
                                popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                            }
                        } else {
                            popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                        }
                    },
                    onBackClick = { recorder, dialogData, _ ->
                        when (recorder?.storyState?.value) {
                            is StoryState.Recording -> {
                                // A recording in progress is discarded only after the user
                                // confirms. Declining leaves both the recording and the screen as
                                // they are.
                                showConfirmDialog(this@VerificationActivity, getString(2132017385)) {
                                    recorder?.discardRecorded()
                                    navController.popBackStack()
                                }
                            }
                            // While starting, recording is stopped and one entry is popped, with
                            // no confirmation.
                            StoryState.Starting -> {
                                recorder?.stopRecording()
                                navController.popBackStack()
                            }
                            is StoryState.Uploading, is StoryState.Processing -> {
                                // During upload or processing, the recorder is disposed and the
                                // flow returns toward home instead of to the previous entry.
                                recorder?.dispose()
                                popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                            }
                            is StoryState.Completed -> {
                                if (dialogData != null) {
                                    // Completed and Failed behave the same way as onUploaded: an
                                    // optional dialog first, then back toward home.
                                    showDialogFromJson(dialogData) {
                                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                                    }
                                } else {
                                    popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                                }
                            }
                            is StoryState.Failed -> {
                                if (dialogData != null) {
                                    showDialogFromJson(dialogData) {
                                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                                    }
                                } else {
                                    popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                                }
                            }
                            else -> showExitConfirmDialog(this@VerificationActivity) { navController.popBackStack() }
                        }
                    }
                )
            }

            composable<VerificationTutorialRoute> {
                // The tutorial URL is read back from the entry's arguments. Closing pops only the
                // tutorial.
                VerificationTutorialScreen(it.toRoute<VerificationTutorialRoute>().url) { navController.popBackStack() }
            }

            composable<VerificationPickPhotoRoute> {
                VerificationPickPhotoScreen(
                    onShowDialog = { showDialogFragment(it) },
                    onUpload = { item, setAsMain, onSuccess ->
                        uploadPhotos(this@VerificationActivity, item, setAsMain = setAsMain) {
                            Toast.makeText(
                                this@VerificationActivity,
                                getString(2132017455),
                                Toast.LENGTH_SHORT
                            ).show()
                            onSuccess()
                        }
                    },
                    onBackClick = {
                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                    },
                    onLaunchRequest = { request -> super.onGallerySelected(request) },
                    onResult = { success ->
                        if (success) {
                            // A successful result returns toward home. A failed one pops only the
                            // photo screen.
                            popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                        } else {
                            navController.popBackStack()
                        }
                    }
                )
            }

            composable<VerificationUploadGesture> {
                // toRoute rebuilds the route object from the back-stack arguments. The ids and
                // URLs captured in gesture are what onRecorded forwards to the match screen.
                val gesture = it.toRoute<VerificationUploadGesture>()
                VerificationUploadGestureScreen(
                    firstSampleUrl = gesture.sampleUrlFirst,
                    onBackClick = { navController.popBackStack() },
                    secondSampleUrl = gesture.sampleUrlSecond,
                    onCloseClick = { navController.popBackStack() },
                    onRecorded = { firstPath, secondPath ->
                        navController.navigate(
                            VerificationGestureMatchRoute(
                                firstPath,
                                secondPath,
                                gesture.idFirst.toString(),
                                gesture.idSecond.toString(),
                                gesture.sampleUrlFirst,
                                gesture.sampleUrlSecond
                            )
                        )
                    }
                )
            }

            composable<VerificationGestureMatchRoute> {
                val route = it.toRoute<VerificationGestureMatchRoute>()
                // Back pops one entry to the upload screen. Close, error and done all return
                // toward home, and error first shows a toast.
                VerificationGestureMatchScreen(
                    firstSampleUrl = route.firstSampleUrl,
                    secondSampleUrl = route.secondSampleUrl,
                    firstKey = route.firstKey,
                    secondKey = route.secondKey,
                    firstPath = route.firstPath,
                    secondPath = route.secondPath,
                    onBackClick = { navController.popBackStack() },
                    onCloseClick = {
                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                    },
                    onError = {
                        showToast(this@VerificationActivity, resources.getString(2132017457))
                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                    },
                    onDone = {
                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                    }
                )
            }

            // This destination draws no UI of its own and only serves as a placeholder while the
            // external activity runs.
            composable<VerificationPhoneRoute> {
                // The phone check runs in a separate activity; its result decides where to go.
                val launcher = rememberLauncherForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // RESULT_OK returns toward home. Any other code, including a cancel, pops
                        // the placeholder so the previous screen shows again.
                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                    } else {
                        navController.popBackStack()
                    }
                }
                // Keyed on Unit, so the phone activity is launched once when the destination
                // enters composition, not on each recomposition.
                LaunchedEffect(Unit) {
                    launcher.launch(Intent(this@VerificationActivity, PhoneVerificationActivity::class.java))
                }
            }

            composable<VerificationChatBot> {
                // When the chat ends, the flow returns toward home through the same path the other
                // finished steps use.
                VerificationChatBotScreen(
                    onFinished = {
                        popBackToRoute(navController, VerificationHomeRoute.route) { finish() }
                    }
                )
            }
        }
    }

    /** Shows the server-provided dialog, or a short message when it has neither title nor subtitle. */
    fun showDialogFromJson(
        dialogData: JSONObject,
        onDismiss: () -> Unit
    ) {
        // optString returns an empty string for missing keys, so both keys must be absent or blank
        // to take this path. For example, {"footer":"x"} shows the toast and calls onDismiss right
        // away, without a dialog.
        if (dialogData.optString("title").isBlank() && dialogData.optString("subtitle").isBlank()) {
            showGravityToast(this, getString(2132017272), 80)
            onDismiss()
            return
        }
        // Every field is read with optString, so missing keys reach the builder as empty strings.
        // onDismiss is handed to the builder's dismiss listener so the caller's navigation
        // continues from there.
        val dialog = NdOneButtonDialog.Builder()
            .setTitle(dialogData.optString("title"))
            .setImageUrl(dialogData.optString("imageUrl"))
            .setSubtitle(dialogData.optString("subtitle"))
            .setFooter(dialogData.optString("footer"))
            .setCancelable(true)
            .setOnDismissListener { onDismiss() }
            .setButtonTitle(dialogData.optString("buttonTitle"))
            .build()
        // Posting to the main looper defers showing the dialog until the current callback has
        // returned, including when it is called from a Compose lambda.
        Handler(Looper.getMainLooper()).post {
            try {
                // show commits a fragment transaction, which can throw once the activity's state
                // has been saved. The fallback adds the same dialog with commitAllowingStateLoss,
                // which tolerates that state.
                dialog.show(supportFragmentManager, "BWD")
            } catch (e: Exception) {
                try {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.add(dialog, "BWD")
                    transaction.commitAllowingStateLoss()
                } catch (t: Throwable) {
                    // If the fallback also fails, the throwable is recorded and the dialog is not
                    // shown, so onDismiss is not called from here.
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        }
    }
}
