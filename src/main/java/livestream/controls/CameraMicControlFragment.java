/*
 * Renders camera and microphone on/off controls plus a camera status indicator, all driven by four
 * flags read from the fragment arguments. onCreate fills the flags, then onViewCreated binds the
 * camera toggle, the status area and the mic toggle in turn. When the arguments forbid turning a
 * device off, its toggle is hidden and its widgets stay unset. Each tap on a toggle inverts its
 * flag, repaints its button and label and notifies the listener. The status area is painted only
 * once, at bind time, so it does not change when the toggles do.
 */
package livestream.controls;

import mobi.valremex.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.AppUtils;

public class CameraMicControlFragment extends Fragment {

    public LiveStreamControlListener listener;

    /**
     * These defaults apply only when no arguments bundle is given. With a bundle, any absent key
     * reads as false, which hides that control and marks the device as off.
     */
    public boolean canTurnOffCamera = true;
    public boolean cameraOn = true;
    public boolean canTurnOffMic = true;
    public boolean micOn = true;

    public ImageButton cameraButton;
    public TextView cameraLabel;

    public ImageButton micButton;
    public TextView micLabel;

    public void setListener(LiveStreamControlListener listener) {
        this.listener = listener;
    }

    /**
     * Handles a tap on the status area. With the camera on it asks the listener to turn it off;
     * with the camera off it only shows a short toast, taking its Context from the fragment's root
     * view.
     */
    private void onCameraButtonClicked(View root, View view) {
        try {
            if (cameraOn) {
                listener.onCameraTurnedOff();
            } else {
                Toast.makeText(root.getContext(), R.string.you_need_to_turn_your_camera_on, Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            // listener was cleared
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void onCameraToggleClicked(View view) {
        try {
            // Activated means off, so the button is set to the inverse of the flag. Example:
            // cameraOn goes from true to false, the button becomes activated and the label
            // switches to the _live string.
            cameraOn = cameraOn == false;
            cameraButton.setActivated(!cameraOn);
            cameraLabel.setText(AppUtils.getLocalizedContext(getContext()).getResources().getString(cameraOn ? R.string.press_to_turn_the_camera : R.string.press_to_turn_the_camera_live));
            listener.onCameraToggled();

        } catch (NullPointerException e) {
            // listener was cleared
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onMicToggleClicked(View view) {
        try {
            // Same pattern as the camera toggle: micOn true becomes false, the button becomes
            // activated and the label switches to the _live string.
            micOn = micOn == false;
            micButton.setActivated(!micOn);
            micLabel.setText(AppUtils.getLocalizedContext(getContext()).getResources().getString(micOn ? R.string.press_to_turn_the_microphone : R.string.press_to_turn_the_microphone_live));
            listener.onMicrophoneToggled();

        } catch (NullPointerException e) {
            // listener was cleared
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_mic_controls, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            canTurnOffCamera = getArguments().getBoolean("canTurnOffCamera");
            cameraOn = getArguments().getBoolean("isCameraOn");
            canTurnOffMic = getArguments().getBoolean("canTurnOffMic");
            micOn = getArguments().getBoolean("isMicrophoneOn");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindCameraControl(view);
        bindCameraStatus(view);
        bindMicControl(view);
    }

    public final void bindCameraStatus(View view) {
        View root = view.findViewById(R.id.cameraStatusContainer);
        TextView cameraStatusLabelView = root.findViewById(R.id.online_offline_text);
        // Colour, icon and overlay reflect cameraOn only at bind time. For example, a camera that
        // is off gets the subtext colour, the off icon and no online foreground.
        cameraStatusLabelView.setTextColor(cameraOn ? getResources().getColor(R.color.green) : getResources().getColor(R.color.colorSubtext));
        ImageView cameraIcon = root.findViewById(R.id.cameraStatus);
        cameraIcon.setImageResource(cameraOn ? R.drawable.camera : R.drawable.ic_camera_off);
        cameraIcon.setForeground(cameraOn ? getResources().getDrawable(R.drawable.ic_online) : null);
        root.setOnClickListener(_view -> onCameraButtonClicked(view, _view));
    }

    public final void bindCameraControl(View view) {
        View root = view.findViewById(R.id.camera_control_container);
        // When the camera may not be turned off, the whole container is removed from the layout
        // and no click handler is attached, so cameraButton and cameraLabel stay null.
        if (!canTurnOffCamera) {
            root.setVisibility(View.GONE);
            return;
        }
        cameraLabel = root.findViewById(R.id.camera_control_label);
        cameraButton = root.findViewById(R.id.camera_control_btn);
        cameraButton.setActivated(!cameraOn);
        cameraLabel.setText(AppUtils.getLocalizedContext(getContext()).getResources().getString(cameraOn ? R.string.press_to_turn_the_camera : R.string.press_to_turn_the_camera_live));
        root.setOnClickListener(this::onCameraToggleClicked);
    }

    public final void bindMicControl(View view) {
        View root = view.findViewById(R.id.mic_control_container);
        if (!canTurnOffMic) {
            root.setVisibility(View.GONE);
            return;
        }
        micLabel = root.findViewById(R.id.mic_control_label);
        micButton = root.findViewById(R.id.mic_control_btn);
        micButton.setActivated(!micOn);
        micLabel.setText(AppUtils.getLocalizedContext(getContext()).getResources().getString(micOn ? R.string.press_to_turn_the_microphone : R.string.press_to_turn_the_microphone_live));
        root.setOnClickListener(this::onMicToggleClicked);
    }

    public void clearListener() {
        this.listener = null;
    }
}
