/*
 * Guides the user through taking two verification photos with the camera, showing a reference
 * image for each step. showNextStep increments photoIndex and loads the first or second reference
 * URL. capturePhoto takes a shot, and the bitmap is saved as a JPEG in the cache directory with
 * its path stored on the view model for the current step; the next step follows half a second
 * later. When the step after photo 2 is requested, the activity finishes and opens the
 * post-capture activity with the same view model. Storage permission is requested before saving
 * only on API levels up to Q.
 */
package mobi.valremex.nd;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import listeners.ClickListener;

import app.chat.media.DialingToneStorage;

import app.core2.AppUtils;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.core.view.NetworkRoundedRectImageView;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

import org.wysaid.view.CameraGLSurfaceViewWithTexture;

import tr.com.pelmelin.support.permission.PermissionManager;

public class NdVerificationPhotoCaptureActivity extends CoreFragmentActivity {

    /**
     * Extra key under which start puts the view model and readIntentExtras reads it back.
     */
    public static String VIEW_MODEL_KEY = "viewModel";

    /**
     * Each step writes to its own fixed file name in the cache directory, so a later capture for
     * the same step overwrites the earlier file.
     */
    public static String FIRST_PHOTO_FILE_NAME = "verification_first.jpg";

    public static String SECOND_PHOTO_FILE_NAME = "verification_second.jpg";

    /**
     * The view model travels as a Parcelable extra and is read back with getParcelableExtra.
     */
    public static void start(Context context, WhitelistedVerificationPhotoViewModel viewModel) {

        Intent intent = new Intent(context, NdVerificationPhotoCaptureActivity.class);
        intent.putExtra(VIEW_MODEL_KEY, viewModel);

        context.startActivity(intent);
    }

    public FrameLayout previewContainer;

    // Loading indicator
    public View loadingView;

    // Text view showing the step of photo capture process
    public TextView stepText;

    // Capture button
    public ImageView captureButton;

    // view for the camera output
    public CameraGLSurfaceViewWithTexture cameraView;

    // Network image view indicating step
    public NetworkRoundedRectImageView previewImage;

    public WhitelistedVerificationPhotoViewModel viewModel;

    /**
     * 0 before the first step, 1 while the first photo is taken and 2 while the second is taken;
     * showNextStep finishes the activity when it is called at 2.
     */
    public int photoIndex;


    @Override
    public void readIntentExtras(Intent extras) {
        super.readIntentExtras(extras);
            viewModel = extras.getParcelableExtra(VIEW_MODEL_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_verification_capture_activity);

        photoIndex = 0;

        loadingView = findViewById(R.id.loadingView);
        // The loading view stays up until the first reference image has loaded.
        loadingView.setVisibility(View.VISIBLE);

        stepText = findViewById(R.id.step);
        cameraView = findViewById(R.id.capturedPhoto);

        View captureButtonContainer = findViewById(R.id.captureButtonContainer);

        captureButton = findViewById(R.id.capture);

        captureButtonContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                capturePhoto();
            }
        });

        // The camera is configured before the first step is shown.
        setupCamera();

        previewContainer = findViewById(R.id.previewContainer);
        previewImage = findViewById(R.id.previewImage);

        TextView headerText = findViewById(R.id.headerText);
        headerText.setText(viewModel.getHeaderText());

        View buttonBack = findViewById(R.id.buttonBack);

        buttonBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                onBackPressed();
            }
        });

        // Moves photoIndex from 0 to 1 and loads the first reference image.
        showNextStep();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause and resume on to the camera view.
        cameraView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void setupCamera() {

        cameraView.setFitFullView(true);
        cameraView.setZOrderOnTop(false);

        // When the current camera's facing value is 0, it is preset forward and then switched by
        // the check below; the recording size is set to 720 by 1280.
        cameraView.presetCameraForward(cameraView.cameraInstance().getFacing() == 0 ? true : false);
        cameraView.presetRecordingSize(720, 1280);

        if (cameraView.cameraInstance().getFacing() == 0) {
            cameraView.switchCamera();
        }
    }

    public final void showNextStep() {

        // Reaching this point with index 2 means both photos have been saved, so the flow moves on
        // to the post-capture screen.
        if (this.photoIndex == 2) {
            this.finish();
            NdVerificationPostPhotoCaptureActivity.start(getApplicationContext(), viewModel);
            return;
        }

        // Pre-increment: from 0 it becomes 1 and picks the first URL, and from 1 it becomes 2 and
        // picks the second; the step label shows the new value.
        String imageUrl = ++this.photoIndex == 1 ? viewModel.getFirstPhotoUrl() : viewModel.getSecondPhotoUrl();
        stepText.setText(String.valueOf(this.photoIndex));

        // The camera and preview are revealed only after the bitmap loads. If loading exceeds
        // 10000 ms, a toast is shown and the loading view stays up.
        previewImage.setImageUrl(imageUrl, CoreApplication.getInstance().getImageLoader(), new NetworkImageView.LoadListener() {
            // image loaded
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                cameraView.setVisibility(View.VISIBLE);
                previewContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onTimeout() {
                AppUtils.showToast(NdVerificationPhotoCaptureActivity.this, R.string.error_default_message_short);
            }
        }, 10000L);
    }

    public final void capturePhoto() {
        animateCaptureButton();
        // onPhotoCaptured passes the bitmap to the UI thread before saving, because saving also
        // updates views.
        cameraView.takeShot(bitmap -> onPhotoCaptured(bitmap));
    }

    private void onPhotoCaptured(Bitmap bitmap) {
        runOnUiThread(() -> saveWithPermissionCheck(bitmap));
    }

    public final void animateCaptureButton() {

        // Shrinks the button to 85% over 150 ms. On end, the listener is cleared before it scales
        // back to 1.0 over 150 ms, so the restore does not start another cycle.
        captureButton.animate()
                .scaleX(0.85f)
                .scaleY(0.85f)
                .setDuration(150)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        captureButton.animate().setListener(null)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(150);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    private void saveWithPermissionCheck(Bitmap bitmap) {
        // Above Q (API 29) the bitmap is saved directly; on Q and below, PermissionCallback saves
        // it only if the storage permission is granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            saveBitmap(bitmap);
        } else {
            PermissionManager.getInstance().writeExternalStoragePermission(this,
                    new PermissionCallback(this, bitmap));
        }
    }

    public final void saveBitmap(Bitmap bitmap) {

        DialingToneStorage.ensureDialingTone(NdVerificationPhotoCaptureActivity.this);

        previewContainer.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // photoIndex still holds the current step here, because showNextStep increments it only
        // after the delay below.
        String fileName = photoIndex == 1 ? FIRST_PHOTO_FILE_NAME : SECOND_PHOTO_FILE_NAME;

        File file;

        // Both branches build the file inside the app's cache directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(getCacheDir(), fileName);
        } else {
            Context context = getApplicationContext();
            File dir = context.getCacheDir();
            file = new File(dir, fileName);
        }

        // Compresses as JPEG at quality 90. An IOException is recorded with Crashlytics, and the
        // path is still stored below.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (photoIndex == 1) {
            viewModel.getPhotos().setFirstPhotoPath(file.getPath());
        } else {
            viewModel.getPhotos().setSecondPhotoPath(file.getPath());
        }

        // The next step runs 500 ms later on the main thread.
        new Handler(getMainLooper()).postDelayed(
                () -> showNextStep(),
                500
        );
    }

}
