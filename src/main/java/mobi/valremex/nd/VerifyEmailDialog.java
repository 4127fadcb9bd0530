/*
 * Dialog asking the user to verify their e-mail address. It is built through Builder, which writes
 * the display strings into the fragment arguments and sets the dismiss callback directly on the
 * instance. onCreate copies the arguments back into fields. onCreateView shows each non-empty
 * string and hides each empty one, wiring the e-mail button to the change-e-mail preferences
 * screen and the resend button to ResendClickListener. onResume dismisses the dialog when the
 * title or the e-mail button text is empty, and every dismissal reaches the dismiss callback.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.preferences.activity.NdActivityChangeEmailPreferences;

import listeners.ClickListener;

public class VerifyEmailDialog extends CoreDialogFragment {

	//region Builder
	public static final class Builder {

		/**
		 * Each value is optional here; build copies them into the arguments unchanged, including
		 * nulls.
		 */
		public String imageUrl, title, description, emailAddressTitle, emailAddress, emailButtonText, resendButtonText, footerText;
		public DismissCallback dismissListener;

		public static Builder create() {
			return new Builder();
		}

		/**
		 * Of the four owner and listener setters called here, only setDismissListener stores its
		 * argument. The callback lives on the instance and not in the arguments, so a fragment the
		 * system recreates from its arguments has none.
		 */
		public VerifyEmailDialog build() {
			VerifyEmailDialog instance = new VerifyEmailDialog();
			Bundle args = new Bundle();

			instance.setActivityOwner(null);
			instance.setDialogOwner(null);
			instance.setDismissListener(dismissListener);
			instance.setChoiceListener(null);

			// bundle args
			args.putString("imageUrl", imageUrl);
			args.putString("title", title);
			args.putString("description", description);
			args.putString("emailAddressTitle", emailAddressTitle);
			args.putString("emailAddress", emailAddress);
			args.putString("emailButtonText", emailButtonText);
			args.putString("resendButtonText", resendButtonText);
			// Stored under "footer", not "footerText"; onCreate reads the same "footer" key.
			args.putString("footer", footerText);

			instance.setArguments(args);

			return instance;
		}

		/**
		 * Each setter returns the same builder so calls can be chained before build.
		 */
		public Builder setEmailButtonText(String emailButtonText) {
			this.emailButtonText = emailButtonText;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setDismissListener(DismissCallback dismissListener) {
			this.dismissListener = dismissListener;
			return this;
		}

		public Builder setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
			return this;
		}

		public Builder setEmailAddressTitle(String emailAddressTitle) {
			this.emailAddressTitle = emailAddressTitle;
			return this;
		}

		public Builder setFooterText(String footerText) {
			this.footerText = footerText;
			return this;
		}

		public Builder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setResendButtonText(String resendButtonText) {
			this.resendButtonText = resendButtonText;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
	}
	//endregion

	public DismissCallback dismissListener;
	/**
	 * Filled in onCreate from the arguments; any missing entry stays null and its view is hidden.
	 */
	public String imageUrl, title, description, emailAddressTitle, emailAddress, emailButtonText, resendButtonText, footerText;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments every field stays null, so onResume dismisses the dialog.
		if (getArguments() != null) {
			imageUrl = getArguments().getString("imageUrl", null);
			title = getArguments().getString("title", null);
			description = getArguments().getString("description", null);
			emailAddressTitle = getArguments().getString("emailAddressTitle", null);
			emailAddress = getArguments().getString("emailAddress", null);
			emailButtonText = getArguments().getString("emailButtonText", null);
			resendButtonText = getArguments().getString("resendButtonText", null);
			footerText = getArguments().getString("footer", null);
		}
		setStyle(STYLE_NORMAL, R.style.Theme_Transparent_Dialog);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Touches outside do not close the dialog; the close, e-mail and resend buttons and the
		// onResume check do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(this::onShowDialog);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_verify_email, container, false);

		final ImageView closeButton = view.findViewById(R.id.closeButton);
		final NetworkImageView image = view.findViewById(R.id.image);
		final TextView titleText = view.findViewById(R.id.title);
		final TextView descriptionText = view.findViewById(R.id.description);
		final TextView emailAddressTitleText = view.findViewById(R.id.emailAddressTitle);
		final TextView emailAddressText = view.findViewById(R.id.emailAddress);
		final TextView emailButton = view.findViewById(R.id.emailButton);
		final TextView resendButton = view.findViewById(R.id.resendButton);
		final TextView footer = view.findViewById(R.id.footer);

		closeButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View view) {
				dismiss();
			}
		});

		// An empty URL hides the image instead of loading it; the same show-or-hide rule applies
		// to each field below.
		if (!TextUtils.isEmpty(imageUrl)) {
			image.setImageUrl(imageUrl, CoreApplication.getInstance().getImageLoader());
		} else {
			image.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		} else {
			titleText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(description)) {
			descriptionText.setText(description);
		} else {
			descriptionText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(emailAddressTitle)) {
			emailAddressTitleText.setText(emailAddressTitle);
		} else {
			emailAddressTitleText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(emailAddress)) {
			emailAddressText.setText(emailAddress);
		} else {
			emailAddressText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(emailButtonText)) {
			emailButton.setText(emailButtonText);
			// Opens the change-e-mail screen and then dismisses, which also runs the dismiss
			// callback.
			emailButton.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View view) {
					startActivity(new Intent(getNonNullContext(), NdActivityChangeEmailPreferences.class));
					dismiss();
				}
			});
		} else {
			emailButton.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(resendButtonText)) {
			resendButton.setText(resendButtonText);
			// The resend listener keeps this dialog to dismiss it and to reach a context for
			// messages.
			resendButton.setOnClickListener(new ResendClickListener(this));
		} else {
			resendButton.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(footerText)) {
			footer.setText(footerText);
		} else {
			footer.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every dismissal, whether from the close button, a button action or the onResume
		// check, so the callback fires in each case.
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismissed();
		}
	}

	private void onShowDialog(DialogInterface dialog) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a title or an e-mail button text the dialog is dismissed
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(emailButtonText)) {
			// This dismissal also reaches onDismiss, so the callback fires for this case too.
			dismiss();
		}
	}

	//region Callback setters
	public void setActivityOwner(ActivityOwner activityOwner) {
	}

	public void setDialogOwner(DialogOwner dialogOwner) {
	}

	/**
	 * The only setter among the four that stores its argument; build passes the builder's callback
	 * here.
	 */
	public void setDismissListener(DismissCallback dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void setChoiceListener(ChoiceListener choiceListener) {

	}
	//endregion

	//region Callback interfaces
	public interface ActivityOwner {

	}

	public interface DialogOwner {

	}

	// Called when the dialog is dismissed.
	public interface DismissCallback {
		void onDismissed();
	}

	public interface ChoiceListener {

	}
	//endregion

}
