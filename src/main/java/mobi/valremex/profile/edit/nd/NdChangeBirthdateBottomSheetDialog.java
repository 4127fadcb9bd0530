/*
 * Shows a bottom sheet with a date picker for choosing a birth date and passes the chosen Calendar
 * to a listener when Save is tapped. newInstance packs year, month and day into the arguments,
 * onCreate unpacks them into fields, and setupDialog builds selectedDate from those fields and
 * binds the picker to it. Each picker change writes into that same Calendar, so the listener
 * receives whatever the picker last showed, or the starting date if it was never touched. The
 * picker does not allow dates later than 18 years before today.
 */
package mobi.valremex.profile.edit.nd;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mobi.valremex.R;
import mobi.valremex.app.CoreBottomSheetDialogFragment;

public class NdChangeBirthdateBottomSheetDialog extends CoreBottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Month follows Calendar numbering, 0 for January, since it is passed straight to
     * GregorianCalendar and DatePicker.init.
     */
    public int day;
    public int month;
    public int year;
    public Calendar selectedDate;

    public OnBirthdateSelectedListener listener;

    public static NdChangeBirthdateBottomSheetDialog newInstance(int year, int month, int day) {
        NdChangeBirthdateBottomSheetDialog dialog = new NdChangeBirthdateBottomSheetDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("year", year);
        arguments.putInt("month", month);
        arguments.putInt("day", day);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the Save action is handled; other clicks routed here do nothing.
        if (viewId == R.id.action) {
            if (listener != null) {
                // Hands over the same Calendar instance that onDateChanged mutates, not a copy.
                listener.onBirthdateSelected(selectedDate);
            }
            dismiss();
        }
    }

    /**
     * Updates selectedDate in place; calendar fields other than year, month and day keep their
     * values.
     */
    private void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, month);
        selectedDate.set(Calendar.DAY_OF_MONTH, day);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            day = getArguments().getInt("day");
            month = getArguments().getInt("month");
            year = getArguments().getInt("year");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.nd_dialog_change_birthdate, null);
        dialog.setContentView(contentView);
        // The sheet's container is the parent of the inflated view only after setContentView, so
        // this lookup must follow that call; making the container transparent lets the layout's
        // own background show.
        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(R.string.label_your_birth_date);

        View headerView = contentView.findViewById(R.id.header);
        headerView.setVisibility(View.VISIBLE);

        TextView actionView = contentView.findViewById(R.id.action);
        actionView.setTextColor(getResources().getColor(R.color.textColorActive));
        actionView.setBackgroundResource(R.drawable.nd_btn_solid_bg_purple);
        actionView.setText(R.string.action_save);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(this);

        View divider = contentView.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);

        LinearLayout controlLayout = contentView.findViewById(R.id.controlLayout);
        View controlContent = View.inflate(getContext(), R.layout.nd_dialog_change_birthdate_content, null);
        DatePicker picker = controlContent.findViewById(R.id.picker);
        // Created here rather than in onCreate, so it exists before initDatePicker binds the
        // change callback that writes into it.
        selectedDate = new GregorianCalendar(year, month, day);
        initDatePicker(picker, selectedDate);
        controlLayout.addView(controlContent);
    }

    public final void initDatePicker(DatePicker picker, Calendar date) {
        // Users must be at least 18 years old
        Calendar maxDate = Calendar.getInstance();
        // Subtracting years from the current moment keeps today's month and day, so the limit
        // falls exactly on the day the user turns 18.
        maxDate.add(Calendar.YEAR, -18);
        picker.setMaxDate(maxDate.getTimeInMillis());
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                (datePicker, year, month, day) -> onDateChanged(datePicker, year, month, day));
    }

    public void setListener(OnBirthdateSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnBirthdateSelectedListener {

        void onBirthdateSelected(Calendar date);

    }
}
