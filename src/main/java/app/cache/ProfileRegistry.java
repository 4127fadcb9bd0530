/*
 * Caches PhotoListPage objects under a key made of both ids, in one of two maps. Entries whose
 * second id is empty go to byUserCache, the rest to bySessionCache. release cancels pages and
 * drops entries, but keeps the signed-in user's byUserCache entry.
 */
package app.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import repository.StoryRepository;
import app.social.PhotoListPage;

import mobi.valremex.app.CoreApplication;

public class ProfileRegistry {

    public final Map byUserCache;
    public final Map bySessionCache;

    public final StoryRepository streamManager;

    public ProfileRegistry(StoryRepository streamManager) {
        this.streamManager = streamManager;
        this.byUserCache = new HashMap();
        this.bySessionCache = new HashMap();
    }

    public void clear() {
        this.bySessionCache.clear();
        this.byUserCache.clear();
    }


    /**
     * The two checks run independently of each other, so one call may act on both maps.
     */
    public void release(PhotoListPage photoListPage, String str, String str2) {
        if (this.bySessionCache.containsValue(photoListPage)) {
            photoListPage.cancelAll();
            this.bySessionCache.remove(buildKey(str, str2));
        }

        if (!CoreApplication.getInstance().getUserAuthenticationData().getUserId().equals(str)) {
            photoListPage.cancelAll();
            this.byUserCache.remove(buildKey(str, str2));
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both choose byUserCache. The key still
     * differs, though: "42 " for "" and "42 null" for null.
     */
    public PhotoListPage getEntry(String str, String str2) {
        Map map;
        if (TextUtils.isEmpty(str2)) {
            map = this.byUserCache;
        } else {
            map = this.bySessionCache;
        }
        PhotoListPage photoListPage = (PhotoListPage) map.get(buildKey(str, str2));
        if (photoListPage != null) {
            return photoListPage;
        }
        PhotoListPage photoListPage2 = new PhotoListPage(str, str2, this.streamManager);
        map.put(buildKey(str, str2), photoListPage2);
        return photoListPage2;
    }

    public final String buildKey(String str, String str2) {
        return str + " " + str2;
    }

}
