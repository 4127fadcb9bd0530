/*
 * Pages a user's photos, or, when a photo id is given, loads just that photo as the list's sole
 * item. Paged loads append through loadCallback and refreshes replace page 0 through
 * refreshCallback; single-photo loads go to likeCallback. All three update the total photo count.
 * A reply that denies privacy stores its flash text and sets the next page to -1, so paging stops
 * and isInitialized2 reports true. block and unblock send delete and make-profile requests for one
 * photo and update the list when the reply comes.
 */
package app.social;

import android.text.TextUtils;

import contract.PhotoItem;
import repository.StoryRepository;
import network.ApiRequests;

import mobi.valremex.app.CoreApplication;

import org.json.JSONObject;

public class PhotoListPage extends BasePhotoPage {
    public final String userId;
    public final String order;
    public final boolean singlePhoto;
    public final StoryRepository user;
    /**
     * Non-null only after a reply denying privacy; isInitialized2 then counts the page as loaded
     * even with no photos.
     */
    public String flashMessage;
    public int count;
    public JSONObject hiddenDialogJson;
    public FlashListener flashListener;
    public String url;
    public ApiRequests.ResponseListener2<JSONObject> loadCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean isCache, boolean isRefresh) {
            // An absent "privacy" counts as allowed; only an explicit false stops paging.
            if (json.isNull("privacy") || json.optBoolean("privacy")) {
                appendPageWithAdRows(photos, json, "photo_array", user, adapter, adBoard, isCache, isRefresh);
            } else {
                flashMessage = json.optString("flash");
                setNextPage2(-1);
            }

            hiddenDialogJson = json.optJSONObject("hiddenDialogJSON");
            count = json.optInt("total_photo_count");
            notifyWarehouseLoaded();
        }
    };
    public final ApiRequests.ResponseListener2<JSONObject> refreshCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean isCache, boolean isRefresh) {
            // The same privacy test as loadCallback with its branches swapped: only an explicit
            // false blocks.
            if (!json.isNull("privacy") && !json.optBoolean("privacy")) {
                flashMessage = json.optString("flash");
                setNextPage2(-1);
            } else {
                updateFromResponse(photos, json, "photo_array", user, adapter, adBoard, isCache, isRefresh);
            }

            hiddenDialogJson = json.optJSONObject("hiddenDialogJSON");
            count = json.optInt("total_photo_count");
            // Sent on every refresh; optString gives an empty string when
            // "add_more_photos_button_text" is absent.
            if (flashListener != null) {
                flashListener.showFlash(json.optString("add_more_photos_button_text"));
            }

            onLoadFinished();
        }
    };
    public final ApiRequests.ResponseListener2<JSONObject> likeCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean isCache, boolean isRefresh) {
            PhotoItem photoItem = (PhotoItem) user.create(json.optJSONObject("photo_array"));
            photoItem.setLikeCount(json.optInt("like_count"));
            photoItem.setCommentCount(json.optInt("comment_count"));
            photoItem.setLiked(json.optInt("liked") == 1);
            count = json.optInt("total_photo_count");
            // Clearing first keeps exactly one item, so reloading the single photo never
            // duplicates it.
            photos.clear();
            photos.add(photoItem);
            notifyDataChanged();
            onLoadFinished();
        }
    };

    public PhotoListPage(String userId, String photoId, StoryRepository user) {
        this.user = user;
        this.userId = userId;
        this.order = photoId;
        this.url = "photo/page/" + userId + '/';
        // For user "42" with no photo id the base is "photo/page/42/-1/", and page 3 becomes
        // "photo/page/42/-1/3". With photo id "7" the URL is "photo/page/42/7", used as is.
        if (TextUtils.isEmpty(photoId)) {
            this.url = this.url + "-1/";
            this.singlePhoto = false;
        } else {
            this.url = this.url + photoId;
            this.singlePhoto = true;
        }

    }

    @Override
    public void loadInitial() {
        // Single-photo mode skips paging and fetches the fixed photo URL straight into
        // likeCallback.
        if (this.singlePhoto) {
            this.requestSimple(0, this.url, null, this.likeCallback);
        } else {
            super.loadInitial();
        }

    }

    @Override
    public String toString() {
        return super.toString() + ", mUrl=" + this.url + ", mOrder=" + this.order + ", mUserId=" + this.userId + ", mSinglePhoto=" + this.singlePhoto + ",mPhotos.size()" + this.photos.size();
    }

    @Override
    public void destroy(int id) {
        // Releases this page from the profile registry, keyed by the user id and the photo id
        // stored in order.
        CoreApplication.getInstance().getProfileRegistry().release(this, this.userId, this.order);
    }

    @Override
    public void loadNextPage() {
        this.requestSimple(0, this.url + this.getNextPage(), null, this.loadCallback);
    }

    @Override
    public boolean isInitialized2() {
        // Either a privacy flash or at least one photo counts as loaded.
        return this.flashMessage != null || !this.photos.isEmpty();
    }

    public void setFlashListener(FlashListener flashListener) {
        this.flashListener = flashListener;
    }

    public void clearFlashListener() {
        this.flashListener = null;
    }

    @Override
    public void fetchPage(boolean ignoreCache) {
        if (this.singlePhoto) {
            this.requestCached(0, this.url, null, this.likeCallback, ignoreCache);
        } else {
            this.requestCached(0, this.url + "0", null, this.refreshCallback, ignoreCache);
        }
    }

    /**
     * Deletes the photo on the server; once that succeeds it leaves the list.
     */
    public void block(Object photo) {
        ApiRequests.ResponseListener2<JSONObject> listener = (json, isCache, isRefresh) -> {
            // The position is looked up when the reply arrives, so it still holds if other items
            // moved meanwhile. A photo no longer in the list leaves the list untouched.
            int position = photos.indexOf(photo);
            if (json.optBoolean("success") && position >= 0) {
                photos.remove(position);
                notifyItemRemoved(position);
            }
        };
        // photo must be a PhotoItem, or the cast throws before any request is sent.
        requestSimple(1, "photo/delete/" + ((PhotoItem) photo).getId(), null, listener);
    }

    /**
     * Makes the photo the profile photo.
     */
    public void unblock(Object photo) {
        // The list is redrawn on any reply, whether or not the server reports success.
        ApiRequests.ResponseListener2<JSONObject> listener = (json, isCache, isRefresh) -> notifyDataChanged();
        requestSimple(1, "photo/make_profile/" + ((PhotoItem) photo).getId(), null, listener);
    }

    public interface FlashListener {
        void showFlash(String text);
    }
}
