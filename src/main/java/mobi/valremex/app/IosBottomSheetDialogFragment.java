/*
 * Bottom sheet that shows a vertical list of text options above a cancel button. setupDialog
 * inflates the layout, empties the options container and wires the cancel button to cancel the
 * dialog. It then calls onContentCreated, where a subclass adds its options through addOption or
 * addDestructiveOption and may call setTitle. Options appear in the container in call order, each
 * tagged with its key when one is given.
 */
package mobi.valremex.app;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

abstract public class IosBottomSheetDialogFragment extends CoreBottomSheetDialogFragment {

    public TextView cancelButton;
    public ViewGroup contentView;
    public ViewGroup optionsContainer;

    /**
     * Uses contentView, so it works only after setupDialog has run; it sets the title text and
     * makes a second view visible.
     */
    public void setTitle(String title) {
        ((TextView) contentView.findViewById(2131362961)).setText(title);
        contentView.findViewById(2131362692).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && shouldDismissOnRestore()) {
            try {
                dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        contentView = (ViewGroup) View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        optionsContainer = contentView.findViewById(R.id.vgOptionsBottomSheetDialog);
        // Starting from an empty container means only options added in onContentCreated or later
        // are shown.
        optionsContainer.removeAllViews();
        cancelButton = contentView.findViewById(R.id.tvCancelBottomSheetDialog);
        // The view's parent exists only after setContentView, which is why the transparent
        // background is set after this line.
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        contentView.findViewById(R.id.tvCancelBottomSheetDialog).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.tvCancelBottomSheetDialog).setOnClickListener(v -> onCancelClicked(dialog, v));
        // Runs last, so subclasses find the container, the cancel button and the title views
        // ready.
        onContentCreated(contentView);
    }

    abstract public void onContentCreated(View view);

    public ViewGroup addDestructiveOption(String message, String key, View.OnClickListener listener) {
        // For example, addDestructiveOption("Block", "block", l) gives a red, fully opaque,
        // clickable option tagged "block".
        return addOptionWithStyle(message, key, true, listener);
    }

    public ViewGroup addOptionWithStyle(String message, String key, boolean destructive, View.OnClickListener listener) {
        // Every option added this way is red; with destructive false it is also dimmed and cannot
        // be clicked.
        return addOption(message, key, R.color.red, destructive, listener);
    }

    public ViewGroup addOption(String message, String key, int textColour, boolean destructive, View.OnClickListener listener) {
        View descView = View.inflate(getContext(), R.layout.cell_bottom_sheet_option, null);
        // An empty or null key leaves the option untagged.
        if (!TextUtils.isEmpty(key))
            descView.setTag(key);

        descView.findViewById(R.id.tvDescBottomSheetOption).setVisibility(View.VISIBLE);

        TextView descTextView = descView.findViewById(R.id.tvDescBottomSheetOption);
        descTextView.setText(message);
        descTextView.setTextColor(getResources().getColor(textColour));

        // Disabled options are dimmed and get no click listener.
        if (!destructive) {
            descTextView.setAlpha(0.4f);
        } else {
            descView.setOnClickListener(listener);
        }

        getOptionsContainer().addView(descView);

        return (ViewGroup) descView;
    }

    public ViewGroup getOptionsContainer() {
        return optionsContainer;
    }

    public static void onCancelClicked(Dialog dialog, View view) {
        dialog.cancel();
    }

    @Override
    public boolean shouldDismissOnRestore() {
        return true;
    }
}
