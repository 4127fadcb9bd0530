/*
 * Reads an image, a count and a text into a TitledCount. The image goes to the label, and a
 * missing count becomes 0.
 */
package parsers;

import app.user.TitledCount;

import org.json.JSONObject;

import repository.StoryRepository;

public class ImageCountTextParser extends StoryRepository {
    @Override
    public TitledCount parse(JSONObject obj) {
        TitledCount titledCount = new TitledCount();
        titledCount.setLabel(obj.optString("image"));
        titledCount.setCount(obj.optInt("count"));
        titledCount.setTitle(obj.optString("text"));
        return titledCount;
    }
}
