/*
 * Bottom sheet offering two actions for another user: a block toggle and a report. The blocked
 * state is passed in through arguments and read in onCreate, and it picks the block row's title.
 * Each row is tagged, and the click listener uses the tag to call the matching MoreActionsListener
 * method and then closes the sheet.
 */
package mobi.valremex.profile;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import listeners.ClickListener;

import mobi.valremex.R;
import mobi.valremex.app.NdCoreBottomSheetDialogFragment;

public class NdUserProfileMoreBottomSheet extends NdCoreBottomSheetDialogFragment {

    public MoreActionsListener listener;
    /**
     * Read from "KEY_BLOCKED" in onCreate and stays false when no arguments are set.
     */
    public boolean blocked;

    public static NdUserProfileMoreBottomSheet newInstance(boolean isBlocked) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_BLOCKED", isBlocked);
        NdUserProfileMoreBottomSheet fragment = new NdUserProfileMoreBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(MoreActionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            blocked = getArguments().getBoolean("KEY_BLOCKED");
        }
    }

    /**
     * Clears the list before adding the two rows, so building the content again does not duplicate
     * them. The tags set here are the keys itemClickListener switches on.
     */
    @Override
    public void onContentCreated(View v) {
        v.findViewById(R.id.nd_bottomsheet_cancel).setVisibility(View.VISIBLE);
        v.findViewById(R.id.nd_bottomsheet_cancel).setOnClickListener(this::onCancelClick);

        LinearLayout actionsRoot = v.findViewById(R.id.nd_bottomsheet_components_list);
        actionsRoot.removeAllViews();

        View blockActionView = View.inflate(getContext(), R.layout.component_nd_bottomsheet_action_with_icon, null);
        blockActionView.setTag("block_user");

        blockActionView.findViewById(R.id.nd_bottomsheet_action_title_without_icon).setVisibility(View.VISIBLE);
        TextView iconlessTitle = blockActionView.findViewById(R.id.nd_bottomsheet_action_title_without_icon);
        // An unblocked user sees the block label, and a blocked one sees the other title.
        iconlessTitle.setText(!blocked ? getResources().getString(R.string.friend_block) : getResources().getString(R.string.block_title));

        View reportAbuseView = View.inflate(getContext(), R.layout.component_nd_bottomsheet_action_with_icon, null);
        reportAbuseView.setTag("report_abuse");

        reportAbuseView.findViewById(R.id.nd_bottomsheet_action_title_without_icon).setVisibility(View.VISIBLE);
        TextView iconlessTitle1 = reportAbuseView.findViewById(R.id.nd_bottomsheet_action_title_without_icon);
        iconlessTitle1.setText(getResources().getString(R.string.report_abuse_menu_item));

        actionsRoot.addView(blockActionView);
        actionsRoot.addView(reportAbuseView);

        blockActionView.setOnClickListener(itemClickListener);
        reportAbuseView.setOnClickListener(itemClickListener);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Known tags notify the listener, if one is set, and then dismiss the sheet even without a
     * listener. An unknown tag does nothing and leaves the sheet open.
     */
    public ClickListener itemClickListener = new ClickListener() {
        @Override
        public void onClicked(@NonNull View v) {
            String operation = v.getTag().toString();

            switch (operation) {
                case "report_abuse":
                    if (listener != null) {
                        listener.onReportAbuse();
                    }
                    dismiss();
                    break;
                case "block_user":
                    if (listener != null) {
                        // Passes the state the sheet was opened with, so the listener decides
                        // whether to block or unblock.
                        listener.onBlockToggle(blocked);
                    }
                    dismiss();
                    break;
            }
        }
    };

    public interface MoreActionsListener {
        void onReportAbuse();

        void onBlockToggle(boolean blocked);
    }
}
