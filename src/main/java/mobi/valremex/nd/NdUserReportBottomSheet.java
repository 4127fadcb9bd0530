/*
 * Bottom sheet that lists report reasons in a RecyclerView and passes the id of the tapped reason
 * to a listener. The reasons list comes through the constructor, is wrapped in a ReasonAdapter in
 * onCreate, and that adapter is attached to the list inside setupDialog, which builds the sheet's
 * content by hand. Tapping a row calls the listener, if one is set, with the reason's id, and then
 * dismisses the sheet.
 */
package mobi.valremex.nd;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import app.core.ReportReason;

import app.core2.AppUtils;

import mobi.valremex.R;
import mobi.valremex.app.CoreBottomSheetDialogFragment;

public class NdUserReportBottomSheet extends CoreBottomSheetDialogFragment {

    /**
     * Raw list whose elements are cast to ReportReason when bound; it is null when the sheet is
     * built with the no-argument constructor.
     */
    public final List reasons;
    public ReasonAdapter adapter;

    public RecyclerView recyclerView;

    /**
     * Receives the string returned by ReportReason.getId() for the tapped row.
     */
    public interface ReportListener {
        void onReportSelected(String reportId);
    }

    public NdUserReportBottomSheet.ReportListener listener;

    public static NdUserReportBottomSheet newInstance(List reasons) {
        return new NdUserReportBottomSheet(reasons);
    }

    public NdUserReportBottomSheet(List reasons) {
        this.reasons = reasons;
    }

    /**
     * Android uses a no-argument constructor when it recreates a fragment, so a recreated sheet
     * has no reasons and shows an empty list.
     */
    public NdUserReportBottomSheet() {
        reasons = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before setupDialog runs, because setupDialog attaches it to the
        // RecyclerView.
        this.adapter = new ReasonAdapter(reasons);
    }

    @Override
    public void setupDialog(Dialog filterDialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.nd_user_report_bottom_sheet_dialog, null);
        // Once it is set as content, the inflated view has a parent container from the dialog,
        // whose background the next line makes transparent.
        filterDialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        View linearLayoutTitleContainer = contentView.findViewById(R.id.ndTitleContainer);
        linearLayoutTitleContainer.setVisibility(View.VISIBLE);

        TextView itemTitle = contentView.findViewById(R.id.reportTitle);
        itemTitle.setText(getResources().getString(R.string.report_bottom_sheet_title));

        View divider = linearLayoutTitleContainer.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutContainer = contentView.findViewById(R.id.container);
        // The container is cleared so that the inflated reasons list is its only child.
        linearLayoutContainer.removeAllViews();

        View powerListView = View.inflate(getContext(), R.layout.reports_lists_views, null);
        recyclerView = powerListView.findViewById(R.id.reportReasons);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        linearLayoutContainer.addView(powerListView);

    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

        public List reasons;

        /**
         * A null list is replaced by an empty one, so getItemCount and bindReason never see null.
         */
        public ReasonAdapter(List reasonArrayList) {
            reasons = reasonArrayList;
            if (reasons == null) {
                reasons = new ArrayList();
            }
        }

        @NonNull
        @Override
        public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.report_reason_row_item, parent, false);
            return new ReasonViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull NdUserReportBottomSheet.ReasonAdapter.ReasonViewHolder holder, int position) {
            bindReason(holder, position);
        }


        public void bindReason(final ReasonViewHolder holder, final int position) {
            // Every element must be a ReportReason, or this cast throws ClassCastException.
            final ReportReason item = (ReportReason) reasons.get(position);
            holder.textView.setText(item.getLabel());
            // The click handler captures the bound item rather than the position, so a tap reports
            // the reason shown in that row when it was bound.
            holder.itemView.setOnClickListener(view -> notifyReasonSelected(item, view));
        }

        @Override
        public int getItemCount() {
            // If size() throws, the exception is recorded with Crashlytics, an error toast is
            // shown, the sheet is dismissed and zero rows are reported.
            try {
                return reasons.size();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                AppUtils.showToast(getContext(), getResources().getString(R.string.error_try_again_input_invalid));
                dismiss();
            }
            return 0;
        }

        /**
         * The listener is read from the sheet at tap time, so setListener only has to be called
         * before the user taps a row.
         */
        private void notifyReasonSelected(ReportReason reason, View view) {
            final String id = reason.getId();
            if (listener != null) {
                listener.onReportSelected(id);
            }
            dismiss();
        }


        public class ReasonViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public ReasonViewHolder(@NonNull View itemView) {
                super(itemView);
                // Each row layout must contain a view with id ReportReasonLabel, which receives
                // the reason's label.
                this.textView = (TextView) itemView.findViewById(R.id.ReportReasonLabel);
            }
        }

    }
}
