/*
 * A registration step where the user picks a profile photo, previews it, removes it or skips the
 * step, reporting each change to the host activity through the listener cast from the context in
 * onAttach. The chosen photo is kept as a string under "uri" in the fragment arguments, so a
 * recreated fragment restores the preview in onActivityCreated and marks the step complete again.
 * The empty image and the upload area open a picker bottom sheet, and setPhotoUri stores a chosen
 * Uri and displays it. The skip button lives in the activity's layout, so it is only found in
 * onActivityCreated and can be null before that.
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.bottomsheets.nd.NdUploadPhotoBottomSheet;
import mobi.valremex.core.view.NetworkFramedImageView;

import listeners.AboutFragmentListener;

import listeners.ClickListener;

import app.core2.AppUtils;

import app.chat.media.DimensionUtils;
import app.chat.media.ImageThumbnailLoader;

public class NdSteppedRegisterUploadPhotoFragment extends CoreFragment {
    public ImageView emptyImage;
    public ImageView removeButton;
    public NetworkFramedImageView photoView;
    public ViewGroup uploadArea;
    public Uri photoUri;
    public AboutFragmentListener listener;
    /**
     * Set to true by removePhoto; onCreate resets it to false.
     */
    public boolean photoRemoved;
    public TextView skipButton;
    /**
     * When true, onActivityCreated neither shows nor wires the skip button and loadPreview leaves
     * its visibility alone; onCreate sets it to false.
     */
    public boolean uploadDisabled;

    /**
     * Drops any saved "uri" so a recreated fragment does not bring the photo back, replaces the
     * preview with a transparent square and tells the listener the step was skipped.
     */
    private void onSkipClicked(View view) {
        skipButton.setVisibility(View.INVISIBLE);
        if (getArguments() != null)
            getArguments().remove("uri");
        emptyImage.setVisibility(View.VISIBLE);
        photoView.setImageBitmap(null);
        removeButton.setVisibility(View.GONE);
        // The blank bitmap is sized through DimensionUtils, so its pixel size depends on the
        // device rather than being a fixed 128 pixels.
        int photoSize = DimensionUtils.toPixels(getNonNullContext(), 128);
        Bitmap bmp = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.TRANSPARENT);
        photoView.setImageBitmap(bmp);
        if (listener != null)
            listener.onStepSkipped();
    }

    private void onRemoveClicked(View view) {
        removePhoto();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The skip button is part of the activity's view, not this fragment's, so it is looked up
        // here, after the activity exists, rather than in onCreateView.
        skipButton = getActivity().findViewById(R.id.skipButton);
        Bundle args = getArguments();
        if (args != null) {
            String uri = args.getString("uri");
            // A saved "uri" means a photo was chosen before recreation, so the step is reported
            // complete before the preview is reloaded.
            if (uri != null) {
                if (listener != null)
                    listener.onStepCompleted();
                photoUri = Uri.parse(uri);
                emptyImage.setVisibility(View.GONE);
                removeButton.setVisibility(View.VISIBLE);
                // A failed thumbnail load is only printed, leaving the view as it is, so an
                // unreadable Uri does not crash the screen.
                try {
                    loadPreview(photoUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With uploads disabled, the skip button keeps whatever visibility the layout gives it and
        // gets no click handler.
        if (!uploadDisabled) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(view -> NdSteppedRegisterUploadPhotoFragment.this.onSkipClicked(view));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement AboutFragmentListener.
        listener = (AboutFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadDisabled = false;
        photoRemoved = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stepper_upload_photo, container, false);

        photoView = v.findViewById(R.id.photo);
        uploadArea = v.findViewById(R.id.uploadArea);
        removeButton = v.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(view -> onRemoveClicked(view));
        // The empty placeholder and the whole upload area share this listener, so tapping either
        // opens the same picker sheet.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void onClicked(View v) {
                showUploadSheet();
            }
        };
        emptyImage = v.findViewById(R.id.emptyImage);
        emptyImage.setOnClickListener(clickListener);
        uploadArea.setOnClickListener(clickListener);

        // Guarantees arguments exist, which showSelectedPhoto relies on when it calls putString on
        // getArguments() without a null check.
        if (getArguments() == null)
            setArguments(new Bundle());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(getActivity());
    }

    public void setPhotoUri(Uri uri) {
        photoUri = uri;
        showSelectedPhoto();
    }

    /**
     * Returns the screen to its no-photo state, reports the step incomplete and forgets the saved
     * "uri"; the null check on skipButton covers calls made before onActivityCreated. The image
     * left showing is the 500 by 500 transparent bitmap set last.
     */
    public void removePhoto() {
        photoView.setImageDrawable(getResources().getDrawable(R.drawable.no_female));
        emptyImage.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.GONE);
        if (skipButton != null)
            skipButton.setVisibility(View.VISIBLE);
        if (listener != null)
            listener.onStepIncomplete();
        if (getArguments() != null)
            getArguments().remove("uri");
        Bitmap emptyBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        emptyBitmap.eraseColor(Color.TRANSPARENT);
        photoView.setImageBitmap(emptyBitmap);
        photoRemoved = true;
    }

    /**
     * Decodes a thumbnail bounded by drawer_profile_photo_size in both dimensions; unless uploads
     * are disabled, skipButton must already be set by onActivityCreated.
     */
    public void loadPreview(Uri uri) {
        if (!uploadDisabled)
            skipButton.setVisibility(View.VISIBLE);
        int photoSize = getResources().getDimensionPixelSize(R.dimen.drawer_profile_photo_size);
        Bitmap bmp = ImageThumbnailLoader.loadThumbnail(getContext(), uri, photoSize, photoSize);
        photoView.setImageBitmap(bmp);
    }

    /**
     * Does nothing when no photo is set; otherwise shows the preview, marks the step complete and
     * saves the Uri so it survives recreation. getArguments() is non-null here because
     * onCreateView created it.
     */
    public final void showSelectedPhoto() {
        if (photoUri == null)
            return;

        emptyImage.setVisibility(View.GONE);
        removeButton.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onStepCompleted();
            if (skipButton != null)
                skipButton.setVisibility(View.GONE);
        }
        try {
            loadPreview(photoUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hidden again because loadPreview makes the skip button visible whenever uploads are
        // enabled.
        if (listener != null && skipButton != null)
            skipButton.setVisibility(View.GONE);

        // Stored as a string so onActivityCreated can rebuild it with Uri.parse.
        getArguments().putString("uri", photoUri.toString());
    }

    public final void showUploadSheet() {
        showDialog(NdUploadPhotoBottomSheet.newInstance());
    }

    public static NdSteppedRegisterUploadPhotoFragment newInstance() {
        NdSteppedRegisterUploadPhotoFragment fragment = new NdSteppedRegisterUploadPhotoFragment();

        return fragment;
    }

}
