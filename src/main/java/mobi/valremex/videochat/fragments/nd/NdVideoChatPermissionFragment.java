/*
 * Lets the user grant camera and microphone permissions one at a time, each from its own row. A
 * row shows a checked icon once its permission is held. Tapping a row whose permission is missing
 * records which permission was asked for and asks PermissionManager, with this fragment as the
 * callback. Results are passed on to the host activity, which onAttach casts to
 * PermissionManager.PermissionListener. Granted is passed on only when both permissions are held,
 * and a blocked result also shows the video permission dialog.
 */
package mobi.valremex.videochat.fragments.nd;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import permission.VideoPermissionHelper;

import mobi.valremex.R;
import mobi.valremex.app.CoreFragment;

import tr.com.pelmelin.support.permission.PermissionManager;

public class NdVideoChatPermissionFragment extends CoreFragment implements View.OnClickListener, PermissionManager.PermissionListener {

    public ImageView cameraIcon;
    public ImageView audioIcon;
    public RelativeLayout cameraRow;
    public RelativeLayout audioRow;
    /**
     * Set just before each request; onPermissionGranted reads it to decide which icon to tick.
     */
    public String requestedPermission;
    public PermissionManager.PermissionListener permissionListener;

    public final void initializeView(View view) {
        cameraRow = view.findViewById(R.id.rlCamera);
        audioRow = view.findViewById(R.id.rlAudio);
        cameraIcon = view.findViewById(R.id.imgCamera);
        audioIcon = view.findViewById(R.id.imgAudio);

        // Rows whose permission is already held start out checked.
        if (PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            cameraIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_checked));
        }
        if (PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            audioIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_checked));
        }
        setClickListeners();
    }

    public final void setClickListeners() {
        cameraRow.setOnClickListener(this);
        audioRow.setOnClickListener(this);
    }

    public static NdVideoChatPermissionFragment newInstance() {

        return new NdVideoChatPermissionFragment();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host must implement PermissionListener, or this cast throws ClassCastException
        // during attach.
        permissionListener = (PermissionManager.PermissionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_chat_permission, container, false);
        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onExtractArguments(@NonNull Bundle arguments) {

        super.onExtractArguments(arguments);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Tapping a row whose permission is already held does nothing.
        switch (v.getId()) {
            case R.id.rlAudio:
                if (!PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    requestedPermission = Manifest.permission.RECORD_AUDIO;
                    PermissionManager.getInstance().recordAudioPermission(getActivity(), this);
                }
                break;
            case R.id.rlCamera:
                if (!PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                    requestedPermission = Manifest.permission.CAMERA;
                    PermissionManager.getInstance().onlyCameraPermission(getActivity(), this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionGranted() {
        // Icons are updated only while the fragment is attached, since getResources needs an
        // attached fragment.
        if (isAdded()) {
            if (requestedPermission.equals(Manifest.permission.CAMERA)) {
                cameraIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_checked));
            } else if (requestedPermission.equals(Manifest.permission.RECORD_AUDIO)) {
                audioIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_checked));
            }
        }
        if (permissionListener == null) {
            return;
        }
        // The host is told about a grant only when both camera and audio are held, so granting one
        // alone just ticks its icon.
        if (getActivity() != null) {
            if (PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA)
                    && PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                permissionListener.onPermissionGranted();
            }
        }
    }

    @Override
    public void onPermissionDenied() {
        if (permissionListener != null) {
            permissionListener.onPermissionDenied();
        }
    }

    @Override
    public void onPermissionBlocked() {
        // The dialog is shown before the host is told, and only while an activity is available.
        if (getActivity() != null) {
            VideoPermissionHelper.showVideoPermissionDialog(getActivity());
        }
        if (permissionListener != null) {
            permissionListener.onPermissionBlocked();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after the layout exists, which is why initializeView runs here
        // rather than in onCreate.
        initializeView(view);
    }
}
