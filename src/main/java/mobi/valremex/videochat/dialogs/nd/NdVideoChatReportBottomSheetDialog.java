/*
 * Fills a bottom sheet with the video report reasons and forwards the user's choice to an
 * NdVideoChatInCallReportClickListener. setupDialog builds the view, fetches the reasons and
 * attaches the adapter, whose rows either report a reason's id or, for a reason that isn't
 * reportable, take the same cancel path as the bottom button. reportEnabled picks a warning
 * description and is passed to both onReportClicked and onCancelButtonClicked.
 */
package mobi.valremex.videochat.dialogs.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.ReportReason;
import app.core.UserReportManager;

import listeners.ClickListener;

import mobi.valremex.app.CoreBottomSheetDialogFragment;

import tr.com.pelmelin.videochat.NdVideoChatInCallReportClickListener;

/**
 * Bottom sheet listing the video report reasons from UserReportManager. listener is used without a
 * null check when a reason is tapped.
 */
public class NdVideoChatReportBottomSheetDialog extends CoreBottomSheetDialogFragment {

    /**
     * Given by the first constructor and echoed back to the listener on every report or cancel
     * call.
     */
    public boolean reportEnabled;
    public RecyclerView reportList;
    public List<ReportReason> reasons;
    public NdVideoChatInCallReportClickListener listener;
    public Bitmap screenshot;

    public NdVideoChatReportBottomSheetDialog(final NdVideoChatInCallReportClickListener listener,
                                            final Bitmap screenshot, boolean reportEnabled) {
        this.listener = listener;
        this.screenshot = screenshot;
        this.reportEnabled = reportEnabled;
    }

    /**
     * Leaves every field at its default: listener and screenshot null, reportEnabled false.
     */
    public NdVideoChatReportBottomSheetDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(final Dialog dialog, final int style) {
        // Inflated with no parent because setContentView supplies one; that parent is then made
        // transparent so only the layout's own background shows.
        final View view = View.inflate(getContext(), R.layout.video_chat_in_call_report_bottom_sheet, null);
        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // onShown reaches the listener each time the sheet is shown, when a listener is set.
        setOnShowListener((dialog1) -> onDialogShown(dialog1));
        final View bottomButton = view.findViewById(R.id.dialog_button_confirm);
        reportList = view.findViewById(R.id.report_list);
        // Fetched afresh on each setup; the adapter keeps this same list.
        reasons = UserReportManager.getInstance().getVideoReportOptions();

        ReportAdapter reportAdapter = new ReportAdapter(reasons);
        reportList.setAdapter(reportAdapter);
        reportList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The bottom button acts as a cancel, not a submit.
        bottomButton.setOnClickListener((v) -> onDoneClicked(v));

        if(reportEnabled) {
            ((TextView) view.findViewById(R.id.report_description)).setText(R.string.video_chat_in_call_report_select_reason_description_warning);
        }
    }

    private void onDoneClicked(final View v) {
        // Both branches dismiss; the listener hears onCancelButtonClicked only when one is set.
        if (listener == null) {
            dismiss();
        } else {
            listener.onCancelButtonClicked(reportEnabled);
            dismiss();
        }
    }

    private void onDialogShown(final DialogInterface dialog) {
        if (listener != null) {
            listener.onShown();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelButtonClicked(reportEnabled);
        }
    }

    /**
     * One row per reason, so the row count is the list's size.
     */
    public class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {
        public final List<ReportReason> items;

        public ReportAdapter(List<ReportReason> items) {
            this.items = items;
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_chat_in_call_report_bottom_sheet_item, parent, false);
            return new ReportViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Each row gets its own click handler bound to the reason at that position.
         */
        public void bindItem(final ReportViewHolder holder, final int position) {
            final ReportReason reason = items.get(position);
            holder.label.setText(reason.getTitle());
            holder.label.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // A reportable reason sends its id and leaves the sheet open; any other reason
                    // cancels and dismisses like the bottom button.
                    if (reason.isReportable()) {
                        listener.onReportClicked(reason.getId(), reportEnabled);
                    } else {
                        listener.onCancelButtonClicked(reportEnabled);
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the single label view that shows the reason title and takes the tap.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public ReportViewHolder(final View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.report_option_text);
        }
    }
}
