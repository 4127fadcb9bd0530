/*
 * Bottom sheet base class that picks one of four layouts, optionally sizes the sheet by screen
 * ratios and sets the dim, then hands the inflated view to the subclass's setupContent. onCreate
 * picks a dark or light style from darkTheme and dismisses sheets that are rebuilt from saved
 * state. While the sheet shows, the activity's navigation bar takes the sheet colour. The colour
 * read in onResume is put back in onPause.
 */
package mobi.valremex.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.res.ResourcesCompat;

import app.chat.media.DimensionUtils;
import app.chat.media.WindowUtils;

public abstract class ClassicDarkBottomsheet extends CoreBottomSheetDialogFragment {
    /**
     * Set in setupDialog, so it is null before then, and notifyContentChanged(null) depends on it.
     */
    public ViewGroup contentView;
    /**
     * Read only in onCreate, so it must be set before the fragment is created to take effect.
     */
    public boolean darkTheme;
    public abstract void setupContent(View contentView);

    /**
     * Navigation bar colour saved in onResume and put back in onPause.
     */
    public int originalColor;

    /** Share of the screen height the sheet fills; 0 keeps the content's own height. */
    public float heightRatio;
    /** Share of the screen height the sheet may expand to; 0 sets no limit. */
    public float expandedRatio;
    /** Dim behind the sheet; a negative value keeps the theme's. */
    public float dimAmount = -1f;

    public void setExpandedRatio(float expandedRatio) {
        this.expandedRatio = expandedRatio;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    /** Builds the content again, into view or, when null, into the sheet's own content view. */
    public void notifyContentChanged(View view) {
        setupContent(view != null ? view : contentView);
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    public boolean usesDefaultLayout() {
        return true;
    }

    public boolean isCompactLayout() {
        return false;
    }

    public boolean shouldTintStatusBar() {
        return true;
    }

    @Override
    public boolean shouldDismissOnRestore() {
        return true;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        int layoutId;

        // The two flags pick the layout: default and compact gives layout_sheet_default_compact,
        // default alone gives layout_sheet_default, compact alone gives layout_sheet_plain, and
        // neither gives layout_sheet_plain2.
        if (usesDefaultLayout()) {
            layoutId = isCompactLayout()
                    ? R.layout.layout_sheet_default_compact
                    : R.layout.layout_sheet_default;
        } else {
            layoutId = isCompactLayout()
                    ? R.layout.layout_sheet_plain
                    : R.layout.layout_sheet_plain2;
        }
        // Inflated with no parent, so the dialog's container becomes its parent in the next steps.
        contentView = (ViewGroup) View.inflate(getContext(), layoutId, null);
        contentView.setElevation(DimensionUtils.dpToPx(getNonNullContext(), 30));
        dialog.setContentView(contentView);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // For a screen 2000 px tall, a heightRatio of 0.5 gives a minimum height of 1000 px, and
        // an expandedRatio of 0.8 caps the sheet at 1600 px.
        if (heightRatio > 0) contentView.setMinimumHeight((int) (screenHeight * heightRatio));
        // The cap applies only to a BottomSheetDialog, because it is set through that dialog's
        // behaviour.
        if (expandedRatio > 0 && dialog instanceof BottomSheetDialog) ((BottomSheetDialog) dialog).getBehavior().setMaxHeight((int) (screenHeight * expandedRatio));
        if (dimAmount >= 0 && dialog.getWindow() != null) dialog.getWindow().setDimAmount(dimAmount);

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Content is built last, after the layout, sizes and background are in place.
        setupContent(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, to affect it.
        if(darkTheme) {
            setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialogTheme_dark);
        } else {
            setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialogTheme_light);
        }

        if (savedInstanceState != null && shouldDismissOnRestore()) {
            try {
                dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // On each show, the navigation bar takes the sheet colour, unless shouldTintStatusBar
        // returns false.
        showListeners.add((DialogInterface.OnShowListener) dialog -> {
            applyDarkStatusBar(dialog);
        });
    }

    private void applyDarkStatusBar(DialogInterface dialog) {
        if (!shouldTintStatusBar()) return;

        // Skipped when the fragment has no activity, such as after it is detached.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        WindowUtils.setNavigationBarColor2(
                activity,
                ResourcesCompat.getColor(getResources(), R.color.bottomsheetColor, null)
        );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the sheet cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onPause() {
        // Puts back the navigation bar colour saved in onResume, undoing the sheet's tint.
        FragmentActivity activity = getActivity();
        if (activity != null)
            WindowUtils.setNavigationBarColor2(
                    activity,
                    originalColor
            );

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Read after super.onResume, before the sheet's tint is applied, so that onPause can
            // restore it.
            this.originalColor = WindowUtils.getNavigationBarColor(activity);
            new StringBuilder().append("original color ").append(originalColor);
        }
    }
}
