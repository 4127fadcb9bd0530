/*
 * Shows a rating dialog whose seek bar first plays a hint animation and only then accepts input.
 * In onCreate the arguments from RateValremexDialogBuilder supply the view model and the dismiss
 * flag. onCreateDialog sizes the window and starts startHintAnimation when the dialog is shown,
 * and onCreateView binds the views and sets a seek bar range multiplied by progressScale. While
 * the animation runs, touches are swallowed and the progress listener returns early. When the
 * animator set ends, the range is reset to unscaled values, progressScale becomes 1 and
 * animationDone opens the listener, so later changes enable submit, refresh both labels and are
 * reported by submit to ratingListener.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.viewmodel.RateValremexRateItem;
import mobi.valremex.viewmodel.RateValremexSeekbarDialogViewModel;

import listeners.ClickListener;
import androidx.core.content.res.ResourcesCompat;

public class NdRateValremexDialog extends CoreDialogFragment implements View.OnClickListener {

    public SeekBar seekBar;
    public TextView rateLabel;
    public TextView progressLabel;
    public TextView submitButton;
    /**
     * Gates onProgressChanged; it is set to true only in the animator set's onAnimationEnd, so
     * every progress change caused by the hint animation or by the range setup is ignored.
     */
    public boolean animationDone = false;
    /**
     * Multiplies the seek bar range during the hint animation so the int animators get 50 steps
     * per rating unit instead of one; it is reset to 1 when the animation ends.
     */
    public int progressScale = 50;
    public RateValremexSeekbarDialogViewModel viewModel;
    /**
     * Read from the arguments in onCreate; when true, the submit click dismisses the dialog before
     * it notifies ratingListener.
     */
    public boolean dismissOnClick = true;
    public OnRatingChangeListener ratingListener;
    public OnRateButtonClickListener buttonListener;
    public boolean showFlag = true;
    /**
     * Attached to all four hint animators so the progress label follows the thumb while touches
     * and onProgressChanged are inactive.
     */
    public ValueAnimator.AnimatorUpdateListener updateListener = NdRateValremexDialog.this::onAnimationUpdated;

    private void onAnimationUpdated(ValueAnimator valueAnimator) {
        // The animators are built with ofInt, so the animated value is an Integer holding the
        // scaled progress, for example 175 when the rating is 3.5 units with a scale of 50.
        updateProgressLabel( Math.round( ((float) (Integer) valueAnimator.getAnimatedValue() )));
    }

    /**
     * Looks up the rate item whose rate value is the progress. This is only called once
     * animationDone is set, when progress is the rating itself.
     */
    public final void updateRateLabel(int progress) {
        // get the rate item for the current progress
        for (RateValremexRateItem rate : viewModel.getRateItems()) {
            // update rate text
            if (rate.rateValue == progress) rateLabel.setText(rate.getLabel());
        }
    }

    /**
     * Divides by progressScale and rounds: during the animation 175 / 50 = 3.5 shows "4", and
     * afterwards the scale is 1 so progress 4 shows "4". The x position subtracts half the label
     * width from the thumb centre, so the text stays centred over the thumb whatever its length.
     */
    public final void updateProgressLabel(int progress) {
        // update progress text, scaled down by the current progress scale
        progressLabel.setText(String.valueOf((Math.round((float) progress / (float) progressScale))));

        // progress value, calculate center of thumb
        int pos = (seekBar.getThumb().getBounds().left + seekBar.getThumb().getBounds().right) / 2 - (progressLabel.getWidth() / 2);


        // position invariant to text length
        // change position of the progress text
        progressLabel.setX(pos);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The close icon is the only view registered with this listener.
            case R.id.nd_rate_close:
                dismiss();
                // The dialog is dismissed before the listener runs, so the listener sees a dialog
                // that is already closing.
                if (buttonListener!=null) {
                    buttonListener.onRateButtonClick();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments viewModel stays null and dismissOnClick keeps its default of true.
        if (getArguments() != null) {
            this.viewModel = getArguments().getParcelable("data");
            // Defaults to true when the key is missing.
            this.dismissOnClick = getArguments().getBoolean("dismiss_on_button_click", true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // do not close the dialog on touch outside
        dialog.setCanceledOnTouchOutside(false);

        // Set Style
        if (dialog.getWindow() != null) {
            // A window feature has to be requested before the dialog gets its content, which is
            // why this happens here rather than in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background leaves only the inflated layout to draw the
            // dialog's background.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // width = 90% of the screen
            Rect displayRectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // With a visible frame 1080 px wide, the dialog is (int) (1080 * 0.9) = 972 px wide,
            // and its height wraps the content.
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The hint animation starts only once the dialog is actually showing, not when the views
        // are created.
        dialog.setOnShowListener(this::onDialogShown);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nd_rate_valremex_dialog, container, false);

        TextView title = rootView.findViewById(R.id.nd_dialog_dynamic_decoration_title);
        rateLabel = rootView.findViewById(R.id.nd_dialog_dynamic_decoration_description);
        seekBar = rootView.findViewById(R.id.nd_rate_valremex_seekbar);
        progressLabel = rootView.findViewById(R.id.nd_rate_valremex_rate_progress);

        // add listener to seekbar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Clamping calls setProgress, which calls this method again with an in-range value;
            // that second call does the label and button updates, and the first call returns.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // ignore changes while the hint animation runs
                if (!animationDone) return;

                // keep the value within the allowed range
                if (progress < viewModel.getMinValue()) {
                    // The range check matters most below API 26, where setMin is unavailable and
                    // the bar can reach 0 even though the view model minimum is higher.
                    seekBar.setProgress(viewModel.getMinValue());
                    return;
                } else if (progress > viewModel.getMaxValue()) {
                    seekBar.setProgress(viewModel.getMaxValue());
                    return;
                }

                // enable submit button
                enableSubmit();

                // update progress label
                updateProgressLabel(progress);

                // update rate label
                updateRateLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // disable touch event
        seekBar.setOnTouchListener((v, event) -> true);

        // set default values
        seekBar.setMax(viewModel.getMaxValue() * progressScale);

        // if android >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below API 26 the bar's minimum stays at 0, and only the clamp in onProgressChanged
            // enforces the view model minimum.
            seekBar.setMin(viewModel.getMinValue() * progressScale);
        }

        // set initial content
        if (viewModel.getQuestionText() != null)  {
            title.setVisibility(View.VISIBLE);
            title.setText(viewModel.getQuestionText());
        } else {
            title.setVisibility(View.GONE);
        }

        // --------------------------------------------
        // info text
        if (viewModel.getSliderInfoText() != null) {
            // The info text stays in rateLabel until the first accepted progress change replaces
            // it with a rate item's label.
            rateLabel.setVisibility(View.VISIBLE);
            rateLabel.setText(viewModel.getSliderInfoText());
        }

        // --------------------------------------------
        // image url
        if (!TextUtils.isEmpty(viewModel.getImageUrl())) {
            // The image is loaded only for a non-empty URL; otherwise the view keeps the
            // visibility set in the layout.
            NetworkImageView image = rootView.findViewById(R.id.nd_rate_valremex_image);
            image.setImageUrl(viewModel.getImageUrl(), CoreApplication.getInstance().getImageLoader());
            image.setVisibility(View.VISIBLE);
        }

        // --------------------------------------------
        // button text

        if (viewModel.getRateButtonText() != null ) {
            // submitButton is assigned only here, so it depends on the view model having rate
            // button text.
            submitButton = rootView.findViewById(R.id.nd_rate_valremex_submit);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(viewModel.getRateButtonText());
            submitButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The dialog is dismissed first, and the rating is delivered afterwards.
                    if (dismissOnClick) {
                        NdRateValremexDialog.this.dismiss();
                    }

                    if (ratingListener != null) {
                        // Once the animation has ended, progressScale is 1 and the progress is the
                        // rating itself, such as 4.
                        ratingListener.onRatingChanged(seekBar.getProgress());
                    }
                }
            });

            // Submit starts disabled; the first progress change accepted after the animation
            // enables it.
            this.disableSubmit();
        }

        // --------------------------------------------
        // close button
        ImageView close = rootView.findViewById(R.id.nd_rate_close);
        // The close icon goes to onClick, which dismisses the dialog and notifies buttonListener.
        close.setOnClickListener(this);

        return rootView;
    }

    public final void disableSubmit() {
        // The guard makes repeat calls do nothing, so colours and background are reloaded only
        // when the state actually flips.
        if (!submitButton.isEnabled()) return;

        submitButton.setEnabled(false);
        submitButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.nd_divider, null));
        submitButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.nd_button_inactive, null));
    }

    public final void enableSubmit() {
        // Called on every accepted progress change, and only the first call after disableSubmit
        // does any work.
        if (submitButton.isEnabled()) return;

        submitButton.setEnabled(true);
        submitButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.nd_primary, null));
        submitButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.nd_button_active, null));
    }

    public final void startHintAnimation() {
        // compute initial, lower and upper progress values
        int initial = viewModel.getInitialValue() * progressScale;
        // The neighbours are clamped to the range. With initial 3, min 1 and max 5 the values are
        // 150, 100 and 200; with initial 5, higher equals initial (250), so the first two
        // animators do not move the thumb.
        int lower = Math.max(viewModel.getInitialValue() - 1, viewModel.getMinValue()) * progressScale;
        int higher = Math.min(viewModel.getInitialValue() + 1, viewModel.getMaxValue()) * progressScale;

        // animate proposed value
        seekBar.setProgress(initial);

        AnimatorSet animatorSet = new AnimatorSet();

        // The four animators run in sequence (up to higher, back, down to lower, back), each with
        // a 300 ms delay and 450 ms duration, about 3000 ms in total.
        ObjectAnimator anim1 = ObjectAnimator.ofInt(seekBar, "progress", initial, higher);
        anim1.setDuration(450);
        anim1.setStartDelay(300);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.addUpdateListener(updateListener);

        ObjectAnimator anim2 = ObjectAnimator.ofInt(seekBar, "progress", higher, initial);
        anim2.setDuration(450);
        anim2.setStartDelay(300);
        anim2.setInterpolator(new DecelerateInterpolator());
        anim2.addUpdateListener(updateListener);

        ObjectAnimator anim3 = ObjectAnimator.ofInt(seekBar, "progress", initial, lower);
        anim3.setDuration(450);
        anim3.setStartDelay(300);
        anim3.setInterpolator(new DecelerateInterpolator());
        anim3.addUpdateListener(updateListener);

        ObjectAnimator anim4 = ObjectAnimator.ofInt(seekBar, "progress", lower,initial);
        anim4.setDuration(450);
        anim4.setStartDelay(300);
        anim4.setInterpolator(new DecelerateInterpolator());
        anim4.addUpdateListener(updateListener);

        // adding a listener to the animator set
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator calls onAnimationEnd after a cancel as well, so the unscaled range is
                // restored either way. setMax clamps the scaled progress and fires
                // onProgressChanged. The minimum goes first, as setMax raises a maximum below the
                // current (scaled) minimum up to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    seekBar.setMin(viewModel.getMinValue());
                }
                seekBar.setMax(viewModel.getMaxValue());
                // This setProgress still runs with animationDone false, so it neither enables
                // submit nor relabels; the progress label keeps the last animated value, which is
                // initial / scale, the initial rating.
                seekBar.setProgress(viewModel.getInitialValue());

                // reset progress scale
                progressScale = 1;

                // handle progress changes from now on
                animationDone = true;

                // re-enable touch input
                seekBar.setOnTouchListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        // ordering of the animation set
        animatorSet.playSequentially(anim1, anim2, anim3, anim4);

        // starting animation
        animatorSet.start();
        seekBar.clearAnimation();
    }


    private void onDialogShown(DialogInterface dialog)  {
        // The show listener is the only caller of startHintAnimation.
        startHintAnimation();
    }

    /**
     * Listeners are kept only in fields and are never put into the argument bundle.
     */
    public void setOnButtonClickListener(OnRateButtonClickListener listener) {
        this.buttonListener = listener;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.ratingListener = listener;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface OnRateButtonClickListener {
        void onRateButtonClick();
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int value);
    }

    /**
     * Collects the view model, the dismiss flag and the listeners, then produces a configured
     * dialog in build.
     */
    public static class RateValremexDialogBuilder {
        public RateValremexSeekbarDialogViewModel viewModel;
        public NdRateValremexDialog.OnRatingChangeListener ratingListener = null;
        public NdRateValremexDialog.OnRateButtonClickListener buttonListener = null;
        public boolean dismissOnClick = true;

        public NdRateValremexDialog build() {
            NdRateValremexDialog dialog = new NdRateValremexDialog();

            Bundle args = new Bundle();
            // Listeners are set directly on the new instance, while the view model and the flag go
            // into the arguments.
            if (this.ratingListener != null) {
                dialog.setOnRatingChangeListener(ratingListener);
            }

            if (this.buttonListener != null) {
                dialog.setOnButtonClickListener(buttonListener);
            }

            if (viewModel != null) {
                // The view model is stored only when it is non-null, and the dismiss flag is
                // always stored, so onCreate can read it back with a default of true.
                args.putParcelable("data", this.viewModel);
            }

            args.putBoolean("dismiss_on_button_click", this.dismissOnClick);

            dialog.setArguments(args);

            return dialog;
        }

        public RateValremexDialogBuilder setButtonListener(OnRateButtonClickListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        public RateValremexDialogBuilder setDismissOnClick(boolean flag) {
            this.dismissOnClick = flag;
            return this;
        }

        public RateValremexDialogBuilder setRatingListener(OnRatingChangeListener ratingListener) {
            this.ratingListener = ratingListener;
            return this;
        }

        public RateValremexDialogBuilder setViewModel(RateValremexSeekbarDialogViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }
    }
}
