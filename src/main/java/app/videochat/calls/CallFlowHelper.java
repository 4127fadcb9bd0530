/*
 * Static entry points that start video chat flows through the VideoChatCallManager singleton and
 * act on its callbacks: random call entry, checking for a waiting call, starting a direct call and
 * previewing a live stream. Each request passes an anonymous or small listener class whose
 * callbacks open DirectCallActivity, LiveStreamActivity or a dialog, and record exceptions to
 * Crashlytics. Dialogs are shown with show(); if that throws, they are added through a transaction
 * committed allowing state loss, and a second failure is only recorded. openLiveStream turns a
 * stream preview response into LiveStreamActivity arguments, and the stream listeners reach it
 * through INSTANCE.
 */
package app.videochat.calls;

import kotlinx.serialization.SerializersKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.valremex.activities.nd.VerificationStatusActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.BehaviorWarningDialog;
import mobi.valremex.nd.CandidateVerificationDialog;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdStoryCaptureActivity;
import mobi.valremex.nd.VerifyEmailDialog;
import mobi.valremex.pojos.GiftItem;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.videochat.activities.nd.LiveStreamActivity;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import parsers.GiftItemParser;

import prefs.UserPrefs;

import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.activities.DirectCallActivity;
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;
import tr.com.pelmelin.videochat.enumerations.CallTriggeredFromType;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.livestream.pojos.AllCameraMicrophoneConfig;
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamConfig;
import tr.com.pelmelin.videochat.livestream.pojos.TagItem;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatPhotoItem;
import tr.com.pelmelin.videochat.networklisteners.CheckCallResponseListener;
import tr.com.pelmelin.videochat.networklisteners.EntryResponseListener;
import tr.com.pelmelin.videochat.networklisteners.InitiateCallResponseListener;
import tr.com.pelmelin.videochat.networklisteners.ResponseListener;
import tr.com.pelmelin.videochat.networklisteners.VideoChatRandomCallListener;
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry;
import tr.com.pelmelin.videochat.pojos.WhiteListedUserInfo;

import app.core2.AppUtils;
import app.core2.FeatureFlags;

public final class CallFlowHelper {
	/**
	 * Shared instance used by the listener classes to reach openLiveStream and streamPreview2, and
	 * by the static methods to build candidate and one-button dialogs. The class has no other
	 * fields, so each call works only on its arguments.
	 */
	public static final CallFlowHelper INSTANCE = new CallFlowHelper();

	/**
	 * Hands the event to the call manager unchanged; event is the only argument checked for null
	 * here.
	 */
	public static void forwardServerEvent(
			VideoChatServerEvent event,
			String targetId,
			String extra1,
			String extra2,
			HashMap extra3) {
		Intrinsics.checkNotNullParameter(event, "event");
		VideoChatCallManager.Companion.getInstance()
				.sendServerEvent(event, targetId, extra1, extra2, extra3);
	}

	/**
	 * Asks the call manager for a random call entry. Only onEntry reaches the caller's listener.
	 * Server flags from a success response are synced, a waiting call starts checkCall2, and
	 * whitelisted-user info opens its redirect URL with a VIEW intent and then clears the info's
	 * force-redirect flag. Connection failures are not reported to the caller.
	 */
	public static void requestRandomCall(
			VideoChatRandomCallListener listener, Context context) {
		Intrinsics.checkNotNullParameter(listener, "listener");

		VideoChatCallManager.Companion.getInstance()
				.randomVideoCallEntry(new EntryResponseListener() {
					@Override
					public void onExceptionOccurred(Exception ex) {
						Intrinsics.checkNotNullParameter(ex, "exception");
						FirebaseCrashlytics.getInstance().recordException(ex);
					}

					@Override
					public void onShowWhiteListedInfo(WhiteListedUserInfo whiteListedUserInfo) {
						Intrinsics.checkNotNullParameter(whiteListedUserInfo, "whiteListedUserInfo");
						AppUtils.getNonNullContext(context).startActivity(
								new Intent("android.intent.action.VIEW", Uri.parse(whiteListedUserInfo.getRedirectUrl()))
						);
						whiteListedUserInfo.setShouldForceRedirect(false);
					}

					@Override
					public void onConnectionFailed() {}

					@Override
					public void onSuccess(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "response");
						FeatureFlags.syncServerFlags(response);
					}

					@Override
					public void onHasWaitingCall() {
						// On a waiting call the random flow hands over to checkCall2, which opens
						// DirectCallActivity as callee if the manager reports one.
						checkCall2(AppUtils.getNonNullContext(context));
					}

					@Override
					public void onWhitelistedCandidateDialog(JSONObject jsonObject) {
						Intrinsics.checkNotNullParameter(jsonObject, "dialogData");
					}

					@Override
					public void onBehaviorWarning(BehaviorWarningDialogData behaviorWarningDialogData) {
						Intrinsics.checkNotNullParameter(
								behaviorWarningDialogData,
								"behaviorWarningDialogData");
					}

					@Override
					public void onEntry(VideoChatRandomCallEntry entry, boolean isVisibleTopUp) {
						Intrinsics.checkNotNullParameter(entry, "entry");
						listener.onEntry(entry, isVisibleTopUp);
					}
				});
	}

	/**
	 * Asks the call manager whether a call is waiting; when it reports a callee,
	 * DirectCallActivity starts as callee with that info. Exceptions go to Crashlytics; a plain
	 * success or a connection failure does nothing.
	 */
	public static void checkCall2(Context context) {
		VideoChatCallManager.Companion.getInstance()
				.checkCall(new CheckCallResponseListener() {
					@Override
					public void onExceptionOccurred(Exception ex) {
						Intrinsics.checkNotNullParameter(ex, "exception");
						FirebaseCrashlytics.getInstance().recordException(ex);
					}

					@Override
					public void onConnectionFailed() {}

					@Override
					public void onStartCalleeActivity(VideoChatDirectCalleeInfo calleeInfo) {
						Intrinsics.checkNotNullParameter(calleeInfo, "calleeInfo");
						DirectCallActivity.startAsCallee(
								AppUtils.getNonNullContext(context), calleeInfo);
					}

					@Override
					public void onSuccess(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "response");
					}
				});
	}

	/**
	 * Static bridge that takes the instance explicitly; LeaveStreamResponseListener and
	 * StreamPreviewListener call it with INSTANCE.
	 */
	public static void startLiveStream(CallFlowHelper caller, Context context, JSONObject response) {
		caller.openLiveStream(context, response);
	}

	/**
	 * Builds every LiveStreamActivity argument from a stream response and starts the activity.
	 * Each part is optional: a missing tags or premiumStreamGifts array gives an empty list, and a
	 * missing profilePhoto, config or cameraMicrophoneConfig object leaves that argument null. The
	 * premium tab flag defaults to false and the public tab flag to true. For example,
	 * {"success":true} alone starts the activity with empty lists, null configs, the premium tab
	 * off and the public tab on.
	 */
	public final void openLiveStream(Context context, JSONObject response) {
		AllCameraMicrophoneConfig allCameraMicrophoneConfig = null;
		LiveStreamConfig liveStreamConfig = null;
		VideoChatPhotoItem videoChatPhotoItem = null;
		ArrayList<TagItem> tags = new ArrayList<>();
		JSONArray tagsJson = response.optJSONArray("tags");
		ArrayList<GiftItem> gifts = new ArrayList<>();
		JSONArray giftsJson = response.optJSONArray("premiumStreamGifts");
		boolean premiumStreamTabEnabled = response.optBoolean("premiumStreamTabEnabled", false);
		boolean publicStreamTabEnabled = response.optBoolean("publicStreamTabEnabled", true);
		// Gifts are parsed one at a time with GiftItemParser, in array order. For an entry that is
		// not a JSON object, optJSONObject returns null; the null check then throws and the
		// activity is not started.
		if (giftsJson != null) {
			GiftItemParser giftItemParser = new GiftItemParser();
			int length = giftsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject giftJson = giftsJson.optJSONObject(i);
				Intrinsics.checkNotNullExpressionValue(
						giftJson, "premiumGiftOptionsJson.optJSONObject(i)");
				GiftItem giftItem = giftItemParser.parse(giftJson);
				Intrinsics.checkNotNullExpressionValue(giftItem, "builder.build(giftObject)");
				gifts.add(giftItem);
			}
		}
		JSONObject profilePhotoJson = response.optJSONObject("profilePhoto");
		if (profilePhotoJson != null) {
			// The object is turned back into a string and decoded with a Json built from
			// PhotoItemJsonConfig. Unknown keys are ignored, but malformed or wrongly typed fields
			// throw a serialization exception out of this method.
			videoChatPhotoItem = (VideoChatPhotoItem) JsonKt.Json(Json.Default, PhotoItemJsonConfig.INSTANCE).decodeFromString(
					SerializersKt.serializer(Reflection.getOrCreateKotlinClass(VideoChatPhotoItem.class)),
					profilePhotoJson.toString()
			);
		}
		JSONObject configJson = response.optJSONObject("config");
		if (configJson != null) {
			// Decoded the same way as the photo, using LiveStreamConfigJsonConfig settings.
			liveStreamConfig = (LiveStreamConfig) JsonKt.Json(Json.Default, LiveStreamConfigJsonConfig.INSTANCE)
					.decodeFromString(
							SerializersKt.serializer(Reflection.getOrCreateKotlinClass(LiveStreamConfig.class)),
							configJson.toString()
					);
		}
		if (tagsJson != null) {
			int length2 = tagsJson.length();
			for (int i2 = 0; i2 < length2; i2++) {
				String tagId = tagsJson.optString(i2);
				Intrinsics.checkNotNullExpressionValue(tagId, "tagsJson.optString(i)");
				String tagName = tagsJson.optString(i2);
				Intrinsics.checkNotNullExpressionValue(tagName, "tagsJson.optString(i)");
				tags.add(new TagItem(tagId, tagName));
			}
		}
		JSONObject cameraMicrophoneJson = response.optJSONObject("cameraMicrophoneConfig");
		if (cameraMicrophoneJson != null) {
			// Camera and microphone settings are decoded the same way, using
			// CameraMicConfigJsonConfig.
			allCameraMicrophoneConfig = (AllCameraMicrophoneConfig) JsonKt.Json(Json.Default, CameraMicConfigJsonConfig.INSTANCE)
					.decodeFromString(
							SerializersKt.serializer(Reflection.getOrCreateKotlinClass(AllCameraMicrophoneConfig.class)),
							cameraMicrophoneJson.toString()
					);
		}
		LiveStreamActivity.Companion launcher = LiveStreamActivity.Companion;
		// The current user's id comes from the app's stored authentication data; a null id fails
		// the check and the activity is not started.
		String userId = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
		Intrinsics.checkNotNullExpressionValue(
				userId,
				"getInstance().sessionSha…PreferencesManager.userId"
		);
		launcher.start(context, userId, liveStreamConfig, tags, videoChatPhotoItem, gifts,
				premiumStreamTabEnabled, publicStreamTabEnabled, allCameraMicrophoneConfig);
	}

	/**
	 * Wraps the whole response in a WhitelistedVerificationPhotoViewModel and builds a
	 * CandidateVerificationDialog from it; the caller is responsible for showing it.
	 */
	public final DialogFragment createCandidateDialog(final JSONObject response) {
		WhitelistedVerificationPhotoViewModel viewModel = new WhitelistedVerificationPhotoViewModel(response);
		CandidateVerificationDialog dialog = new CandidateVerificationDialog.CandidateVerificationDialogBuilder()
				.setViewModel(viewModel)
				.build();
		Intrinsics.checkNotNullExpressionValue(
				dialog,
				"Builder()\n            .w…del)\n            .build()"
		);
		return dialog;
	}

	/**
	 * Builds a one-button dialog from the response's imageUrl, title, subtitle, buttonTitle and
	 * footer strings, then attaches a button action chosen by buttonAction. A missing key gives an
	 * empty string from optString.
	 */
	public final DialogFragment createOneButtonDialog(final Context context, final JSONObject response) {
		final UserPrefs userPrefs = CoreApplication.getInstance().getUserAuthenticationData();
		String imageUrl = response.optString("imageUrl");
		String title = response.optString("title");
		String subtitle = response.optString("subtitle");
		String buttonTitle = response.optString("buttonTitle");
		String footer = response.optString("footer");
		NdOneButtonDialog.DialogBuilder dialogBuilder = new NdOneButtonDialog.DialogBuilder()
				.setTitle(title)
				.setImageUrl(imageUrl)
				.setDescription(subtitle)
				.setButtonText(footer)
				.setDismissOnButtonClick(true)
				.setFooterText(buttonTitle);
		final String buttonAction = response.optString("buttonAction");
		if (buttonAction != null) {
			// The switch compares hash codes first, and each case confirms with equals. Only the
			// exact strings verifyPhone, addPhoto and addStory attach a button listener; any other
			// value, including close or an empty string, builds the dialog without one.
			switch (buttonAction.hashCode()) {
				case -1962465163:
					if (buttonAction.equals("verifyPhone")) {
						// When tapped, opens phone verification for the phone value carried in the
						// same response.
						dialogBuilder.setButtonListener(() ->
								VerificationStatusActivity.startForPhoneVerification(
										AppUtils.getNonNullContext(context), response.optString("phone"))
						);
					}
					break;
				case -1250029039:
					if (buttonAction.equals("addPhoto")) {
						// userPrefs is read when the dialog is built, but its user id and username
						// are read only when the button is tapped.
						dialogBuilder.setButtonListener(() ->
								NdEditMyProfileActivity.Companion.start(
										AppUtils.getNonNullContext(context),
										userPrefs.getUserId(),
										userPrefs.getUsername(),
										"COMMAND_OPEN_UPLOAD_PHOTO_DIALOG")
						);
					}
					break;
				case -1246901036:
					if (buttonAction.equals("addStory")) {
						dialogBuilder.setButtonListener(() ->
								NdStoryCaptureActivity.Companion.launchActivity(
										AppUtils.getNonNullContext(context))
						);
					}
					break;
				case 94756344:
					buttonAction.equals("close");
					break;
			}
		}
		NdOneButtonDialog dialog = dialogBuilder.build();
		Intrinsics.checkNotNullExpressionValue(dialog, "builder.build()");
		return dialog;
	}


	/**
	 * Sends a direct call request for userId, tagged PROFILE when started from a profile and OTHER
	 * otherwise. The listener handles each outcome the manager reports: a waiting call, a started
	 * call, several dialogs, a failed health check and errors. context and fragmentManager must be
	 * non-null.
	 */
	public static void sendInitiateCall(
			View view,
			final Context context,
			final Activity activity,
			int userId,
			boolean isFromProfile,
			final FragmentManager fragmentManager) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");

		VideoChatCallManager.Companion.getInstance().sendInitiateCallRequest(
				userId,
				isFromProfile
						? CallTriggeredFromType.PROFILE
						: CallTriggeredFromType.OTHER,

				new InitiateCallResponseListener() {


					@Override
					public void onHasWaitingCall(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "response");
						// The waiting call is checked using activity, not the context argument.
						checkCall2(activity);
					}

					@Override
					public void onShowUnavailableDialog(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "data");
						// Shows the server's flash text under a fixed image, with a footer string
						// from resources. Unlike the candidate, health-check and verify-email
						// dialogs, it is not posted to the main looper.
						DialogFragment dialog = new NdOneButtonDialog.DialogBuilder().
								setImageRes(2131231079).
								setDescription(response.optString("flash")).
								setFooterText(context.getResources().getString(2132017720)).
								build();

						// show() can throw, for example once the host has saved its state. The
						// fallback adds the same fragment under the same tag and commits allowing
						// state loss; a failure there is only recorded to Crashlytics.
						try {
							dialog.show(fragmentManager, "CUD");
						} catch (Exception e1) {

							try {
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								Intrinsics.checkNotNullExpressionValue(
										transaction,
										"fragmentManager.beginTransaction()");

								transaction.add(dialog, "CUD");
								transaction.commitAllowingStateLoss();


							} catch (Exception e2) {
								FirebaseCrashlytics.getInstance().recordException(e2);
							}

						}
					}

					@Override
					public void onShowCoinDialog(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "data");
					}

					@Override
					public void onShowVipDialog(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "data");
					}

					@Override
					public void onShowWhitelistedCandidateDialog(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "dialogData");
						// A dialogType of gesture_verification_dialog picks the candidate
						// verification dialog. Any other value, including a missing one, gets the
						// one-button dialog built from the same response.
						DialogFragment dialog1 =
								Intrinsics.areEqual(response.optString("dialogType"), "gesture_verification_dialog") ?
										INSTANCE.createCandidateDialog(response) :
										INSTANCE.createOneButtonDialog(context, response);
						(new Handler(Looper.getMainLooper())).post(() -> {
							try {
								dialog1.show(fragmentManager, "CandidateDialog");
							} catch (Exception e1) {

								try {
									FragmentTransaction transaction = fragmentManager.beginTransaction();
									Intrinsics.checkNotNullExpressionValue(
											transaction,
											"fragmentManager.beginTransaction()");

									transaction.add(dialog1, "CandidateDialog");
									transaction.commitAllowingStateLoss();
								} catch (Throwable e2) {
									FirebaseCrashlytics.getInstance().recordException(e2);
								}

							}

						});
					}

					@Override
					public void onSuccess(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "response");
					}

					@Override
					public void onStartCallerActivity(VideoChatDirectCallerInfo callerInfo) {
						Intrinsics.checkNotNullParameter(callerInfo, "callerInfo");
						// A successful request passes the caller info to DirectCallActivity, which
						// starts as caller.
						DirectCallActivity.startAsCaller(
								AppUtils.getNonNullContext(context), callerInfo);
					}

					@Override
					public void onHealthCheckFailed() {
						// Both texts come from string resources read through activity; the dialog
						// is then shown from the main looper.
						final NdOneButtonDialog dialog2 = new NdOneButtonDialog.DialogBuilder().
								setFooterText(AppUtils.getNonNullContext(activity).getString(
										2132017719)).
								setDescription( AppUtils.getNonNullContext(activity).getString(
										2132017271)).setImageRes(
										2131231079).
								setDismissOnButtonClick(true).build();

						(new Handler(Looper.getMainLooper())).post(() -> {
							try {
								dialog2.show(fragmentManager, "HCE");
							} catch (Exception ex1) {
								try {
									FragmentTransaction transaction2 = fragmentManager.beginTransaction();
									Intrinsics.checkNotNullExpressionValue(
											transaction2,
											"fragmentManager.beginTransaction()");

									transaction2.add(dialog2, "HCE");
									transaction2.commitAllowingStateLoss();

								} catch (Exception ex2) {
									FirebaseCrashlytics.getInstance().recordException(ex2);
								}
							}

						});
					}

					@Override
					public void onExceptionOccurred(Exception exception1) {
						Intrinsics.checkNotNullParameter(exception1, "exception");
						FirebaseCrashlytics.getInstance().recordException(exception1);
					}

					@Override
					public void onConnectionFailed() {}

					@Override
					public void onShowBehaviorWarningDialog(BehaviorWarningDialogData behaviorWarningDialogData, DialogListener dialogListener) {
						Intrinsics.checkNotNullParameter(behaviorWarningDialogData, "behaviorWarningDialogData");
						Intrinsics.checkNotNullParameter(dialogListener, "dialogListener");

						// One DialogListener from the manager is split across three adapters.
						// Shown and button-click events go to onShown and onButtonClicked, confirm
						// goes to onClose, and dismiss goes to onDismiss. The dialog is shown
						// directly, not posted.
						DialogFragment behaviorWarningDialog =
								new BehaviorWarningDialog.Builder()
										.setListener(new BehaviorButtonListener(dialogListener))
										.setConfirmListener(new BehaviorCloseListener(dialogListener))
										.setDismissListener(new BehaviorDismissListener(dialogListener))
										.setDialogData(behaviorWarningDialogData)
										.build();

						try {
							behaviorWarningDialog.show(fragmentManager, "BWD");
						} catch (Exception ex2) {
							try {
								FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
								Intrinsics.checkNotNullExpressionValue(
										fragTransaction,
										"fragmentManager.beginTransaction()");

								fragTransaction.add(behaviorWarningDialog, "BWD");
								fragTransaction.commitAllowingStateLoss();

							} catch (Throwable ex3) {
								FirebaseCrashlytics.getInstance().recordException(ex3);
							}

						}
					}

					@Override
					public void onShowGreenListPreventionDialog(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "dialogData");
						// Uses the same keys as createOneButtonDialog, but sets no button listener
						// and sets dismiss-on-click. It is shown directly, with the usual
						// fallback.
						final DialogFragment dialog = new NdOneButtonDialog.DialogBuilder()
								.setImageUrl(response.optString("imageUrl"))
								.setTitle(response.optString("title"))
								.setDescription(response.optString("subtitle"))
								.setFooterText(response.optString("buttonTitle"))
								.setButtonText(response.optString("footer"))
								.setDismissOnButtonClick(true)
								.build();

						try {
							dialog.show(fragmentManager, "GLP");
						} catch (Exception e1) {
							try {
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								Intrinsics.checkNotNullExpressionValue(
										transaction,
										"fragmentManager.beginTransaction()");

								transaction.add(dialog, "GLP");
								transaction.commitAllowingStateLoss();
							} catch (Exception e2) {
								FirebaseCrashlytics.getInstance().recordException(e2);
							}

						}
					}

					@Override
					public void onShowVerifyEmailDialog(JSONObject response) {
						Intrinsics.checkNotNullParameter(response, "dialogData");
						// Each field comes from its own response key through optString, so a
						// missing key shows an empty string. The dialog is shown from the main
						// looper with the usual fallback.
						final DialogFragment verifyEmailDialog = VerifyEmailDialog.Builder.create()
								.setImageUrl(response.optString("imageUrl"))
								.setTitle(response.optString("title"))
								.setDescription(response.optString("description"))
								.setEmailAddressTitle(response.optString("emailAddressTitle"))
								.setEmailAddress(response.optString("email"))
								.setEmailButtonText(response.optString("changeEmailButtonText"))
								.setResendButtonText(response.optString("resendButtonText"))
								.setFooterText(response.optString("footer"))
								.build();
						Intrinsics.checkNotNullExpressionValue(
								verifyEmailDialog,
								"aVerifyEmailDialog()\n   …                 .build()");
						(new Handler(Looper.getMainLooper())).post(() -> {
							try {
								verifyEmailDialog.show(fragmentManager, "VerifyDialog");
							} catch (Exception e1) {

								try {
									FragmentTransaction transaction = fragmentManager.beginTransaction();
									Intrinsics.checkNotNullExpressionValue(
											transaction,
											"fragmentManager.beginTransaction()");

									transaction.add(verifyEmailDialog, "VerifyDialog");
									transaction.commitAllowingStateLoss();
								} catch (Throwable e2) {
									FirebaseCrashlytics.getInstance().recordException(e2);
								}

							}

						});
					}
				});
	}

	/**
	 * Runs checkCall2 only when the configuration manager reports that the user is not already in
	 * a video chat, so no callee screen is started during a chat.
	 */
	public final void checkCallIfIdle(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		if (!VideoChatConfigurationManager.getInstance().isUserInVideoChat()) {
			checkCall2(context);
		}

	}

	/**
	 * Starts a stream preview. StreamPreviewListener handles the reply and may open the stream,
	 * show a dialog, or leave the stream and call this method again through
	 * StreamPreviewRetryListener. listener may be null.
	 */
	public final void streamPreview2(Context context, FragmentManager fragmentManager, ResponseListener listener) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
		VideoChatCallManager.Companion.getInstance()
				.streamPreview(new StreamPreviewListener(fragmentManager, context, listener));
	}
}
