/*
 * Holds the texts of a photo verification screen together with the taken photo's URL and local
 * path, and moves all eight strings through Android Parcels. The JSON constructor fills only the
 * six text fields. photoUrl and photoPath start empty and are filled later through their setters.
 * writeToParcel and the Parcel constructor both keep the same order, the two photo fields first.
 */
package mobi.valremex.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WhitelistedVerificationPostPhotoViewModel implements Parcelable {

    public String header;
    public String title;
    public String subtitle;
    /**
     * Initialised to an empty string so the getter returns "" rather than null until setPhotoUrl
     * is called; photoPath below works the same way.
     */
    public String photoUrl = "";
    public String photoPath = "";
    public String retakeButtonTitle;
    public String verifyButtonTitle;
    public String footer;

    /**
     * Reads only the six text keys, each falling back to "" when missing. The photo fields keep
     * their empty defaults.
     */
    public WhitelistedVerificationPostPhotoViewModel(JSONObject object) {
        header = object.optString("header");
        title = object.optString("title");
        subtitle = object.optString("subtitle");
        retakeButtonTitle = object.optString("retakeButtonTitle");
        verifyButtonTitle = object.optString("verifyButtonTitle");
        footer = object.optString("footer");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Photo fields go first, then the six texts. The Parcel constructor reads them in exactly
        // this order, so any change here must be made there too.
        out.writeString(photoUrl);
        out.writeString(photoPath);
        out.writeString(header);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(retakeButtonTitle);
        out.writeString(verifyButtonTitle);
        out.writeString(footer);
    }

    public WhitelistedVerificationPostPhotoViewModel(Parcel in) {
        this.photoUrl = in.readString();
        this.photoPath = in.readString();
        this.header = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.retakeButtonTitle = in.readString();
        this.verifyButtonTitle = in.readString();
        this.footer = in.readString();
    }

    public static final Parcelable.Creator<WhitelistedVerificationPostPhotoViewModel> CREATOR  = new Parcelable.Creator<WhitelistedVerificationPostPhotoViewModel>() {
        public WhitelistedVerificationPostPhotoViewModel createFromParcel(Parcel in) {
            return new WhitelistedVerificationPostPhotoViewModel(in);
        }

        public WhitelistedVerificationPostPhotoViewModel[] newArray(int size) {
            return new WhitelistedVerificationPostPhotoViewModel[size];
        }
    };

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public String getRetakeButtonTitle() {
        return retakeButtonTitle;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getVerifyButtonTitle() {
        return verifyButtonTitle;
    }

    /**
     * Set after construction and included by writeToParcel, so a value set before the object is
     * parcelled survives the round trip.
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
