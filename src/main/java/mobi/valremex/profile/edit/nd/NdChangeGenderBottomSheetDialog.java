/*
 * Lets the user switch between male and female in a bottom sheet and saves the choice after a
 * confirmation. Tapping an option updates selectedOptionId and the selected state of both option
 * views. Tapping Save compares the selection with initialGender and either closes at once or asks
 * for confirmation first. Confirming calls saveGender, which reports the new code to the listener
 * if one is set and otherwise sends it to the server itself, then closes. The listener is cleared
 * on detach, so once detached, saving takes the server path.
 */
package mobi.valremex.profile.edit.nd;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import network.ApiClient2;

import app.core2.AppUtils;

import mobi.valremex.R;
import mobi.valremex.app.NdCoreBottomSheetDialogFragment;
import mobi.valremex.nd.ConfirmDialog;
import mobi.valremex.nd.NdGenderSelectionOption;

import org.json.JSONObject;

public class NdChangeGenderBottomSheetDialog extends NdCoreBottomSheetDialogFragment implements View.OnClickListener {

    // 0 = male, 1 = female
    public int initialGender;
    /**
     * Holds a view id (options_male or options_female), not a gender code; saveGender maps it to 0
     * or 1.
     */
    public int selectedOptionId;

    /**
     * Optional; when null, saveGender sends the update request itself.
     */
    public OnGenderSelectedListener listener;

    /**
     * Both views are assigned in onContentCreated, and onClick relies on them being set.
     */
    public NdGenderSelectionOption maleOption;
    public NdGenderSelectionOption femaleOption;

    /**
     * Stores the code under the key gender, which onCreate reads back.
     */
    public static NdChangeGenderBottomSheetDialog newInstance(int gender) {
        NdChangeGenderBottomSheetDialog dialog = new NdChangeGenderBottomSheetDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("gender", gender);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Selecting one option clears the other's selected state, so the two stay exclusive.
        if (viewId == R.id.options_male) {
            selectedOptionId = R.id.options_male;
            maleOption.setSelected(true);
            femaleOption.setSelected(false);
        } else if (viewId == R.id.options_female) {
            selectedOptionId = R.id.options_female;
            maleOption.setSelected(false);
            femaleOption.setSelected(true);
        } else if (viewId == R.id.action) {
            // Example: opened with 1 and female still chosen, Save closes without any request;
            // after switching to male, Save asks for confirmation.
            if (isGenderChanged()) {
                showConfirmDialog();
            } else {
                dismissSafely();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key defaults to 1 (female). With no arguments at all, initialGender stays 0
            // (male).
            initialGender = getArguments().getInt("gender", 1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onContentCreated(View contentView) {
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(R.string.label_edit_gender);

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
        View controlContent = View.inflate(getContext(), R.layout.nd_dialog_change_gender_content, null);
        maleOption = controlContent.findViewById(R.id.options_male);
        femaleOption = controlContent.findViewById(R.id.options_female);
        maleOption.setOnClickListener(this);
        femaleOption.setOnClickListener(this);
        // Any value other than 1 selects male, so an out-of-range code shows as male.
        if (initialGender == 1) {
            selectedOptionId = R.id.options_female;
            femaleOption.setSelected(true);
        } else {
            selectedOptionId = R.id.options_male;
            maleOption.setSelected(true);
        }
        controlLayout.addView(controlContent);
    }

    public void showConfirmDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.nd_dialog_message_confirm, null);
        TextView messageView = dialogView.findViewById(R.id.message);
        messageView.setText(getString(R.string.message_wanna_save_changes));
        // Cancel runs doNothing, which leaves this sheet open with its current selection; only the
        // positive button saves. The confirmation is shown on the fragment manager that AppUtils
        // resolves from the context.
        new ConfirmDialog.Builder()
                .setView(dialogView)
                .setNegativeButton(getString(R.string.option_negative_cancel), () -> doNothing())
                .setPositiveButton(getString(R.string.option_save_changes), () -> saveGender())
                .show(AppUtils.getFragmentManager(getContext()));
    }

    /**
     * Empty callback used for the Cancel button.
     */
    public static void doNothing() {
    }

    public void dismissSafely() {
        // A dismissal that throws IllegalStateException is recorded instead of crashing the app.
        try {
            dismiss();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // False when the selected option still matches the initial gender
    public final boolean isGenderChanged() {
        // True unless the selection matches the initial code. Initial 0 with male selected gives
        // false. An initial code other than 0 or 1 always gives true.
        return (initialGender != 1 || selectedOptionId != R.id.options_female)
                && (initialGender != 0 || selectedOptionId != R.id.options_male);
    }

    /**
     * Called only from the confirmation dialog's positive button.
     */
    private void saveGender() {
        if (listener != null) {
            // With a listener, persisting is left to the host; the codes match the argument (0
            // male, 1 female).
            listener.onGenderSelected(selectedOptionId == R.id.options_female ? 1 : 0);
        } else {
            // Without a listener the sheet updates the server directly, sending the code as a
            // string under the key gender.
            String gender = selectedOptionId == R.id.options_female ? "1" : "0";
            Map<String, String> arguments = new HashMap<>(1);
            arguments.put("gender", gender);
            // The callback is onGenderUpdated, so the outcome of the request changes nothing in
            // this sheet.
            ApiClient2.getInstance().sendRequest(1, "socialconnect/update_gender", arguments, NdChangeGenderBottomSheetDialog::onGenderUpdated);
        }

        // Closes right after handing off, without waiting for the request to finish.
        dismissSafely();
    }

    public static void onGenderUpdated(JSONObject data, boolean success, boolean fromCache) {
        // The response is ignored
    }

    public void setListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnGenderSelectedListener {

        void onGenderSelected(int gender);

    }
}
