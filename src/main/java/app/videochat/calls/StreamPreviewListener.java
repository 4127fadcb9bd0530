/*
 * Handles the reply to a stream preview request. A success opens the live stream through
 * CallFlowHelper. A failure shows one of two one-button dialogs chosen by failCode, or for other
 * codes leaves the named channel and retries the preview through StreamPreviewRetryListener.
 * Success responses never reach the caller's listener.
 */
package app.videochat.calls;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;

import org.json.JSONObject;

import prefs.UserPrefs;

import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.networklisteners.ResponseListener;

final class StreamPreviewListener implements ResponseListener {
	private final Context context;

	private final FragmentManager fragmentManager;

	private final ResponseListener listener;

	public StreamPreviewListener(FragmentManager fragmentManager, Context context, ResponseListener listener) {
		this.fragmentManager = fragmentManager;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Opens the profile editor for the stored user with the command that brings up photo upload;
	 * it is the button action of the failCode 20003 dialog.
	 */
	private static final void openPhotoUpload(Context $context, UserPrefs $userPrefs) {
		Intrinsics.checkNotNullParameter($context, "$context");
		NdEditMyProfileActivity.Companion.start($context, $userPrefs.getUserId(), $userPrefs.getUsername(), "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG");
	}

	@Override
	public void onSuccess(JSONObject response) {
		Intrinsics.checkNotNullParameter(response, "response");
		response.toString();
		// A missing success flag counts as failure. A missing failCode reads as 0, which falls to
		// the default branch.
		if (!response.optBoolean("success")) {
			switch (response.optInt("failCode")) {
				case 20003:
					UserPrefs userPrefs = CoreApplication.getInstance().getUserAuthenticationData();
					JSONObject showDialog = response.optJSONObject("showDialog");
					// Dialog texts sit under showDialog.parameters, with the keys image, title,
					// description and buttonText. If either object is missing, every text is set
					// to null.
					JSONObject parameters = showDialog != null ? showDialog.optJSONObject("parameters") : null;
					NdOneButtonDialog.DialogBuilder builder = new NdOneButtonDialog.DialogBuilder()
							.setImageUrl(parameters != null ? parameters.optString("image") : null)
							.setTitle(parameters != null ? parameters.optString("title") : null)
							.setDescription(parameters != null ? parameters.optString("description") : null)
							.setFooterText(parameters != null ? parameters.optString("buttonText") : null)
							.setDismissOnButtonClick(true)
							.setButtonListener(() -> openPhotoUpload(this.context, userPrefs));
					DialogFragment dialog2 = builder.build();

					// Shown directly, using the same show-then-commitAllowingStateLoss fallback as
					// CallFlowHelper; only a failure of the fallback is recorded.
					try {
						dialog2.show(this.fragmentManager, "APD");
					} catch (Exception e1) {
						try {
							FragmentTransaction fragTransaction = this.fragmentManager.beginTransaction();
							Intrinsics.checkNotNullExpressionValue(
									fragTransaction,
									"fragmentManager.beginTransaction()");

							fragTransaction.add(dialog2, "APD");
							fragTransaction.commitAllowingStateLoss();
						} catch (Exception e2) {
							FirebaseCrashlytics.getInstance().recordException(e2);
						}

					}
					break;
				case 20011:
					// Shows the server's failReason under a fixed image, with a footer string from
					// resources.
					NdOneButtonDialog.DialogBuilder builderOne = new NdOneButtonDialog.DialogBuilder().setImageRes(2131231079).
							setDescription(response.optString("failReason")).
							setFooterText(this.context.getResources().getString(2132017719));

					DialogFragment dialog = builderOne.build();

					try {
						dialog.show(this.fragmentManager, "NWD");
					} catch (Exception e1) {
						try {
							FragmentTransaction fragTransaction = this.fragmentManager.beginTransaction();
							Intrinsics.checkNotNullExpressionValue(fragTransaction, "fragmentManager.beginTransaction()");
							fragTransaction.add(dialog, "NWD");
							fragTransaction.commitAllowingStateLoss();
						} catch (Exception e2) {
							FirebaseCrashlytics.getInstance().recordException(e2);
						}

					}
					break;
				default:
					// For any other code, the preview is retried only if the response names a
					// channel: the stream is left first, and StreamPreviewRetryListener starts a
					// new preview once the leave succeeds. An empty or missing channelName ends
					// the flow with nothing shown.
					String channelName = response.optString("channelName");
					if (!TextUtils.isEmpty(channelName)) {
						VideoChatCallManager.Companion.getInstance().leaveStream(channelName,
								new StreamPreviewRetryListener(this.context, this.fragmentManager, this.listener));
					}
			}
		} else {
			CallFlowHelper.startLiveStream(CallFlowHelper.INSTANCE, this.context, response);
		}
	}

	/**
	 * Exceptions and connection failures are passed on to the caller's listener.
	 */
	@Override
	public void onExceptionOccurred(Exception exception) {
		Intrinsics.checkNotNullParameter(exception, "exception");
		if (this.listener != null) {
			this.listener.onExceptionOccurred(exception);
		}
	}

	@Override
	public void onConnectionFailed() {
		if (this.listener != null) {
			this.listener.onConnectionFailed();
		}
	}
}
