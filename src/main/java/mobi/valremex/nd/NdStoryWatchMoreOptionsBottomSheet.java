/*
 * Builds a bottom sheet of story actions: an optional share row, then report and a block or
 * unblock row. newInstance stores the two flags as arguments, and onCreate copies them into
 * fields. onContentCreated then rebuilds the sheet's list from those fields. Each row click calls
 * the matching method of moreOptionsListener, if one is set, and then dismisses the sheet.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import mobi.valremex.app.NdCoreBottomSheetDialogFragment;

public class NdStoryWatchMoreOptionsBottomSheet extends NdCoreBottomSheetDialogFragment {

    /**
     * When true, the share row and its divider are added at the top of the list.
     */
    public boolean shareable;
    /**
     * Chooses the block or unblock label and is passed unchanged to onToggleBlocked.
     */
    public boolean blocked;

    public OnMoreOptionsListener moreOptionsListener;

    /**
     * Both flags travel in the argument bundle and are read back in onCreate.
     */
    public static NdStoryWatchMoreOptionsBottomSheet newInstance(boolean shareable, boolean blocked) {
        NdStoryWatchMoreOptionsBottomSheet instance = new NdStoryWatchMoreOptionsBottomSheet();

        // creating arguments
        Bundle args = new Bundle();
        args.putBoolean("KEY_SHAREABLE", shareable);
        args.putBoolean("KEY_BLOCKED", blocked);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fields are set before super.onCreate runs; getBoolean returns false for a missing
        // key, which matches the else branch.
        if (getArguments() != null) {
            this.shareable = getArguments().getBoolean("KEY_SHAREABLE");
            this.blocked = getArguments().getBoolean("KEY_BLOCKED");
        } else {
            this.shareable = false;
            this.blocked = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentCreated(View view) {
        // visibility
        view.findViewById(R.id.nd_select_close)
                .setVisibility(View.VISIBLE);
        // listener
        view.findViewById(R.id.nd_select_close)
                .setOnClickListener(NdStoryWatchMoreOptionsBottomSheet.this::onDismissClicked);

        // find parent
        ViewGroup parent = (LinearLayout) view.findViewById(R.id.nd_fragment_bottom_parent);
        // Any children the layout already had are removed, so the list holds only the rows added
        // below.
        parent.removeAllViews();

        // dividers
        @SuppressLint("InflateParams")
        View divider1 = View.inflate(getContext(), R.layout.nd_dialog_dynamicdecoration_divider, null);
        // Two dividers are inflated because a View can have only one parent, so a single divider
        // could not be added twice.
        divider1.findViewById(R.id.nd_dialog_dynamic_decoration_divider).setVisibility(View.VISIBLE);

        @SuppressLint("InflateParams")
        View divider2 = View.inflate(getContext(), R.layout.nd_dialog_dynamicdecoration_divider, null);
        divider2.findViewById(R.id.nd_dialog_dynamic_decoration_divider).setVisibility(View.VISIBLE);

        // blocked
        @SuppressLint("InflateParams")
        View blocked = View.inflate(getContext(), R.layout.nd_dialog_dynamicdecoration_textonly, null);
        // Not blocked shows the block label, and blocked shows the unblock label.
        blocked.findViewById(R.id.nd_dialog_dynamic_decoration_text).setVisibility(View.VISIBLE);
        ((TextView) blocked.findViewById(R.id.nd_dialog_dynamic_decoration_text))
                .setText(getString(!this.blocked ? R.string.nd_story_bottom_block : R.string.nd_story_bottom_unblock));
        // The whole row view is clickable, not only the text inside it.
        blocked.setOnClickListener(NdStoryWatchMoreOptionsBottomSheet.this::onPrimaryClicked);

        // report
        @SuppressLint("InflateParams")
        View report = View.inflate(getContext(), R.layout.nd_dialog_dynamicdecoration_textonly, null);
        report.findViewById(R.id.nd_dialog_dynamic_decoration_text).setVisibility(View.VISIBLE);
        ((TextView) report.findViewById(R.id.nd_dialog_dynamic_decoration_text))
                .setText(getResources().getString(R.string.report_title));
        report.setOnClickListener(NdStoryWatchMoreOptionsBottomSheet.this::onSecondaryClicked);

        // share
        if (this.shareable) {
            // Without share, the list starts directly with report, and divider1 is never added.
            @SuppressLint("InflateParams")
            View share = View.inflate(getContext(), R.layout.nd_dialog_dynamicdecoration_textonly, null);
            share.findViewById(R.id.nd_dialog_dynamic_decoration_text).setVisibility(View.VISIBLE);
            ((TextView) share.findViewById(R.id.nd_dialog_dynamic_decoration_text))
                    .setText(getResources().getString(R.string.nd_story_share));
            share.setOnClickListener(NdStoryWatchMoreOptionsBottomSheet.this::onTertiaryClicked);

            // append share and a divider at the top
            parent.addView(share);
            // Final order when shareable: share, divider, report, divider, block.
            parent.addView(divider1);
        }

        // These three rows are added in every case.
        parent.addView(report);
        parent.addView(divider2);
        parent.addView(blocked);
    }

    // ====================================
    // Listeners
    private void onDismissClicked(View viw) {
        // Closes the sheet without calling the listener.
        dismiss();
    }

    private void onPrimaryClicked(View viw) {
        if (this.moreOptionsListener != null) {
            // Passes the state the sheet was opened with, not the toggled state; the listener
            // decides what to change.
            this.moreOptionsListener.onToggleBlocked(this.blocked);
        }
        dismiss();
    }

    private void onSecondaryClicked(View viw) {
        if (this.moreOptionsListener != null) {
            this.moreOptionsListener.onSecondaryAction();
        }
        dismiss();
    }

    private void onTertiaryClicked(View viw) {
        if (this.moreOptionsListener != null) {
            this.moreOptionsListener.onTertiaryAction();
        }
        dismiss();
    }

    public void setMoreOptionsListener(OnMoreOptionsListener moreOptionsListener) {
        this.moreOptionsListener = moreOptionsListener;
    }

    /**
     * One callback per row; onToggleBlocked gets the current blocked flag.
     */
    public interface OnMoreOptionsListener {
        void onToggleBlocked(boolean blocked);
        void onSecondaryAction();
        void onTertiaryAction();
    }
}
