/*
 * Holds the texts, image address and timer for a behaviour warning dialog. An instance is built
 * either from a JSON object or from a Parcel, so it can be passed between Android components. Both
 * constructors fill the same seven fields, and writeToParcel writes them in exactly the order the
 * Parcel constructor reads them.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BehaviorWarningDialogData implements Parcelable {

  /**
   * JSON key names used by the JSONObject constructor; they are matched case-sensitively.
   */
  private static final String KEY_BUTTON_TEXT = "buttonText";
  private static final String KEY_DESCRIPTION = "description";
  private static final String KEY_FEEDBACK_TEXT = "feedbackText";
  private static final String KEY_IMAGE_URL = "imageUrl";
  private static final String KEY_TIMER_TITLE = "timerTitle";
  private static final String KEY_TIMER_VALUE = "timerValue";
  private static final String KEY_TITLE = "title";

  /**
   * Lets Android rebuild single instances and arrays of them when a Parcel is read back.
   */
  public static final Parcelable.Creator<BehaviorWarningDialogData> CREATOR = new Parcelable.Creator<BehaviorWarningDialogData>() {
    public BehaviorWarningDialogData createFromParcel(Parcel in) {
        return new BehaviorWarningDialogData(in);
    }

    public BehaviorWarningDialogData[] newArray(int size) {
        return new BehaviorWarningDialogData[size];
    }
  };

  private String imageUrl;
  private String title;
  private String description;
  private String buttonText;
  private String feedbackText;
  private String timerTitle;
  private long timerValue = 0;

  /**
   * Reads in the order writeToParcel wrote: six strings, then the long. Changing one side without
   * the other shifts every later field.
   */
  public BehaviorWarningDialogData(Parcel in) {
    imageUrl = in.readString();
    title = in.readString();
    description = in.readString();
    buttonText = in.readString();
    feedbackText = in.readString();
    timerTitle = in.readString();
    timerValue = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(imageUrl);
    dest.writeString(title);
    dest.writeString(description);
    dest.writeString(buttonText);
    dest.writeString(feedbackText);
    dest.writeString(timerTitle);
    dest.writeLong(timerValue);
  }

  /**
   * Keys missing from the JSON become empty strings and a timer of 0 rather than null. For
   * example, an object holding only "title" yields that title with every other text empty and a
   * timer of 0.
   */
  public BehaviorWarningDialogData(JSONObject jsonObject) {
    imageUrl = jsonObject.optString(KEY_IMAGE_URL);
    title = jsonObject.optString(KEY_TITLE);
    description = jsonObject.optString(KEY_DESCRIPTION);
    buttonText = jsonObject.optString(KEY_BUTTON_TEXT);
    feedbackText = jsonObject.optString(KEY_FEEDBACK_TEXT);
    timerTitle = jsonObject.optString(KEY_TIMER_TITLE);
    timerValue = jsonObject.optLong(KEY_TIMER_VALUE);
  }

  /**
   * Returns 0 because no file descriptors are written.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  public String getButtonText() {
    return buttonText;
  }

  public String getDescription() {
    return description;
  }

  public String getFeedbackText() {
    return feedbackText;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getTimerTitle() {
    return timerTitle;
  }

  public long getTimerValue() {
    return timerValue;
  }

  public String getTitle() {
    return title;
  }

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFeedbackText(String feedbackText) {
    this.feedbackText = feedbackText;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setTimerTitle(String timerTitle) {
    this.timerTitle = timerTitle;
  }

  public void setTimerValue(long timerValue) {
    this.timerValue = timerValue;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
