/*
 * Builds the settings of a slider rating dialog from a JSON object and carries them across Android
 * Parcels. The JSON constructor reads the texts, the slider bounds and a list of rate items. The
 * Parcel constructor and writeToParcel must keep the same field order: four strings, three ints,
 * then the list.
 */
package mobi.valremex.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateValremexSeekbarDialogViewModel implements Parcelable {

    public int minValue;
    public int maxValue;
    public int initialValue;
    public String questionText;
    public String sliderInfoText;
    public String rateButtonText;
    public String imageUrl;
    /**
     * Stays null when the JSON has no rate_config array, so callers of getRateItems must allow for
     * null as well as an empty list.
     */
    public ArrayList<RateValremexRateItem> rateItems;


    /**
     * Missing keys do not throw: optString falls back to an empty string and optInt to 0, so with
     * no slider keys minValue, maxValue and initialValue are all 0.
     */
    public RateValremexSeekbarDialogViewModel(JSONObject object) {
        questionText = object.optString("question_text");
        sliderInfoText = object.optString("slide_to_rate_info_text");
        rateButtonText = object.optString("rate_button_text");
        imageUrl = object.optString("image_url");
        minValue = object.optInt("slider_min_value");
        maxValue = object.optInt("slider_max_value");
        initialValue = object.optInt("slider_initial_value");

        // Each config entry shares one text across several numeric values, and the loop below
        // flattens them into one item per value. For example, {"text":"Good","rate_values":[4,5]}
        // yields the items (4,"Good") and (5,"Good").
        JSONArray rateConfig = object.optJSONArray("rate_config");

        if (rateConfig != null) {
            rateItems = new ArrayList();
            for (int i = 0; i< rateConfig.length(); i++) {
                JSONObject rateConfigItem = rateConfig.optJSONObject(i);
                // Entries that are not JSON objects are skipped, and entries without a rate_values
                // array add no items.
                if (rateConfigItem != null) {
                    String text = rateConfigItem.optString("text");
                    JSONArray rateValues = rateConfigItem.optJSONArray("rate_values");

                    if (rateValues != null) {
                        for (int j=0; j<rateValues.length(); j++) {
                            // A value that is not a number becomes 0 here rather than being
                            // skipped.
                            int rateValue = rateValues.optInt(j);
                            rateItems.add(new RateValremexRateItem(rateValue, text));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(questionText);
        out.writeString(sliderInfoText);
        out.writeString(rateButtonText);
        out.writeString(imageUrl);
        out.writeInt(minValue);
        out.writeInt(maxValue);
        out.writeInt(initialValue);
        // Written last, so the Parcel constructor must read it last, after the three ints.
        out.writeList(rateItems);
    }

    public RateValremexSeekbarDialogViewModel(Parcel in) {
        this.questionText = in.readString();
        this.sliderInfoText = in.readString();
        this.rateButtonText = in.readString();
        this.imageUrl = in.readString();
        this.minValue = in.readInt();
        this.maxValue = in.readInt();
        this.initialValue = in.readInt();
        // The loader of RateValremexRateItem is what lets readArrayList rebuild the list elements.
        // A null list written by writeList reads back as null.
        rateItems = in.readArrayList(RateValremexRateItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<RateValremexSeekbarDialogViewModel> CREATOR  = new Parcelable.Creator<RateValremexSeekbarDialogViewModel>() {
        public RateValremexSeekbarDialogViewModel createFromParcel(Parcel in) {
            return new RateValremexSeekbarDialogViewModel(in);
        }

        public RateValremexSeekbarDialogViewModel[] newArray(int size) {
            return new RateValremexSeekbarDialogViewModel[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getRateButtonText() {
        return rateButtonText;
    }

    public ArrayList<RateValremexRateItem> getRateItems() {
        return rateItems;
    }

    public String getSliderInfoText() {
        return sliderInfoText;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }
}
