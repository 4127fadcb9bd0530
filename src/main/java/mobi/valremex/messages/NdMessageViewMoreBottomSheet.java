/*
 * Shows a bottom sheet of options for a conversation: gift history when allowed, block or unblock,
 * and report abuse. newInstance puts the two flags into the fragment arguments and onCreate reads
 * them back. setupDialog builds tagged rows, and onClick uses the tag to call the matching
 * ViewMoreListener method before closing the sheet. If no listener was set with setListener, a tap
 * only closes the sheet.
 */
package mobi.valremex.messages;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.CoreBottomSheetDialogFragment;

import app.core2.FeatureFlags;

public class NdMessageViewMoreBottomSheet extends CoreBottomSheetDialogFragment implements View.OnClickListener {

    public ViewMoreListener listener;

    public boolean blocked;
    public boolean isGiftHistoryEnabled;

    /**
     * Because the flags are stored as fragment arguments rather than fields, they are restored
     * when the framework recreates the fragment.
     */
    public static NdMessageViewMoreBottomSheet newInstance(boolean blocked,
                                                           boolean isGiftHistoryEnabled) {
        Bundle args = new Bundle();
        args.putBoolean("blocked", blocked);
        args.putBoolean("isGiftHistoryEnabled", isGiftHistoryEnabled);
        NdMessageViewMoreBottomSheet fragment = new NdMessageViewMoreBottomSheet();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onClick(View v)
    {
        // The tags come from setupDialog. A tag that matches no case does nothing and leaves the
        // sheet open, and a view with no tag would throw here.
        switch(v.getTag().toString()) {
            // This tag exists only when blocked is true, so this case and "block_user" never both
            // appear in one sheet.
            case "unblock_user":
                if (listener != null) {
                    listener.onUnblockUser();
                }
                dismiss();
                break;
            case "block_user":
                if (listener != null) {
                    listener.onBlockUser();
                }
                dismiss();
                break;
            case "gift_history":
                if (listener != null) {
                    listener.onGiftHistory();
                }
                dismiss();
                break;
            case "report_abuse":
                if (listener != null) {
                    listener.onReportAbuse();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key reads as false, so the block row says block and gift history is
            // hidden.
            blocked = getArguments().getBoolean("blocked");
            isGiftHistoryEnabled = getArguments().getBoolean("isGiftHistoryEnabled");
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // Reuses the media sheet layout, which provides the close button and options_container.
        View content = View.inflate(getContext(),R.layout.nd_message_media_bottom_sheet,null);
        dialog.setContentView(content);

        ((View) content.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        content.findViewById(R.id.close).setVisibility(View.VISIBLE);
        content.findViewById(R.id.close).setOnClickListener(this::onCloseClick);

        ViewGroup container = (LinearLayout) content.findViewById(R.id.options_container);
        // Clears any rows already in the container so each setup starts with an empty list.
        container.removeAllViews();

        // Both checks must pass: if the global gifts flag is on but isGiftHistoryEnabled is false,
        // no gift history row is added.
        if (FeatureFlags.isGiftsEnabled() && isGiftHistoryEnabled) {
            View giftHistoryView = View.inflate(getContext(), R.layout.gift_delete_photo_option, null);
            giftHistoryView.setTag("gift_history");
            giftHistoryView.findViewById(R.id.delete_message).setVisibility(View.VISIBLE);
            ((TextView) giftHistoryView.findViewById(R.id.delete_message)).setText(getResources().getString(R.string.gift_history));
            container.addView(giftHistoryView);
            giftHistoryView.setOnClickListener(this);
        }

        View blockUserView = View.inflate(getContext(), R.layout.gift_delete_photo_option, null);
        // One flag chooses both the tag and the label, so the text always matches the handler. For
        // example, blocked=true gives the "unblock_user" tag and text, and a tap calls
        // onUnblockUser.
        blockUserView.setTag(blocked ? "unblock_user" : "block_user");
        blockUserView.findViewById(R.id.delete_message).setVisibility(View.VISIBLE);
        ((TextView)blockUserView.findViewById(R.id.delete_message)).setText(getResources().getString(blocked ? R.string.unblock_user : R.string.block_user));

        container.addView(blockUserView);

        View reportView = View.inflate(getContext(), R.layout.gift_delete_photo_option, null);
        reportView.setTag("report_abuse");
        reportView.findViewById(R.id.delete_message).setVisibility(View.VISIBLE);
        ((TextView)reportView.findViewById(R.id.delete_message)).setText(getResources().getString(R.string.report_abuse));

        // The final order is gift history (when present), then block or unblock, then report
        // abuse.
        container.addView(reportView);

        // The gift history row already got its listener when it was added, so only these two rows
        // still need one.
        blockUserView.setOnClickListener(this);
        reportView.setOnClickListener(this);

    }


    private void onCloseClick(View v) {
        dismiss();
    }

    public void setListener(ViewMoreListener listener){
        this.listener = listener;
    }

    /**
     * onClick calls exactly one of these methods for each handled tap, before the sheet is
     * dismissed.
     */
    public interface ViewMoreListener {
        void onReportAbuse();
        void onGiftHistory();
        void onBlockUser();
        void onUnblockUser();
    }

}
