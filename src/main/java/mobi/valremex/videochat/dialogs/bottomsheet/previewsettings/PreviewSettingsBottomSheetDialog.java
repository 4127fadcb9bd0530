/*
 * Builds a bottom sheet with two ViewPager2 pages, camera/microphone controls and beauty controls,
 * configured from boolean flags that newInstance packs into the arguments. onCreate unpacks the
 * flags into fields. setupContent builds the pager and the two tab headers. The inner adapter
 * copies the flags into each page fragment and registers this dialog as the listener for both
 * pages. Page callbacks are forwarded to the outer listener set through setListener. After a
 * microphone or camera toggle, the dialog schedules a delayed call to registerListener; turning
 * the camera off dismisses at once, and beauty changes leave the sheet open. The page-change
 * callback keeps the tab styling in step with the visible page.
 */
package mobi.valremex.videochat.dialogs.bottomsheet.previewsettings;

import mobi.valremex.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import livestream.controls.BeautyControlFragment;
import livestream.controls.CameraMicControlFragment;
import livestream.controls.LiveStreamControlListener;

import ui.dialogs.DialogExtensionsKt;

import listeners.ClickListener;

import mobi.valremex.app.ClassicDarkBottomsheet;

public class PreviewSettingsBottomSheetDialog extends ClassicDarkBottomsheet implements View.OnClickListener, LiveStreamControlListener {

    /**
     * When false, onCreate applies the transparent dialog style. The value is also returned by
     * shouldTintStatusBar.
     */
    public boolean fullScreen;
    public FragmentStateAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public TextView firstTabText;
    public ImageView firstTabIcon;
    public TextView secondTabText;
    public ImageView secondTabIcon;

    /**
     * These flags are copied into page arguments only when the adapter creates a page, so changing
     * them afterwards does not reach pages that already exist.
     */
    public boolean canTurnOffCamera;
    public boolean cameraOn;

    public boolean canTurnOffMic;
    public boolean microphoneOn;

    public boolean beautyEffectsEnabled;


    /**
     * Receives every forwarded control callback. It is cleared in onDestroy, and while it is null
     * the forwarding methods do nothing, including the dismissals.
     */
    public LiveStreamControlListener listener;

    /**
     * The bundle keys must match the ones read in onCreate. Example: newInstance(true, false,
     * true, true, false, false) yields a windowed sheet with the camera shown off.
     */
    public static PreviewSettingsBottomSheetDialog newInstance(boolean canTurnOffCamera, boolean cameraOn, boolean canTurnOffMic, boolean microphoneOn,
                                                               boolean isBeautyEffectsEnabled, boolean fullScreen) {
        PreviewSettingsBottomSheetDialog dialogFragment = new PreviewSettingsBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("canTurnOffCamera", canTurnOffCamera);
        bundle.putBoolean("isCameraOn", cameraOn);
        bundle.putBoolean("canTurnOffMic", canTurnOffMic);
        bundle.putBoolean("isMicrophoneOn", microphoneOn);
        bundle.putBoolean("isBeautyEffectsEnabled", isBeautyEffectsEnabled);
        bundle.putBoolean("isFullScreen", fullScreen);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing key falls back to true for the camera and mic flags and to false for beauty
        // and full screen. With no arguments at all, every field keeps Java's default of false.
        if (getArguments() != null) {
            canTurnOffCamera = getArguments().getBoolean("canTurnOffCamera", true);
            cameraOn = getArguments().getBoolean("isCameraOn", true);

            canTurnOffMic = getArguments().getBoolean("canTurnOffMic", true);
            microphoneOn = getArguments().getBoolean("isMicrophoneOn", true);

            beautyEffectsEnabled = getArguments().getBoolean("isBeautyEffectsEnabled",false);
            fullScreen = getArguments().getBoolean("isFullScreen",false);
        }
        super.onCreate(savedInstanceState);
        // setStyle runs here in onCreate, before the dialog is created, so a non-full-screen sheet
        // gets the transparent style.
        if (!fullScreen) {
            setStyle(STYLE_NORMAL, R.style.TransparentDialog);
        }
    }

    @Override
    public boolean shouldTintStatusBar() {
        return this.fullScreen;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseReferences();
    }

    /**
     * Drops the outer listener and the adapter; the page-change callback field is left as is.
     */
    public final void releaseReferences() {
        this.listener = null;
        this.pagerAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewPager is null if setupContent never ran, so the adapter and callback teardown is
        // skipped in that case.
        if(viewPager!=null){
            viewPager.setAdapter(null);
            // Unregisters the same callback instance that setupContent registered.
            viewPager.unregisterOnPageChangeCallback(this.pageChangeCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume jumps back to the first page. This relies on setupContent having already
        // assigned viewPager.
        viewPager.setCurrentItem(0);
    }

    /**
     * Despite its name, this passes the dialog and its host activity to
     * DialogExtensionsKt.dismissDialogSafely. It is skipped when the fragment is detached.
     */
    private void registerListener() {
        if (getActivity() != null) {
            DialogExtensionsKt.dismissDialogSafely(getActivity(), this);
        }
    }

    @Override
    public void setupContent(View dialogView) {
        LinearLayout contentView = (LinearLayout) dialogView.findViewById(R.id.contentView);
        // Clears the container first, so repeated setup replaces the content instead of stacking
        // it.
        contentView.removeAllViews();
        @SuppressLint("InflateParams") View view = View.inflate(getNonNullContext(), R.layout.preview_settings_nd_dialog, null);
        this.viewPager = (ViewPager2) view.findViewById(R.id.viewPager);
        // The adapter uses the child fragment manager and this dialog's lifecycle, so the page
        // fragments belong to the dialog rather than to the activity.
        this.pagerAdapter = new PreviewPagerAdapter(getChildFragmentManager(), getLifecycle());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.registerOnPageChangeCallback(this.pageChangeCallback);

        this.firstTabText = (TextView) view.findViewById(R.id.preview_tab1_text);
        this.firstTabIcon = (ImageView) view.findViewById(R.id.preview_tab1_icon);
        this.firstTabText.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The tab only moves the pager; the styling changes later, when pageChangeCallback
                // reports the new page.
                viewPager.setCurrentItem(0);
            }
        });
        this.secondTabText = (TextView) view.findViewById(R.id.preview_tab2_text);
        this.secondTabIcon = (ImageView) view.findViewById(R.id.preview_tab2_icon);
        this.secondTabText.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        contentView.addView(view);
    }

    @Override
    public void onMicrophoneToggled(){
        if (this.listener != null) {
            this.listener.onMicrophoneToggled();
            registerListenerLater();
        }
    }

    @Override
    public void onCameraToggled(){
        if (this.listener != null) {
            this.listener.onCameraToggled();
            registerListenerLater();
        }
    }

    @Override
    public void onCameraTurnedOff(){
        if(this.listener!=null){
            this.listener.onCameraTurnedOff();
            dismiss();
        }
    }

    @Override
    public void onBeautyEnabled(){
        if(this.listener!=null){
            this.listener.onBeautyEnabled();
        }
    }

    @Override
    public void onBeautyDisabled(){
        if(this.listener!=null){
            this.listener.onBeautyDisabled();
        }
    }

    /**
     * Position 0 selects the first tab; any other position, not only 1, selects the second.
     */
    public final void selectTab(int position) {
        if (position == 0) {
            showFirstTab();
        }
        else {
            showSecondTab();
        }
    }

    /**
     * Each show method styles both tabs, so exactly one tab looks selected after a call.
     */
    public final void showFirstTab() {
        this.styleFirstTabSelected();
        this.styleSecondTabUnselected();
    }

    public final void showSecondTab() {
        this.styleSecondTabSelected();
        this.styleFirstTabUnselected();
    }

    /**
     * Selected style: high-emphasis text appearance, white text and a visible indicator icon. The
     * text color is set after the appearance because the appearance can also change the color.
     */
    public final void styleFirstTabSelected() {
        TextViewCompat.setTextAppearance(this.firstTabText, R.style.HighEmphasisTextStyle);
        firstTabText.setTextColor(getResources().getColor(R.color.primary_white));
        firstTabIcon.setVisibility(View.VISIBLE);
    }

    public final void styleSecondTabSelected() {
        TextViewCompat.setTextAppearance(this.secondTabText, R.style.HighEmphasisTextStyle);
        secondTabText.setTextColor(getResources().getColor(R.color.primary_white));
        secondTabIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Unselected style uses INVISIBLE rather than GONE, so the hidden icon still takes up space
     * and the layout does not shift between tabs.
     */
    public final void styleFirstTabUnselected() {
        TextViewCompat.setTextAppearance(this.firstTabText, R.style.TextAppearance_ValreMex_TextView);
        firstTabText.setTextColor(getResources().getColor(R.color.primary_white_disabled));
        firstTabIcon.setVisibility(View.INVISIBLE);
    }

    public final void styleSecondTabUnselected() {
        TextViewCompat.setTextAppearance(this.secondTabText, R.style.TextAppearance_ValreMex_TextView);
        secondTabText.setTextColor(getResources().getColor(R.color.primary_white_disabled));
        secondTabIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * new Handler() binds to the calling thread's looper, so registerListener runs on that thread
     * after 100 ms. A copy of this is captured for the Runnable.
     */
    public final void registerListenerLater() {
        PreviewSettingsBottomSheetDialog self = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                self.registerListener();
            }
        }, 100);
    }

    public void setListener(LiveStreamControlListener listener) {
        this.listener = listener;
    }

    /**
     * Non-static inner class, so createFragment reads the outer dialog's current flag fields each
     * time it builds a page.
     */
    public class PreviewPagerAdapter extends FragmentStateAdapter {
        public PreviewPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Page 0 gets the camera and mic flags; every other position gets the beauty flag
            // only.
            if (position == 0) {
                CameraMicControlFragment fragment = new CameraMicControlFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("canTurnOffCamera", canTurnOffCamera);
                bundle.putBoolean("isCameraOn", cameraOn);
                bundle.putBoolean("canTurnOffMic",canTurnOffMic);
                bundle.putBoolean("isMicrophoneOn",microphoneOn);
                fragment.setArguments(bundle);
                fragment.setListener(PreviewSettingsBottomSheetDialog.this);
                return fragment;
            }
            else {
                BeautyControlFragment fragment = new BeautyControlFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBeautyEffectsEnabled",beautyEffectsEnabled);
                fragment.setArguments(bundle);
                fragment.setListener(PreviewSettingsBottomSheetDialog.this);
                return fragment;
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages, matching the two tab headers.
            return 2;
        }


    }

    /**
     * As a field initializer, this exists before setupContent registers it and is still the same
     * instance when onDestroyView unregisters it.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            selectTab(position);
        }
    };
}
