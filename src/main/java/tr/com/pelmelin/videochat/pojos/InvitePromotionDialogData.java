/*
 * Carries the content for an invite promotion dialog: a header image, a title, a description,
 * button and share texts, a footer, and two items that each have a text and an image address.
 * Instances are created from a JSON object or rebuilt from a Parcel. Both constructors fill all
 * ten string fields, and writeToParcel writes them in the same order the Parcel constructor reads
 * them, which keeps the two in step.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InvitePromotionDialogData implements Parcelable {

  /**
   * JSON key names for the JSONObject constructor, matched case-sensitively. The field order in
   * the Parcel methods does not follow this list.
   */
  private static final String KEY_BUTTON_TEXT = "buttonText";
  private static final String KEY_DESCRIPTION = "description";
  private static final String KEY_IMAGE_URL = "imageUrl";
  private static final String KEY_FIRST_ITEM_IMAGE_URL = "firstItemImageUrl";
  private static final String KEY_SECOND_ITEM_IMAGE_URL = "secondItemImageUrl";
  private static final String KEY_FIRST_ITEM_TEXT = "firstItemText";
  private static final String KEY_SECOND_ITEM_TEXT = "secondItemText";
  private static final String KEY_FOOTER_TEXT = "footerText";
  private static final String KEY_SHARE_TEXT = "shareText";
  private static final String KEY_TITLE = "title";

  /**
   * Used by Android to recreate single instances and arrays when the Parcel is unpacked.
   */
  public static final Parcelable.Creator<InvitePromotionDialogData> CREATOR = new Parcelable.Creator<InvitePromotionDialogData>() {
    public InvitePromotionDialogData createFromParcel(Parcel in) {
        return new InvitePromotionDialogData(in);
    }

    public InvitePromotionDialogData[] newArray(int size) {
        return new InvitePromotionDialogData[size];
    }
  };

  /**
   * All ten fields are strings, so the Parcel layout is ten strings in the fixed order used by the
   * two Parcel methods.
   */
  private String imageUrl;
  private String title;
  private String description;
  private String buttonText;
  private String shareText;
  private String footerText;
  private String firstItemText;
  private String secondItemText;
  private String firstItemImageUrl;
  private String secondItemImageUrl;

  /**
   * The order must mirror writeToParcel. Reading shareText before buttonText, for example, would
   * swap those two texts on every round trip.
   */
  public InvitePromotionDialogData(Parcel in) {
    imageUrl = in.readString();
    title = in.readString();
    description = in.readString();
    buttonText = in.readString();
    shareText = in.readString();
    footerText = in.readString();
    firstItemText = in.readString();
    secondItemText = in.readString();
    firstItemImageUrl = in.readString();
    secondItemImageUrl = in.readString();
  }

  /**
   * The flags are ignored, so the output is the same whatever flags Android passes.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(imageUrl);
    dest.writeString(title);
    dest.writeString(description);
    dest.writeString(buttonText);
    dest.writeString(shareText);
    dest.writeString(footerText);
    dest.writeString(firstItemText);
    dest.writeString(secondItemText);
    dest.writeString(firstItemImageUrl);
    dest.writeString(secondItemImageUrl);
  }

  /**
   * A missing key gives an empty string instead of null. A payload without "footerText", for
   * example, leaves footerText empty while the other fields are still read.
   */
  public InvitePromotionDialogData(JSONObject jsonObject) {
    imageUrl = jsonObject.optString(KEY_IMAGE_URL);
    title = jsonObject.optString(KEY_TITLE);
    description = jsonObject.optString(KEY_DESCRIPTION);
    buttonText = jsonObject.optString(KEY_BUTTON_TEXT);
    shareText = jsonObject.optString(KEY_SHARE_TEXT);
    footerText = jsonObject.optString(KEY_FOOTER_TEXT);
    firstItemText = jsonObject.optString(KEY_FIRST_ITEM_TEXT);
    secondItemText = jsonObject.optString(KEY_SECOND_ITEM_TEXT);
    firstItemImageUrl = jsonObject.optString(KEY_FIRST_ITEM_IMAGE_URL);
    secondItemImageUrl = jsonObject.optString(KEY_SECOND_ITEM_IMAGE_URL);
  }

  /**
   * Returns 0 because nothing written needs special handling, such as a file descriptor.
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

  public String getFirstItemImageUrl() {
    return firstItemImageUrl;
  }

  public String getFirstItemText() {
    return firstItemText;
  }

  public String getFooterText() {
    return footerText;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getSecondItemImageUrl() {
    return secondItemImageUrl;
  }

  public String getSecondItemText() {
    return secondItemText;
  }

  public String getShareText() {
    return shareText;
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

  public void setFirstItemImageUrl(String firstItemImageUrl) {
    this.firstItemImageUrl = firstItemImageUrl;
  }

  public void setFirstItemText(String firstItemText) {
    this.firstItemText = firstItemText;
  }

  public void setFooterText(String footerText) {
    this.footerText = footerText;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setSecondItemImageUrl(String secondItemImageUrl) {
    this.secondItemImageUrl = secondItemImageUrl;
  }

  public void setSecondItemText(String secondItemText) {
    this.secondItemText = secondItemText;
  }

  public void setShareText(String shareText) {
    this.shareText = shareText;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
