/*
 * Copies the fields of a gift JSON object into a new GiftItem, one setter per key. A missing
 * string key becomes an empty string.
 */
package parsers;

import lg.Valuation;

import mobi.valremex.pojos.GiftItem;

import org.json.JSONObject;

import repository.StoryRepository;

public class GiftItemParser extends StoryRepository {
    @Override
    public GiftItem parse(JSONObject from) {
        GiftItem item = new GiftItem();
        item.setId(from.optString("id"));
        item.setTitle(from.optString("title"));
        item.setLongTitle(from.optString("longTitle"));
        item.setImageUrl(from.optString("image"));
        item.setFadedImage(from.optString("fadedImage"));
        item.setJpgImage(from.optString("jpgImage"));
        item.setFadedJpgImage(from.optString("fadedJpgImage"));
        item.setNewAcceptImage(from.optString("newAcceptImage"));
        item.setPoints(from.optString("points"));
        item.setPrice(from.optString("price"));
        item.setType(from.optString("type"));
        item.setTier(from.optString("tier"));
        // The value must match a Valuation constant name exactly. Otherwise valueOf throws,
        // including for an empty value.
        if (from.has("valuation")) {
            try {
                item.setValuation(Valuation.valueOf(from.optString("valuation")));
            } catch (IllegalArgumentException e) {
                // An unrecognised valuation keeps the item's own default.
            }
        }
        // The sound URL is kept in the description field, and only when the key exists.
        if (from.has("soundUrl")) {
            item.setDescription(from.optString("soundUrl"));
        }
        return item;
    }
}
