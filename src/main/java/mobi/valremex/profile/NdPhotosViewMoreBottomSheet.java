/*
 * Bottom sheet offering two photo options: change the profile picture or delete.
 * `onContentCreated` inflates both option rows and a divider, tags each row, and routes their
 * clicks to `onClick`. `onClick` dispatches on the tag to the optional `OptionsListener` and then
 * always dismisses. The header close icon dismisses without notifying the listener.
 */
package mobi.valremex.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.NdCoreBottomSheetDialogFragment;

public class NdPhotosViewMoreBottomSheet extends NdCoreBottomSheetDialogFragment implements View.OnClickListener {

    public OptionsListener listener;

    public static NdPhotosViewMoreBottomSheet newInstance() {
        return new NdPhotosViewMoreBottomSheet();
    }

    public interface OptionsListener {
        public void onProfilePictureClick();

        public void onDeleteClick();
    }

    @Override
    public void onContentCreated(View rootView) {


        rootView.findViewById(R.id.iv_header_bar_close).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_header_bar_close).setOnClickListener(v -> NdPhotosViewMoreBottomSheet.this.onCloseClicked(v));


        // Rows are added in a fixed order: delete, divider, change profile picture.
        final ViewGroup moreContainer = (LinearLayout)       rootView.findViewById(R.id.nd_options_container);

        final View delete = View.inflate(getContext(), R.layout.nd_option_item, null);
        // These tags are the keys `onClick` switches on, so they must match its case labels.
        delete.setTag("delete_user");
        delete.findViewById(R.id.hsv_option_title).setVisibility(View.VISIBLE);
        ((TextView) delete.findViewById(R.id.hsv_option_title)).setText(getResources().getString(R.string.menu_delete));

        final View divider = View.inflate(getContext(), R.layout.nd_options_divider, null);
        divider.findViewById(R.id.nd_ll_options_divider_line).setVisibility(View.VISIBLE);


        final View profilePicture = View.inflate(getContext(), R.layout.nd_option_item, null);
        profilePicture.setTag("profile_picture_user");
        profilePicture.findViewById(R.id.hsv_option_title).setVisibility(View.VISIBLE);
        ((TextView) profilePicture.findViewById(R.id.hsv_option_title)).setText(getResources().getString(R.string.profile_photo_change_label));

        // Clearing first keeps the container from holding duplicate rows if content is created
        // again.
        moreContainer.removeAllViews();
        moreContainer.addView(delete);
        moreContainer.addView(divider);
        moreContainer.addView(profilePicture);

        delete.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        // Only the two tagged rows register this listener, so the tag cast always finds one of the
        // two cases.
        switch ((String) v.getTag()) {
            case "delete_user":
                if (this.listener != null) {
                    listener.onDeleteClick();
                }
                // The sheet dismisses whether or not a listener was set.
                dismiss();
                break;
            case "profile_picture_user":
                if (this.listener != null) {
                    listener.onProfilePictureClick();
                }

                dismiss();
                break;
        }
    }

    /**
     * Set the listener before the user can tap a row; otherwise the tap only dismisses the sheet.
     */
    public void setOptionsListener(OptionsListener listener) {
        this.listener = listener;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
