/*
 * Loads one user's profile from baseUrl plus the user id into a UserEntity made by the factory,
 * and sends settings and follow requests for it. A profile reply is parsed into the user and marks
 * the page loaded. If "success" reads "false", the reply is not parsed: progress stops and the
 * first ProfileUpdateListener observer is told instead. Observers are notified by type:
 * SettingsChangeListener ones after settings are saved, and ProfileUpdateListener ones on user
 * updates. Because ProfileUpdateListener extends SettingsChangeListener, those observers hear
 * both.
 */
package app.social;

import android.text.TextUtils;

import api.FollowApi;

import contract.ProfileData;
import contract.ProfileSettings;
import repository.StoryRepository;
import contract.UserEntity;
import network.ApiRequests;
import app.pagination.BaseWarehouse;
import app.pagination.WarehouseObserver;

import java.util.Iterator;

import mobi.valremex.app.CoreApplication;

import org.json.JSONObject;

public class ProfileEditPage extends BaseWarehouse {
    public final UserEntity user;
    public final String baseUrl;
    /**
     * Set only by a successful profile reply; isInitialized2 returns it.
     */
    public boolean dataLoaded;
    public final ApiRequests.ResponseListener2<JSONObject> saveCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean isCache, boolean isRefresh) {
            // optString turns the value into text, so both a string "false" and a boolean false
            // count as failure. An absent "success" takes the parse path.
            if (!json.isNull("success") && json.optString("success").equals("false")) {
                showToast(json.optString("flash"));
                ProfileEditPage.this.onVerificationFailed();
            } else {
                // vipStatus is stored in the sign-in data only when the profile is the signed-in
                // user's own.
                if (user.isOwner()) {
                    CoreApplication.getInstance().getUserAuthenticationData().putString("vipStatus", json.optString("vipStatus"));
                }

                ((ProfileData) user).parse(json);
                dataLoaded = true;
                onLoadFinished();
            }

        }
    };
    /**
     * All three fields point at handlers with the same body: each shows a non-empty "flash" and
     * does nothing else.
     */
    public final ApiRequests.ResponseListener2<JSONObject> flashCallback = this::showFlashResponse;
    public final ApiRequests.ResponseListener2<JSONObject> noticeCallback = this::showFlashError;
    public final ApiRequests.ResponseListener2<JSONObject> errorCallback = this::showFlashNotice;

    public ProfileEditPage(String baseUrl, String userId, String postUserId, StoryRepository factory) {
        this.baseUrl = baseUrl;
        this.user = (UserEntity) factory.create(null);
        // The user counts as owner when the given id equals the signed-in user's id; postUserId is
        // stored as the username.
        this.user.setOwner(userId.equals(CoreApplication.getInstance().getUserAuthenticationData().getUserId()));
        this.user.setUserId(userId);
        this.user.setUsername(postUserId);
    }

    /**
     * Settings are applied locally on every reply, even one carrying an error flash. Loading then
     * ends and settings observers are told.
     */
    private void handleProfileSaved(ProfileSettings settings, JSONObject json, boolean isCache, boolean isRefresh) {
        if (!json.isNull("flash")) {
            showToast(json.optString("flash"));
        }

        this.user.setProfileSettings(settings);
        this.onLoadFinished();
        this.notifySettingsChanged();
    }

    private void showFlashResponse(JSONObject json, boolean isCache, boolean isRefresh) {
        String flash = json.optString("flash");
        if (!TextUtils.isEmpty(flash)) {
            showToast(flash);
        }

    }

    private void showFlashError(JSONObject json, boolean isCache, boolean isRefresh) {
        String flash = json.optString("flash");
        if (!TextUtils.isEmpty(flash)) {
            showToast(flash);
        }

    }

    private void showFlashNotice(JSONObject json, boolean isCache, boolean isRefresh) {
        String flash = json.optString("flash");
        if (!TextUtils.isEmpty(flash)) {
            showToast(flash);
        }

    }

    public void saveProfileSettings(ProfileSettings settings) {
        // The lambda keeps the settings object so handleProfileSaved can apply it once the server
        // replies.
        this.requestSimple(1, "profile/profile_settings", settings.toParams(), (json, isCache, isRefresh) -> handleProfileSaved(settings, (JSONObject) json, isCache, isRefresh));
    }

    public final void notifyUserUpdated() {
        Iterator iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            WarehouseObserver obj = (WarehouseObserver) iterator.next();
            if (obj instanceof ProfileUpdateListener) {
                ((ProfileUpdateListener) obj).onUserUpdated();
            }
        }

    }

    public final void notifySettingsChanged() {
        Iterator iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            WarehouseObserver obj = (WarehouseObserver) iterator.next();
            if (obj instanceof SettingsChangeListener) {
                ((SettingsChangeListener) obj).onSettingsChanged();
            }
        }

    }

    /**
     * Progress is cleared first. The break means only the first ProfileUpdateListener gets
     * onProfileAction.
     */
    public final void onVerificationFailed() {
        this.setInProgress(false);
        Iterator iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            WarehouseObserver o = (WarehouseObserver) iterator.next();
            if (o instanceof ProfileUpdateListener) {
                ((ProfileUpdateListener) o).onProfileAction();
                break;
            }
        }

    }

    /**
     * With shouldReload false, observers hear onUserUpdated right after sending, without waiting
     * for the reply. With it true, they hear it on success. On error they always hear it, so a
     * failed request without reload notifies twice.
     */
    public void refreshProfile(final boolean shouldReload) {
        FollowApi.sendFollow(this, this.user, shouldReload, new FollowApi.FollowCallback() {
            @Override
            public void onSuccess(String message) {
                if (shouldReload) {
                    notifyUserUpdated();
                }
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }

            @Override
            public void onError(String flash) {
                if (!TextUtils.isEmpty(flash)) {
                    showToast(flash);
                }
                notifyUserUpdated();
            }
        });
        if (!shouldReload) {
            this.notifyUserUpdated();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", ");
        // The label is appended as literal text, giving e.g. ", mUser.getUserId()=42".
        sb.append("mUser.getUserId()");
        sb.append('=');
        sb.append(this.user.getUserId());
        return sb.toString();
    }

    @Override
    public void destroy(int id) {
        // Releases this page from the profile provider, keyed by the user id.
        CoreApplication.getInstance().getProfileProvider().release(this, this.user.getUserId());
    }

    public UserEntity getUser() {
        return this.user;
    }

    @Override
    public boolean isInitialized2() {
        return this.dataLoaded;
    }

    @Override
    public void fetchPage(boolean ignoreCache) {
        // ignoreCache is not passed on; the request always uses false.
        this.requestCached(0, this.baseUrl + this.user.getUserId(), null, this.saveCallback, false);
    }
}
