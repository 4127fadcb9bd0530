/*
 * Reads a title, image, count and price into MediaMeta. The title goes to the URL field, the image
 * to the title, the count to the order and the price to the caption.
 */
package parsers;

import app.user.MediaMeta;

import org.json.JSONObject;

import repository.StoryRepository;

public class TitlePriceParser extends StoryRepository {
    @Override
    public MediaMeta parse(JSONObject from) {
        MediaMeta mediaMeta = new MediaMeta();
        mediaMeta.setUrl(from.optString("title"));
        mediaMeta.setTitle(from.optString("image"));
        mediaMeta.setOrder(from.optInt("count"));
        mediaMeta.setCaption(from.optString("price"));
        return mediaMeta;
    }
}
