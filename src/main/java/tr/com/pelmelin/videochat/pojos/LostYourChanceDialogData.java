/*
 * Holds the description and button text for a dialog, and moves them between JSON, a Parcel and an
 * empty default.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LostYourChanceDialogData implements Parcelable {

  private static final String KEY_BUTTON_TEXT = "buttonText";
  /**
   * The description is read from the "descriptionText" key, not "description".
   */
  private static final String KEY_DESCRIPTION = "descriptionText";

  public static final Parcelable.Creator<LostYourChanceDialogData> CREATOR = new Parcelable.Creator<LostYourChanceDialogData>() {
    public LostYourChanceDialogData createFromParcel(Parcel in) {
        return new LostYourChanceDialogData(in);
    }

    public LostYourChanceDialogData[] newArray(int size) {
        return new LostYourChanceDialogData[size];
    }
  };

  private String description;
  private String buttonText;

  /**
   * Reads the description first and the button text second, the order writeToParcel writes them.
   */
  public LostYourChanceDialogData(Parcel in) {
    description = in.readString();
    buttonText = in.readString();
  }

  /**
   * Accepts null: a null JSON object gives an instance whose two fields stay null; otherwise the
   * JSON constructor runs.
   */
  public static LostYourChanceDialogData getWhiteListedUserInfoItem(JSONObject jsonObject) {
    return jsonObject == null
            ? new LostYourChanceDialogData()
            : new LostYourChanceDialogData(
            jsonObject
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(description);
    dest.writeString(buttonText);
  }

  public LostYourChanceDialogData(JSONObject jsonObject) {
    // Missing keys fall back to empty strings, so JSON input never leaves these fields null,
    // unlike the no-argument constructor.
    description = jsonObject.optString(KEY_DESCRIPTION, "");
    buttonText = jsonObject.optString(KEY_BUTTON_TEXT, "");
  }

  public LostYourChanceDialogData() {
  }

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

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
