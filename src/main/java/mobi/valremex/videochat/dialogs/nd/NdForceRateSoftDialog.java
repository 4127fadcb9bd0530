/*
 * Shows a five-star rating dialog. A touch on the star row sets the rating by counting the stars
 * whose x position lies left of the touch point, then updates the title and the submit button.
 * Submit logs the rating, sends it through RateDialogApi marked "yes", and opens the app store for
 * five stars or the feedback screen otherwise. It then notifies the RateListener and dismisses.
 * "Later" sends "no" with rating 0 and dismisses without notifying the listener.
 */
package mobi.valremex.videochat.dialogs.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.preferences.activity.NdActivityFeedbackPreferences;

import api.RateDialogApi;

import app.core2.AppUtils;

import app.support.AnalyticsLogger;

public class NdForceRateSoftDialog extends CoreDialogFragment {

    /**
     * Taken from the arguments with "soft" as the fallback, and sent along with every rating
     * submission.
     */
    public String type;

    /**
     * Filled in onCreateView in order from star 1 to star 5; the touch logic counts checked stars
     * rather than relying on this order.
     */
    public final CheckBox[] stars = new CheckBox[5];
    /**
     * Ranges from 0 to 5 and is recomputed from scratch on every touch event.
     */
    public int rating;

    public TextView titleText;
    public TextView submitButton;

    public RateListener listener;

    private void onLaterClicked(View view) {
        RateDialogApi.submitRating("no", 0, this.type);
        AnalyticsLogger.logRateDismissed();
        dismiss();
    }

    /**
     * Every star whose left edge is left of the touch x is checked. Example: a touch between the
     * left edges of star 3 and star 4 checks stars 1 to 3 and gives a rating of 3. A touch left of
     * star 1 gives 0.
     */
    private boolean onStarTouched(View view, MotionEvent event) {
        rating = 0;
        for (CheckBox star : stars) {
            if (star.getX() < event.getX()) {
                star.setChecked(true);
                rating++;
            } else {
                star.setChecked(false);
            }
        }
        // Five stars leads to the store prompt; zero clears the title and disables submit; one to
        // four switches the button to feedback.
        if (rating == 5) {
            titleText.setText(R.string.star_5_title);
            submitButton.setText(R.string.rate_app);
            this.enableSubmit();
        } else if (rating == 0) {
            titleText.setText("");
            submitButton.setText(R.string.rate_app);
            this.disableSubmit();
        } else {
            titleText.setText(R.string.star_below_5_title);
            submitButton.setText(R.string.feedback);
            this.enableSubmit();
        }
        // The listener returns true and so consumes the whole gesture; performClick is called here
        // so click handling and accessibility still see the touch.
        view.performClick();
        return true;
    }

    public NdForceRateSoftDialog() {
    }

    public static NdForceRateSoftDialog newInstance(String type) {
        NdForceRateSoftDialog regopDialog = new NdForceRateSoftDialog();
        Bundle args = new Bundle();
        args.putString("type", type);
        regopDialog.setArguments(args);
        return regopDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.force_rate_soft_nd, container, false);

        if (getArguments() != null) {
            // Falls back to "soft" both when the key is missing and when there are no arguments.
            this.type = getArguments().getString("type", "soft");
        } else {
            this.type = "soft";
        }

        view.findViewById(R.id.btn_later).setOnClickListener(this::onLaterClicked);

        stars[0] = (CheckBox) view.findViewById(R.id.checkBoxStar1);
        stars[1] = (CheckBox) view.findViewById(R.id.checkBoxStar2);
        stars[2] = (CheckBox) view.findViewById(R.id.checkBoxStar3);
        stars[3] = (CheckBox) view.findViewById(R.id.checkBoxStar4);
        stars[4] = (CheckBox) view.findViewById(R.id.checkBoxStar5);

        // The touch listener sits on the star container, so it handles touches that land on that
        // container.
        view.findViewById(R.id.stars).setOnTouchListener(this::onStarTouched);

        this.titleText = view.findViewById(R.id.textView6);
        this.submitButton = view.findViewById(R.id.btn_yes);

        this.submitButton.setOnClickListener(this::onYesClicked);

        // Logged each time the view is created, so a recreated view logs the screen again.
        AnalyticsLogger.logRateScreenShown();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    private void onYesClicked(View view) {
        AnalyticsLogger.logRate(this.rating);
        RateDialogApi.submitRating("yes", this.rating, this.type);
        // Only a full five-star rating opens the store; ratings 1 to 4 go to the in-app feedback
        // screen. Submit is disabled at 0 after a touch.
        if (rating == 5) {
            openStorePage();
        } else {
            // Open Feedback
            openFeedbackPreferences();
        }
        // The listener is told after navigation starts and before the dialog dismisses.
        if (listener != null) {
            listener.onDone();
        }
        dismiss();
    }

    public final void openFeedbackPreferences() {
        Intent intent = new Intent(getNonNullContext(), NdActivityFeedbackPreferences.class);
        startActivity(intent);
    }

    public final void openStorePage() {
        AppUtils.openAppStore(getContext());
    }

    /**
     * The disabled look pairs setEnabled(false) with a grey background and tertiary text color.
     */
    public final void disableSubmit() {
        this.submitButton.setEnabled(false);
        this.submitButton.setBackgroundResource(R.drawable.buy_coin_custom_dialog_button_disabled_nd);
        this.submitButton.setTextColor(getResources().getColor(R.color.nd_text_color_tertiary));
    }

    public final void enableSubmit() {
        this.submitButton.setEnabled(true);
        this.submitButton.setBackgroundResource(R.drawable.nd_button_primary);
        this.submitButton.setTextColor(getResources().getColor(R.color.nd_white));
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    public interface RateListener {
        void onDone();
    }

}
