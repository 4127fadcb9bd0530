/*
 * Shows a remote image in a modal with one text button and a close icon, and both of them simply
 * dismiss it. onCreate reads the image URL, the button text, optional colors and a close-icon flag
 * from the arguments, defaulting to empty strings and false. onCreateView styles the button and
 * starts the image load. When the bitmap loads, the window is resized to fit it and the button and
 * close icon are made visible; onTimeout does nothing.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.core.view.NetworkImageView;

public class NdNetworkImageDialog extends CoreDialogFragment implements View.OnClickListener {
    public String url;
    public String buttonText;
    public String buttonTextColor;
    public String buttonBackgroundColor;
    public boolean buttonBlack;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.button:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys give empty strings rather than null, so the isEmpty checks in
            // onCreateView skip the color styling.
            url = getArguments().getString("url", "");
            buttonText = getArguments().getString("button_text", "");
            buttonTextColor = getArguments().getString("button_text_color", "");
            buttonBackgroundColor = getArguments().getString("button_background_color", "");
            buttonBlack = getArguments().getBoolean("button_black", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The feature request comes before any content is set on the window.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // The window starts at 90% of the visible frame width and is resized again once the
            // bitmap arrives.
            window.setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_root_nd_network_image,
                container, false);

        final ImageView closeButton = (ImageView) contentView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        final TextView button = (TextView) contentView.findViewById(R.id.button);
        button.setText(buttonText);

        // The drawable is applied only when a background color is given; the button then gets a
        // solid rounded rectangle with the primary button corner radius.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // buttonBackgroundColor and buttonTextColor must be strings Color.parseColor accepts, such
        // as "#RRGGBB" or "#AARRGGBB". Empty or missing values keep the layout's own styling; any
        // other value throws IllegalArgumentException.
        if (!TextUtils.isEmpty(buttonBackgroundColor)) {
            gradientDrawable.setColor(Color.parseColor(buttonBackgroundColor));
            gradientDrawable.setCornerRadius(
                    getResources().getDimensionPixelSize(R.dimen.core_corner_radius_btn_primary));
            button.setBackground(gradientDrawable);
        }

        if (!TextUtils.isEmpty(buttonTextColor)) {
            button.setTextColor(Color.parseColor(buttonTextColor));
        }

        button.setOnClickListener(this);

        NetworkImageView image = (NetworkImageView) contentView.findViewById(R.id.image);
        // An empty URL is still passed to setImageUrl; the load listener is attached right after.
        image.setImageUrl(url, CoreApplication.getInstance().getImageLoader());
        image.setImageLoaderListener(new NetworkImageView.LoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // getDialog can be null when the load finishes after the dialog is gone, so the
                // window is resized only when both the dialog and its window exist.
                Dialog dialog = getDialog();
                if (dialog != null && dialog.getWindow() != null) {
                    Rect r = new Rect();
                    dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    // Never wider than the image itself or 95% of the visible frame
                    int width = Math.min(bitmap.getWidth(), (int) (r.width() * 0.95));
                    // E.g. a 600-pixel bitmap in a 1080-pixel frame gives min(600, 1026) = 600,
                    // while a 1200-pixel bitmap gives 1026.
                    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // The button and close icon are set visible only in this callback; onTimeout
                // changes nothing.
                button.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTimeout() {

            }
        });

        // When true, the close icon is swapped for the black variant; otherwise the layout's icon
        // stays.
        if (buttonBlack) {
            closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_black));
        }

        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
