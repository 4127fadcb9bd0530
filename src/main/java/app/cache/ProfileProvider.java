/*
 * Hands out ProfileEditPage objects: one for the signed-in user, kept in currentProfile, and one
 * per other user id, kept in profileCache. A request lands in one slot or the other depending on
 * whether the requested id matches the user id in CoreApplication's authentication data.
 * useApiPrefix picks the path prefix passed to every page. clear and release drop cached pages so
 * that later requests rebuild them.
 */
package app.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import repository.StoryRepository;
import app.pagination.BaseWarehouse;
import app.social.ProfileEditPage;

import mobi.valremex.app.CoreApplication;

public class ProfileProvider {

    public final Map profileCache;
    public ProfileEditPage currentProfile;
    public final boolean useApiPrefix;
    public final StoryRepository streamManager;

    public ProfileProvider(boolean isFixedApi, StoryRepository streamManager) {
        this.profileCache = new HashMap();
        this.useApiPrefix = isFixedApi;
        this.streamManager = streamManager;
    }

    public void clear() {
        this.profileCache.clear();
        this.currentProfile = null;
    }

    /**
     * The page held in currentProfile is never cancelled or removed here; any other page is
     * cancelled and dropped from profileCache under the given key.
     */
    public void release(ProfileEditPage BBKLWindowsMobileParser2, String str) {
        if (BBKLWindowsMobileParser2 != this.currentProfile) {
            BBKLWindowsMobileParser2.cancelAll();
            this.profileCache.remove(str);
        }
    }

    /**
     * With an empty session id, a page with empty ids is returned without being stored, so each
     * call rebuilds it until a session exists. Once a page is built with real ids it is cached and
     * flagged as owner.
     */
    public ProfileEditPage getCurrentProfile() {
        if (this.currentProfile == null) {
            String string2 = CoreApplication.getInstance().getUserAuthenticationData().getSessionId();
            String string = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
            if (TextUtils.isEmpty(string2)) {
                return new ProfileEditPage(this.useApiPrefix ? "profile/api_profile/" : "", "", "", this.streamManager);
            }
            this.currentProfile = new ProfileEditPage(this.useApiPrefix ? "profile/api_profile/" : "", string, string2, this.streamManager);
            this.currentProfile.getUser().setOwner(true);
        }
        return this.currentProfile;
    }


    /**
     * An id equal to the signed-in user's id reuses or creates currentProfile with the owner flag
     * set. Any other id reuses or creates a profileCache entry with the owner flag cleared.
     */
    public ProfileEditPage getProfile(String str, String str2) {
        ProfileEditPage profileEditPage2;
        if (!str.equals(CoreApplication.getInstance().getUserAuthenticationData().getUserId())) {
            ProfileEditPage entry = (ProfileEditPage) this.profileCache.get(str);
            if (entry != null) {
                return entry;
            }
            profileEditPage2 = new ProfileEditPage(this.useApiPrefix ? "profile/api_profile/" : "", str, str2, this.streamManager);
            profileEditPage2.getUser().setOwner(false);
            this.profileCache.put(str, profileEditPage2);
            return profileEditPage2;
        }
        if (this.currentProfile == null) {
            this.currentProfile = new ProfileEditPage(this.useApiPrefix ? "profile/api_profile/" : "", str, str2, this.streamManager);
            this.currentProfile.getUser().setOwner(true);
        }
        return this.currentProfile;
    }

    /**
     * Does nothing until a current profile has been built by getCurrentProfile or getProfile.
     */
    public void refresh() {
        BaseWarehouse profile = this.currentProfile;
        if (profile != null) {
            profile.reload();
        }
    }
}
