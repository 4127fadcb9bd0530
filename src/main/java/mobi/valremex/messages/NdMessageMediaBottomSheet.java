/*
 * Shows a bottom sheet of media-sending options built from four boolean arguments. onCreate copies
 * the arguments into fields, and setupDialog reads those fields to decide which rows to inflate.
 * The flags must be read before the rows are built, and with no arguments all four stay false, so
 * no rows are added. Every row uses the same option layout and only closes the sheet when tapped.
 * A row that is enabled but not allowed is dimmed but can still be tapped.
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

public class NdMessageMediaBottomSheet extends CoreBottomSheetDialogFragment {

    public boolean photoEnabled, photoAllowed, privateVideoEnabled, privateVideoAllowed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A key that is missing reads as false, which hides its row or dims it.
            photoEnabled = getArguments().getBoolean("IS_PHOTO_ENABLED");
            photoAllowed = getArguments().getBoolean("IS_PHOTO_ALLOWED");
            privateVideoEnabled = getArguments().getBoolean("IS_PRIVATE_VIDEO_ENABLED");
            privateVideoAllowed = getArguments().getBoolean("IS_PRIVATE_VIDEO_ALLOWED");
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        View content = View.inflate(getContext(),R.layout.nd_message_media_bottom_sheet,null);
        dialog.setContentView(content);

        ((View) content.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));


        ViewGroup container = (LinearLayout) content.findViewById(R.id.options_container);

        View photoView = null;
        View privatePhotoView = null;
        View privateVideoView = null;

        // One flag controls two rows, the plain photo row and the private photo row, and
        // photoAllowed dims both of them together.
        if(photoEnabled) {
            photoView = View.inflate(getContext(), R.layout.gift_delete_photo_option, null);
            TextView messageView = (TextView) photoView.findViewById(R.id.delete_message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.photo_send);
            // Only the text is faded to 40 percent; the row's click handler is still attached
            // below.
            if(!photoAllowed)
                messageView.setAlpha(0.4f);

            photoView.setOnClickListener(this::onPhotoOptionClick);

            privatePhotoView = View.inflate(getContext(), R.layout.gift_delete_photo_option, null);
            // The private photo row hides close_icon, while the plain photo row leaves it as the
            // layout sets it.
            privatePhotoView.findViewById(R.id.close_icon).setVisibility(View.GONE);
            messageView = (TextView) privatePhotoView.findViewById(R.id.delete_message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.send_private_photo);
            if(!photoAllowed)
                messageView.setAlpha(0.4f);

            privatePhotoView.setOnClickListener(this::onPhotoAllowOptionClick);
        }
        if (privateVideoEnabled) {
            privateVideoView = View.inflate(getContext(), R.layout.gift_delete_photo_option, null);
            TextView messageView = (TextView) privateVideoView.findViewById(R.id.delete_message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string. send_paid_private_video);
            if (!privateVideoAllowed)
                messageView.setAlpha(0.4f);

            privateVideoView.setOnClickListener(this::onPrivateVideoOptionClick);
        }

        // Rows are added in a different order from the one they were built in: with every flag on,
        // the sheet shows photo, then private video, then private photo.
        if(photoView != null)
            container.addView(photoView);
        if(privateVideoView != null)
            container.addView(privateVideoView);
        if(privatePhotoView != null)
            container.addView(privatePhotoView);
    }


    /**
     * Each of the three option handlers only dismisses the sheet and passes nothing back to the
     * caller.
     */
    private void onPhotoOptionClick(View v)
    {
        dismiss();
    }

    private void onPhotoAllowOptionClick(View v)
    {
        dismiss();
    }

    private void onPrivateVideoOptionClick(View v)
    {
        dismiss();
    }

    @Override
    public boolean shouldDismissOnRestore() {
        return false;
    }

}
