/*
 * Shows a verification prompt built from a WhitelistedVerificationPhotoViewModel: four texts from
 * the model's dialog data, plus an avatar and an example photo loaded by URL. The nested builder
 * puts the view model into the fragment arguments, which onCreate reads back, and copies any
 * non-null listeners straight into the instance fields. Tapping the action text opens
 * NdVerificationPhotoCaptureActivity with the same view model and then dismisses. Tapping the
 * close icon dismisses and then notifies closeListener. Show and dismiss events are forwarded to
 * showListener and dismissListener when they are set.
 */
package mobi.valremex.nd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import listeners.ClickListener;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.core.view.NetworkRoundedRectImageView;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

public class CandidateVerificationDialog extends CoreDialogFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout, kept in a field so onCreateView can find the child views in it
     * and then return it.
     */
    public View contentView;
    /**
     * The listener fields are filled by the builder or the setters and are not stored in the
     * arguments, so when the system recreates the fragment only viewModel comes back, and these
     * fields start as null.
     */
    public CloseListener closeListener;
    public ActionListener actionListener;
    public ShowListener showListener;
    public DismissListener dismissListener;
    /**
     * Read from the "viewModel" argument in onCreate; onCreateView dereferences it without a
     * check, so it must be non-null by then.
     */
    public WhitelistedVerificationPhotoViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The builder always sets arguments, so this check only matters for instances created some
        // other way.
        if (getArguments() != null) {
            viewModel = getArguments().getParcelable("viewModel");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps leave the dialog open; in this class it closes only through the close icon
        // or the action text.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A window feature has to be requested before any content is attached; the fragment's
            // view is attached later, so it has to happen here.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // The width is 90% of the visible display frame, truncated by the int cast; for
            // example, a 1080 px frame gives 972 px. The height wraps the content.
            Rect displayRect = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRect);

            window.setLayout((int) (displayRect.width() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        dialog.setOnShowListener(this::onDialogShown);

        return dialog;
    }

    private void onDialogShown(DialogInterface dialog) {
        if (showListener != null) {
            showListener.onShown();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.ly_candidate_verification_dialog, container, false);

        TextView titleTextView = contentView.findViewById(R.id.textview_title);
        TextView positionTextView = contentView.findViewById(R.id.tvPosition);
        TextView introTextView = contentView.findViewById(R.id.textview_intro);
        TextView actionTextView = contentView.findViewById(R.id.textview_action);

        // All four texts come from viewModel.getDialog(), which must be non-null.
        titleTextView.setText(viewModel.getDialog().getTitle());
        positionTextView.setText(viewModel.getDialog().getPosition());
        introTextView.setText(viewModel.getDialog().getIntro());
        actionTextView.setText(viewModel.getDialog().getAction());

        NetworkRoundedRectImageView avatar = contentView.findViewById(R.id.imageview_avatar);
        // Both images go through the application's shared image loader, so they are fetched
        // asynchronously after the view is returned.
        avatar.setImageUrl(viewModel.getAvatarUrl(), CoreApplication.getInstance().getImageLoader());

        NetworkRoundedRectImageView examplePhoto = contentView.findViewById(R.id.imageview_example_photo);
        examplePhoto.setImageUrl(viewModel.getExamplePhotoUrl(), CoreApplication.getInstance().getImageLoader());

        ((ImageView) contentView.findViewById(R.id.imageview_close)).setOnClickListener(this);

        // The capture screen gets this dialog's own view model. The dismiss call that follows runs
        // onDismiss, which in turn fires dismissListener.
        actionTextView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                NdVerificationPhotoCaptureActivity.start(
                    getActivity(),
                    getViewModel(CandidateVerificationDialog.this)
                );

                dismiss();
            }
        });

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The close icon dismisses and then fires closeListener. dismissListener also runs,
        // through onDismiss.
        if (v.getId() == R.id.imageview_close) {
            dismiss();

            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Every dismissal path, including the close icon and the action text, ends here, so
        // dismissListener runs once for each dismissal and always after the super call.
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Static accessor used by the action click handler; it returns null when no view model was
     * passed in the arguments.
     */
    @Nullable
    public static WhitelistedVerificationPhotoViewModel getViewModel(CandidateVerificationDialog dialog) {
        return dialog.viewModel;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    public interface CloseListener {
        void onClose();
    }

    public interface ActionListener {
        void onAction();
    }

    public interface ShowListener {
        void onShown();
    }

    public interface DismissListener {
        void onDismissed();
    }

    public static class CandidateVerificationDialogBuilder {
        public ActionListener actionListener;
        public DismissListener dismissListener;
        public CloseListener closeListener = null;
        public ShowListener showListener;
        public WhitelistedVerificationPhotoViewModel viewModel = null;

        @NonNull
        public CandidateVerificationDialog build() {
            // Only the listeners that are non-null are copied onto the dialog. The view model is
            // always stored, even when it is null, so onCreate then reads back null.
            CandidateVerificationDialog dialog = new CandidateVerificationDialog();
            Bundle args = new Bundle();

            if (closeListener != null) {
                dialog.setCloseListener(closeListener);
            }

            if (actionListener != null) {
                dialog.setActionListener(actionListener);
            }

            if (dismissListener != null) {
                dialog.setDismissListener(dismissListener);
            }

            if (showListener != null) {
                dialog.setShowListener(showListener);
            }

            args.putParcelable("viewModel", viewModel);
            dialog.setArguments(args);

            return dialog;
        }

        public CandidateVerificationDialogBuilder setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public CandidateVerificationDialogBuilder setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public CandidateVerificationDialogBuilder setCloseListener(CloseListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public CandidateVerificationDialogBuilder setShowListener(ShowListener showListener) {
            this.showListener = showListener;
            return this;
        }

        public CandidateVerificationDialogBuilder setViewModel(@Nullable WhitelistedVerificationPhotoViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }
    }
}
