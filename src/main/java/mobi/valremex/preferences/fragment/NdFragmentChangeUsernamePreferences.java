/*
 * Screen for changing the account username. When the view is built, it binds its widgets, wires
 * the input, and requests "profile/change_username". `loadCallback` then either shows a flash
 * message with the current username or shows the returned text in the message container. Typing
 * enables or disables the save button. Save posts the new name with save=1. A flash reply marks
 * the input as an error, and a success of "1" stores the name and relaunches the app.
 * `getWarehouse` fills `user` with the current profile the first time it is called and returns it
 * afterwards.
 */
package mobi.valremex.preferences.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.customviews.NdInputArea;

import org.json.JSONObject;

import app.user.FullUser;
import app.social.ProfileEditPage;

import network.ApiClient2;
import network.ApiRequests;

public class NdFragmentChangeUsernamePreferences extends CoreFragment {
    public TextView errorText;
    public TextView usernameText;
    public TextView flashText;
    public RelativeLayout headerLayout;
    public ConstraintLayout messageContainer;
    public ImageView iconView;
    public NdInputArea usernameInput;
    public TextView saveButton;
    public ProfileEditPage user;

    /**
     * Any focus change on the input, gained or lost, gives it the focused background and info icon
     * and hides the save error shown in `flashText`.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            usernameInput.setBackground(getResources().getDrawable(R.drawable.nd_input_area_focused));
            usernameInput.setDrawableEnd(getResources().getDrawable(R.drawable.ic_profile_edit_info));
            flashText.setVisibility(View.GONE);
        }
    };

    /**
     * Handles the initial load. A real flash hides the container and shows the flash with the
     * current username. Otherwise the returned text is shown and the container is made visible.
     */
    public ApiRequests.ResponseListener2<JSONObject> loadCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cached, boolean addedToCache) {
            String errorFlash = response.optString("flash");
            // The literal string "null" is treated the same as an empty flash, so it never hides
            // the container.
            if (!TextUtils.isEmpty(errorFlash) && !errorFlash.equals("null")) {
                hideContainerFrom(NdFragmentChangeUsernamePreferences.this);
                errorText.setText(errorFlash);
                usernameText.setVisibility(View.VISIBLE);
                // Shows the username the user has now beneath the flash so it can be compared with
                // the message.
                usernameText.setText(((FullUser) getWarehouse().getUser()).getUsername());
            } else {
                String text = response.optString("text");
                if (text != null) {
                    errorText.setText(text);
                }
                showContainerFrom(NdFragmentChangeUsernamePreferences.this);
            }
        }
    };



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nd_fragment_change_username_preferences, container, false);
        errorText = (TextView) view.findViewById(R.id.nd_change_username_error_text);
        usernameText = (TextView) view.findViewById(R.id.nd_change_username_error_username);
        flashText = (TextView) view.findViewById(R.id.nd_change_username_error_flash);
        iconView =  (ImageView) view.findViewById(R.id.nd_iv_change_username_preferences_info);
        headerLayout = (RelativeLayout) view.findViewById(R.id.nd_fl_change_username_bar_header);
        messageContainer = view.findViewById(R.id.nd_cl_change_username_content_loading_container);
        usernameInput = (NdInputArea) view.findViewById(R.id.nd_ia_change_username_preferences_input);
        saveButton = (TextView)  view.findViewById(R.id.nd_ab_my_profile_save);

        // The reply is handled by `loadCallback`, which fills `errorText` and sets the container's
        // visibility.
        fetch(0, "profile/change_username", null, loadCallback);
        // Both extra texts start hidden; `usernameText` appears only on a flash reply and
        // `flashText` only after a failed save.
        flashText.setVisibility(View.GONE);
        usernameText.setVisibility(View.GONE);
        usernameInput.setOnFocusChangeListener(focusListener);
        usernameInput.setHint(user.getUser().getUsername());
        // Tapping the end icon empties the field and removes the icon.
        usernameInput.setDrawableEndListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameInput.setInputText("");
                usernameInput.setDrawableEnd(null);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = usernameInput.getInputText();
                // An empty field sends nothing, although the button is also disabled whenever the
                // field is empty.
                if (!text.equals("")) {
                    // The capacity of 2 matches the two entries put below: the name and the save
                    // flag.
                    final Map<String, String> params = new HashMap<>(2);
                    params.put("username", text);
                    params.put("save", "1");

                    ApiClient2.getInstance().requestAsync(1, "profile/change_username", params,
                            new ApiRequests.ResponseListener2<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response, boolean cached, boolean addedToCache) {
                                    String flashText = response.optString("flash");
                                    String success = response.optString("success");
                                    // The flash and success checks are independent, so a reply
                                    // carrying both shows the error and still relaunches.
                                    if (!TextUtils.isEmpty(flashText)) {
                                        NdFragmentChangeUsernamePreferences.this.flashText.setVisibility(View.VISIBLE);
                                        NdFragmentChangeUsernamePreferences.this.flashText.setText(flashText);
                                        // Uses `getNonNullContext()` here, unlike the focus
                                        // listener, because the reply arrives after the click.
                                        usernameInput.setBackground(getNonNullContext().getResources().getDrawable(R.drawable.nd_input_area_error));

                                    }
                                    // `optString` gives an empty string for a missing key, so only
                                    // the exact value "1" counts as success.
                                    if (success.equals("1")) {
                                        // The new name is written into the stored authentication
                                        // data before the relaunch, so the restarted app starts
                                        // with it.
                                        CoreApplication.getInstance().getUserAuthenticationData().setUsername(text);
                                        CoreApplication.getInstance().clearAndRelaunch();


                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The fragment may have left its activity by the time the
                                    // error arrives, so the generic upload error is set only while
                                    // attached.
                                    if (NdFragmentChangeUsernamePreferences.this.getActivity() != null) {
                                        errorText.setText(
                                                getActivity().getResources().getString(R.string.file_upload_social_error));
                                    }
                                }
                            }
                    );
                }
            }
        });

        usernameInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Non-empty input shows the info icon and enables save; empty input removes the icon
            // and disables save. For example, typing "a" enables save and deleting it disables
            // save again.
            @Override
            public void afterTextChanged(Editable editable) {
                String inputText = usernameInput.getInputText();
                // Stops before touching the icon or button if the input has no text object.
                if (inputText == null) return;
                if (inputText.length() > 0) {
                    usernameInput.setDrawableEnd(getResources().getDrawable(R.drawable.ic_profile_edit_info));
                    enableSaveButton();
                } else {
                    usernameInput.setDrawableEnd(null);
                    disableSaveButton();
                }
            }
        });
        // Save starts disabled and stays so until the watcher sees text.
        disableSaveButton();
        return view;
    }

    /**
     * Looks up the current profile only on the first call; later calls return the cached `user`.
     */
    @Override
    public ProfileEditPage getWarehouse() {
        if (user == null)
            user = CoreApplication.getInstance().getProfileProvider().getCurrentProfile();
        return user;
    }

    /**
     * These static helpers forward to the instance methods so callers holding the fragment, such
     * as `loadCallback`, can reach them.
     */
    public static void disableSaveButtonFrom(NdFragmentChangeUsernamePreferences fragment) {
        fragment.disableSaveButton();
    }

    public static void enableSaveButtonFrom(NdFragmentChangeUsernamePreferences fragment) {
        fragment.enableSaveButton();
    }

    public static void hideContainerFrom(NdFragmentChangeUsernamePreferences fragment) {
        fragment.hideContainer();
    }

    public static void showContainerFrom(NdFragmentChangeUsernamePreferences fragment) {
        fragment.showContainer();
    }

    public final void hideContainer() {
        messageContainer.setVisibility(View.GONE);
    }

    public final void showContainer() {
        messageContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Disabling also swaps to the gray background so the state is visible; `enableSaveButton`
     * restores the blue one.
     */
    public final void disableSaveButton() {
        saveButton.setEnabled(false);
        saveButton.setBackgroundResource(R.drawable.nd_profile_button_gray);
    }

    public final void enableSaveButton() {
        saveButton.setEnabled(true);
        saveButton.setBackgroundResource(R.drawable.nd_profile_button_blue);
    }
}
