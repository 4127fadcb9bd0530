/*
 * Shows a feedback dialog and hands its typed text to a submit listener. The builder puts the view
 * model and the dismiss flag into the arguments and sets the listeners on the instance, and
 * onCreate reads the arguments back. onCreateView fills the title, the field hint and the button
 * text from the view model. The close icon dismisses the dialog and then calls the close listener,
 * and the submit button optionally dismisses the dialog and then passes the current text.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.viewmodel.RateValremexFeedbackDialogViewModel;

import listeners.ClickListener;

/**
 * Free-text feedback dialog with a close icon and a submit button. Window setup matches
 * NdRateValremexDialog.
 */
public class NdRateValremexFeedbackDialog extends CoreDialogFragment implements View.OnClickListener {
    public OnFeedbackCloseListener buttonListener;
    public OnFeedbackSubmitListener feedbackListener;
    public RateValremexFeedbackDialogViewModel viewModel;
    public boolean dismissOnClick = true;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close icon is registered with this listener, and any other id is ignored.
        if (id != R.id.nd_rate_close) {
            return;
        }

        // The dialog is dismissed before the close listener is called, and it is dismissed even
        // when no listener is set.
        dismiss();

        if (buttonListener == null) {
            return;
        }

        buttonListener.onFeedbackClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: viewModel stays null and
        // dismissOnClick stays true.
        if (getArguments() == null) {
            return;
        }

        viewModel = getArguments().getParcelable("data");
        // Defaults to true when the builder did not store the key.
        dismissOnClick = getArguments().getBoolean("dismiss_on_button_click", true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // do not close the dialog on touch outside
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Rect displayRectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The show listener does nothing in this dialog.
        dialog.setOnShowListener(this::onDialogShown);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nd_rate_valremex_feedback_dialog, container, false);
        ImageView close = rootView.findViewById(R.id.nd_rate_close);
        // The close click goes to onClick above.
        close.setOnClickListener(this);

        TextView title = rootView.findViewById(R.id.nd_dialog_dynamic_decoration_title);
        EditText suggestion = rootView.findViewById(R.id.nd_rate_valremex_feedback);
        TextView submit = rootView.findViewById(R.id.nd_rate_valremex_submit);

        // The title is hidden when the view model has no title, so no empty header space remains.
        if (viewModel.getTitle() != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(viewModel.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }

        if (viewModel.getSubtitle() != null) {
            // The view model's subtitle becomes the placeholder of the feedback field, and the
            // field keeps its layout hint when the subtitle is null.
            suggestion.setHint(viewModel.getSubtitle());
        }

        if (viewModel.getHint() != null) {
            // The view model's hint becomes the submit button text, and the click handler is
            // attached only when that text is non-null.
            submit.setText(viewModel.getHint());
            submit.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (dismissOnClick) {
                        NdRateValremexFeedbackDialog.this.dismiss();
                    }

                    if (feedbackListener != null) {
                        // The text is read at click time and can be an empty string if nothing was
                        // typed.
                        feedbackListener.onFeedbackSubmit(suggestion.getText().toString());
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Registered as the show listener but does nothing.
     */
    private void onDialogShown(DialogInterface dialog) {
    }

    public void setButtonClickListener(OnFeedbackCloseListener listener) {
        this.buttonListener = listener;
    }

    public void setFeedbackListener(OnFeedbackSubmitListener listener) {
        this.feedbackListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface OnFeedbackCloseListener {
        void onFeedbackClose();
    }

    public interface OnFeedbackSubmitListener {
        void onFeedbackSubmit(String value);
    }

    public static class FeedbackDialogBuilder {
        public RateValremexFeedbackDialogViewModel viewModel;
        public NdRateValremexFeedbackDialog.OnFeedbackSubmitListener feedbackListener = null;
        public NdRateValremexFeedbackDialog.OnFeedbackCloseListener buttonListener = null;
        public boolean dismissOnClick = true;

        /**
         * Listeners go straight onto the instance and are not put into the argument bundle.
         */
        public NdRateValremexFeedbackDialog build() {
            NdRateValremexFeedbackDialog dialog = new NdRateValremexFeedbackDialog();

            Bundle args = new Bundle();
            if (this.feedbackListener != null) {
                dialog.setFeedbackListener(feedbackListener);
            }

            if (this.buttonListener != null) {
                dialog.setButtonClickListener(buttonListener);
            }

            if (viewModel != null) {
                // The view model is stored only when it is non-null, while the dismiss flag is
                // always written.
                args.putParcelable("data", this.viewModel);
            }

            args.putBoolean("dismiss_on_button_click", this.dismissOnClick);

            dialog.setArguments(args);
            return dialog;
        }

        public FeedbackDialogBuilder setButtonListener(NdRateValremexFeedbackDialog.OnFeedbackCloseListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        public FeedbackDialogBuilder setFeedbackListener(NdRateValremexFeedbackDialog.OnFeedbackSubmitListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public FeedbackDialogBuilder setViewModel(RateValremexFeedbackDialogViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }
    }
}
