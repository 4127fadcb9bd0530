/*
 * Builds a FeedItem from one JSON object in two independent blocks: title fields only when a
 * "title" key exists, and user fields only when "user_id" is present and not JSON null. Missing
 * values read as empty strings, 0 or false through the opt getters.
 */
package mobi.valremex.parsers;

import lg.FeedItem;

import org.json.JSONObject;

import repository.StoryRepository;

public class FeedItemParser extends StoryRepository<FeedItem> {
    @Override
    public FeedItem parse(JSONObject jSONObject) {
        FeedItem feedItem = new FeedItem();
        // For {"title":"x"} only title, description and photo URL are set, and the user fields
        // keep FeedItem's defaults.
        if(jSONObject.has("title")){
            feedItem.setTitle(jSONObject.optString("title"));
            feedItem.setDescription(jSONObject.optString("description"));
            feedItem.setPhotoUrl(jSONObject.optString("photoUrl"));
        }
        // isNull is true for an absent key as well as for a JSON null value.
        if(!jSONObject.isNull("user_id")){
            feedItem.setUserId(jSONObject.optInt("user_id"));
            feedItem.setPhoto350(jSONObject.optString("photo_350"));
            feedItem.setDisplayName(jSONObject.optString("display_name"));
            feedItem.setUsername(jSONObject.optString("username"));
            feedItem.setSubscribed(jSONObject.optBoolean("is_subscribed"));
            feedItem.setVerified(jSONObject.optBoolean("is_verified"));
            feedItem.setAge(jSONObject.optInt("age"));
            feedItem.setTimestamp(jSONObject.optInt("timestamp"));
            feedItem.setOnlineStatus(jSONObject.optBoolean("online_status"));
            feedItem.setDuration(jSONObject.optString("duration"));
            feedItem.setOnlineIconFilled(jSONObject.optInt("online_icon_filled"));
            feedItem.setOnlineIconColor(jSONObject.optString("online_icon_color"));
            feedItem.setState(jSONObject.optString("state"));
            feedItem.setFanPoints(jSONObject.optInt("fan_points"));
        }
        return feedItem;
    }
}
