/*
 * Shows a bottom sheet with one delete row and one cancel row. Tapping delete tells the optional
 * PhotoDeleteListener and then closes the sheet. onContentCreated builds both rows and tags the
 * delete row so that onClick can recognise it. The listener should be attached with
 * setDeleteListener before the user taps.
 */
package mobi.valremex.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.NdCoreBottomSheetDialogFragment;

public class NdMessageDeletePhotoBottomSheet extends NdCoreBottomSheetDialogFragment implements View.OnClickListener {

    public PhotoDeleteListener listener;

    @Override
    public void onClick(View v)
    {
        // Any view routed here must carry a tag, because getTag().toString() is called without a
        // null check. Only the "delete_photo" tag set on the delete row does anything.
        if ("delete_photo".equals(v.getTag().toString())) {
            // The listener is optional, so the sheet still closes when none was set.
            if (listener != null) {
                listener.onDeletePhoto();
            }
            // The sheet closes whether or not a listener was notified.
            dismiss();
        }
    }

    @Override
    public void onContentCreated(View content) {
        content.findViewById(R.id.close).setVisibility(View.VISIBLE);
        content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The cast requires options_container to be a LinearLayout in the inflated content.
        ViewGroup container = (LinearLayout) content.findViewById(R.id.options_container);

        View deletePhotoView = View.inflate(getContext(), R.layout.gift_delete_photo_option, null);
        deletePhotoView.setTag("delete_photo");
        deletePhotoView.findViewById(R.id.delete_message).setVisibility(View.VISIBLE);
        ((TextView)deletePhotoView.findViewById(R.id.delete_message)).setText(getResources().getString(R.string.delete));

        View cancelView = View.inflate(getContext(), R.layout.gift_cancel_option, null);
        cancelView.findViewById(R.id.close_icon).setVisibility(View.VISIBLE);

        // Clearing first keeps the order fixed (delete, then cancel) and stops rows from doubling
        // if this runs again.
        container.removeAllViews();
        container.addView(deletePhotoView);
        container.addView(cancelView);

        // Only the delete row routes into onClick. The cancel row just closes the sheet.
        deletePhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * No arguments are stored, so a listener has to be attached afterwards through
     * setDeleteListener.
     */
    public static NdMessageDeletePhotoBottomSheet newInstance() {
        return new NdMessageDeletePhotoBottomSheet();
    }

    public void setDeleteListener(PhotoDeleteListener listener) {
        this.listener = listener;
    }

    public interface PhotoDeleteListener {
        void onDeletePhoto();
    }
}
