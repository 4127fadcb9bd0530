/*
 * Shows a beauty-effects toggle whose on/off state starts from the fragment arguments and is held
 * in beautyEnabled. onCreate reads the argument, and onViewCreated looks up the button and the
 * switch and sets both from that flag. Each tap on the container flips the flag and both widgets,
 * then tells the listener. The listener is dropped in onDestroy, so a tap after that ends in the
 * caught NullPointerException.
 */
package livestream.controls;

import mobi.valremex.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BeautyControlFragment extends Fragment {

    public LiveStreamControlListener listener;
    public View rootView;
    public ImageButton toggleButton;
    /**
     * The button's activated state and the switch's checked state are only ever set from this
     * flag, so the three stay in step.
     */
    public boolean beautyEnabled;

    public void setListener(LiveStreamControlListener listener) {
        this.listener = listener;
    }

    public SwitchCompat beautySwitch;

    /**
     * Local state and both widgets change before the listener is called, so the UI still flips
     * when the listener is null and only the notification is lost.
     */
    private void onBeautyToggled(View view) {
        try {
            if (beautyEnabled) {
                beautyEnabled = false;
                toggleButton.setActivated(false);
                beautySwitch.setChecked(false);
                listener.onBeautyDisabled();
            } else {
                beautyEnabled = true;
                toggleButton.setActivated(true);
                beautySwitch.setChecked(true);
                listener.onBeautyEnabled();
            }

        } catch (NullPointerException e) {
            // listener was cleared
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beauty_control, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key reads as false, so beauty starts off unless the host passes true.
            beautyEnabled = getArguments().getBoolean("isBeautyEffectsEnabled");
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

        rootView = view.findViewById(R.id.beauty_control_container);
        toggleButton = rootView.findViewById(R.id.beauty_control_btn);
        beautySwitch = rootView.findViewById(R.id.beauty_control_switch);

        toggleButton.setActivated(beautyEnabled);
        beautySwitch.setChecked(beautyEnabled);
        rootView.setOnClickListener(this::onBeautyToggled);
    }

    public void clearListener() {
        this.listener = null;
    }
}
