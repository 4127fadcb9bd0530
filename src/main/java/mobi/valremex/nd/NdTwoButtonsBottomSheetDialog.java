/*
 * Shows a bottom sheet with a title, a description, an image and up to two buttons, all taken from
 * fragment arguments. onCreate copies the arguments into fields. onContentCreated inflates one
 * layout and makes each element visible only when its field is set, using null for strings and -1
 * for the image. The click listener is attached only to the buttons that are shown.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.valremex.app.NdCoreBottomSheetDialogFragment;

public class NdTwoButtonsBottomSheetDialog extends NdCoreBottomSheetDialogFragment implements View.OnClickListener {
    // content
    public String title;
    public String description;
    /**
     * Holds a drawable resource id; -1 means no image.
     */
    public int imageRef;

    // buttons
    public String posButton;
    public String negButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.title = getArguments().getString("title", null);
            this.description = getArguments().getString("description", null);
            // Defaults to -1 when the key is absent, so no image is shown.
            this.imageRef = getArguments().getInt("image_ref", -1);

            this.posButton = getArguments().getString("pos_button", null);
            this.negButton = getArguments().getString("neg_button", null);
        }
    }

    @Override
    public void onContentCreated(View view) {
        // find parent
        ViewGroup parent = (LinearLayout) view.findViewById(R.id.nd_fragment_bottom_parent);
        // The layout's existing children are cleared, so the sheet shows only this content.
        parent.removeAllViews();

        // The layout is inflated without a root because it is added to parent at the end.
        @SuppressLint("InflateParams")
        View content = View.inflate(getContext(), R.layout.nd_dialog_dynamicdecoration_imageable, null);

        // title
        if (this.title != null) {
            // Each element is made visible only when its value was given, and otherwise keeps the
            // visibility set in the layout.
            content.findViewById(R.id.nd_dialog_dynamic_decoration_title).setVisibility(View.VISIBLE);
            ((TextView) content.findViewById(R.id.nd_dialog_dynamic_decoration_title)).setText(this.title);
        }

        // description
        if (this.description != null) {
            content.findViewById(R.id.nd_dialog_dynamic_decoration_description).setVisibility(View.VISIBLE);
            ((TextView) content.findViewById(R.id.nd_dialog_dynamic_decoration_description)).setText(this.description);
        }

        // image
        if (this.imageRef != -1) {
            // Shown only when a resource id was given, and the drawable is resolved from resources
            // here.
            content.findViewById(R.id.nd_dialog_dynamic_decoration_image).setVisibility(View.VISIBLE);
            ((ImageView) content.findViewById(R.id.nd_dialog_dynamic_decoration_image)).setImageDrawable(getResources().getDrawable(this.imageRef));
        }

        // positive button
        if (this.posButton != null) {
            // A button is shown, labelled and wired to onClick only when its text is non-null.
            content.findViewById(R.id.nd_dialog_two_buttons_bottom_positive).setVisibility(View.VISIBLE);
            ((TextView) content.findViewById(R.id.nd_dialog_two_buttons_bottom_positive)).setText(this.posButton);
            content.findViewById(R.id.nd_dialog_two_buttons_bottom_positive).setOnClickListener(this);
        }

        // neg button
        if (this.negButton != null) {
            content.findViewById(R.id.nd_dialog_two_buttons_bottom_negative).setVisibility(View.VISIBLE);
            ((TextView) content.findViewById(R.id.nd_dialog_two_buttons_bottom_negative)).setText(this.negButton);
            content.findViewById(R.id.nd_dialog_two_buttons_bottom_negative).setOnClickListener(this);
        }

        // The single inflated content view is the only child of the parent.
        parent.addView(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nd_dialog_two_buttons_bottom_positive:
                break;
            case R.id.nd_dialog_two_buttons_bottom_negative:
                break;
        }
    }
}
