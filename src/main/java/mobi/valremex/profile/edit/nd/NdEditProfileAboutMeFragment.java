/*
 * Shows the user's about-me text read-only on a profile editing screen and edits it through
 * NdAboutMeBottomSheetDialog. getWarehouse lazily fetches the current profile store, onCreate
 * takes the profile details from its user, and onCreateView fills the field and the
 * remaining-character counter. Tapping the field opens the sheet, whose save callback writes the
 * new text into the profile, saves it through the store, and refreshes the field and counter. The
 * store is refreshed each time the fragment resumes.
 */
package mobi.valremex.profile.edit.nd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreFragment;

import app.social.ProfileEditPage;

import app.user.FullUser;
import app.user.ProfileDetails;

import app.chat.media.DimensionUtils;
import app.chat.media.StringHelper;

public class NdEditProfileAboutMeFragment extends CoreFragment {

    public final int maxLength = 255;

    public ProfileEditPage profileStore;
    public ProfileDetails profile;

    public EditText aboutMeInput;
    public TextView counterView;

    private void onAboutMeClick(View view) {
        showAboutMeDialog();
    }

    @Override
    public ProfileEditPage getWarehouse() {
        // Fetched on first use and cached in profileStore for all later calls.
        if (profileStore == null) {
            profileStore = CoreApplication.getInstance().getProfileProvider().getCurrentProfile();
        }
        return profileStore;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWarehouse().getUser() != null) {
            // The cast assumes the user is a FullUser; profile stays null when there is no user.
            profile = ((FullUser) getWarehouse().getUser()).getDetails();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.nd_fragment_edit_profile_about_me_settings, container, false);
        if (fragmentView != null) {
            counterView = fragmentView.findViewById(R.id.counter);
            aboutMeInput = fragmentView.findViewById(R.id.input);
            if (getWarehouse().getUser() != null && ((FullUser) getWarehouse().getUser()).getDetails() != null) {
                aboutMeInput.setText(((FullUser) getWarehouse().getUser()).getDetails().getInfo());
            }
            // Not focusable, so a tap opens the sheet instead of editing the field in place.
            aboutMeInput.setFocusable(false);
            aboutMeInput.setOnClickListener(v -> onAboutMeClick(v));
            counterView.setText(getString(R.string.label_characters_left, Math.max(maxLength - aboutMeInput.getText().toString().length(), 0)));
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getWarehouse().refresh();
    }

    private void applyAboutMe(String aboutMe) {
        try {
            // Null and empty both become "", so the profile never receives null.
            if (TextUtils.isEmpty(aboutMe)) {
                aboutMe = "";
            }
            // The stored value passes through DimensionUtils.convert, while the field shows the
            // text as entered.
            profile.setInfo(DimensionUtils.convert(aboutMe));
            getWarehouse().saveProfileSettings(profile);
            aboutMeInput.setText(aboutMe);
            counterView.setText(getString(R.string.label_characters_left, Math.max(maxLength - aboutMeInput.getText().toString().length(), 0)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showAboutMeDialog() {
        try {
            // A null profile or empty info opens the sheet with an empty string.
            String currentAboutMe = profile == null ? "" : profile.getInfo();
            currentAboutMe = StringHelper.isEmpty(currentAboutMe) ? "" : currentAboutMe;
            NdAboutMeBottomSheetDialog dialog = NdAboutMeBottomSheetDialog.newInstance(currentAboutMe);
            dialog.setSaveListener(aboutMe -> applyAboutMe(aboutMe));
            // Added to the child fragment manager with tag about_me; a commit refused with
            // IllegalStateException is recorded instead of crashing the app.
            getChildFragmentManager().beginTransaction()
                    .add(dialog, "about_me")
                    .commit();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static NdEditProfileAboutMeFragment newInstance() {
        return new NdEditProfileAboutMeFragment();
    }
}
