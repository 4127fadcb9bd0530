/*
 * Shows an in-call bottom sheet offering a coin package, styled from a
 * VideoChatInCallBuyCoinsConfig and closed automatically after the config's sheet duration in
 * seconds. onCreateView reads config directly, so config and coinsText must be assigned before the
 * sheet is shown. Each custom color is applied in its own try block, so one bad value leaves only
 * that element unstyled. A CountDownTimer started in onCreateView updates the remaining seconds
 * each tick and dismisses the sheet at the end; onDismiss cancels it.
 */
package mobi.valremex.videochat.dialogs.nd;

import mobi.valremex.R;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreBottomSheetDialogFragment;
import mobi.valremex.core.view.NetworkImageView;

import tr.com.pelmelin.videochat.pojos.VideoChatInCallBuyCoinsConfig;

public class NdVideoChatInCallPurchaseBottomSheetDialog extends CoreBottomSheetDialogFragment implements View.OnClickListener {

    public String coinsText;
    public ProgressBar progressBar;
    public VideoChatInCallBuyCoinsConfig config;
    /**
     * Created and started in onCreateView, cancelled in onDismiss.
     */
    public CountDownTimer countDownTimer;
    public TextView timerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the theme is in place before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_DimBackground);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_chat_in_call_buy_coins, container, false);

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.buy_coins_general_button).setOnClickListener(this);

        NetworkImageView backgroundImageView = view.findViewById(R.id.background);
        backgroundImageView.setImageUrl(config.getBackgroundImage(), CoreApplication.getInstance().getImageLoader());

        progressBar = view.findViewById(R.id.circular_progress_view);
        timerView = view.findViewById(R.id.remaining_time_text);
        // Shows the full duration until the timer's first tick replaces it.
        timerView.setText(String.valueOf(config.getSheetDuration()));
        final TextView description = view.findViewById(R.id.description);
        description.setText(config.getDescriptionText());

        // Color.parseColor throws on a missing or malformed color string; the exception is
        // recorded and the text keeps its layout color while the rest is still styled.
        try {
            description.setTextColor(Color.parseColor(config.getDescriptionTextColor()));
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            Drawable progressDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.custom_circular_progress_view);
            // Tint is applied to the wrapped drawable so it works across API levels.
            progressDrawable = DrawableCompat.wrap(progressDrawable);
            DrawableCompat.setTint(progressDrawable, Color.parseColor(config.getCircularViewColor()));
            progressBar.setProgressDrawable(progressDrawable);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final LinearLayout packageCoinAmount = view.findViewById(R.id.package_coin_amount);
        try {
            Drawable backgroundDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.custom_background_rectangle_rounded);
            backgroundDrawable = DrawableCompat.wrap(backgroundDrawable);
            DrawableCompat.setTint(backgroundDrawable, Color.parseColor(config.getCoinBackgroundColor()));
            packageCoinAmount.setBackground(backgroundDrawable);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final TextView statusCoinText = view.findViewById(R.id.status_coin_text);
        statusCoinText.setText(config.getPackageCoinAmount());

        final TextView coins = view.findViewById(R.id.coins);
        coins.setText(coinsText);

        final TextView buyCoinsGeneralButton = view.findViewById(R.id.dialog_button_confirm);
        try {
            Drawable newCoinsDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.custom_button_rounded_2);
            newCoinsDrawable = DrawableCompat.wrap(newCoinsDrawable);
            DrawableCompat.setTint(newCoinsDrawable, Color.parseColor(config.getButtonBackgroundColor()));
            buyCoinsGeneralButton.setBackground(newCoinsDrawable);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Seconds are turned into milliseconds with one tick per second, e.g. a duration of 15
        // gives 15000 ms and about 15 ticks.
        countDownTimer = new CountDownTimer(config.getSheetDuration() * 1000, 1000L) {
            @Override
            public void onTick(long millisFinished) {
                // The argument is the time remaining; integer division truncates, so 4600 ms left
                // shows 4 in both the text and the progress bar.
                int seconds = (int) (millisFinished / 1000);
                timerView.setText(String.valueOf(seconds));
                progressBar.setProgress(seconds);
            }

            @Override
            public void onFinish() {
                try {
                    // dismiss commits a transaction and can throw once the host has saved its
                    // state, so the fallback removes the fragment allowing state loss.
                    dismiss();
                } catch (Exception ex) {
                    try {
                        // Nothing to remove from when the fragment is no longer attached.
                        if (getFragmentManager() == null) return;
                        getFragmentManager().beginTransaction().remove(NdVideoChatInCallPurchaseBottomSheetDialog.this).commitAllowingStateLoss();
                    } catch (Throwable ex2) {
                        FirebaseCrashlytics.getInstance().recordException(ex2);
                    }
                }
            }
        }.start();

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancelling here stops onFinish from trying to dismiss a sheet that is already gone.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
            case R.id.buy_coins_general_button:
                throw null;
            default:
                // Any other clicked view only turns the two buttons back on.
                enableButtons();
                break;
        }
    }

    public void enableButtons() {
        final View view = getView();
        // After the view is destroyed there are no buttons to re-enable.
        if (view == null) return;

        view.findViewById(R.id.buy_coins_general_button).setEnabled(true);
        view.findViewById(R.id.close).setEnabled(true);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        throw null;
    }
}
