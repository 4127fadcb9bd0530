/*
 * Holds everything the gesture photo verification needs. It is built once from server JSON and
 * then passed between screens as a Parcelable. Besides its top-level strings it holds two nested
 * holders: DialogContent for the prompt texts, and Content for the review texts and the captured
 * photo paths, which are filled in later through setters. Parcelling writes the top-level strings,
 * then dialog.writeTo, then content.writeTo, and reading goes back through the nested Parcel
 * constructors in the same order. A new field therefore has to be added at the same position on
 * the writing and reading sides.
 */
package mobi.valremex.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Gesture photo verification read from a candidate_dialog: the prompt dialog's texts, the two
 * reference gestures with their keys, and the texts and photo paths of the review screen.
 */
public class WhitelistedVerificationPhotoViewModel implements Parcelable {

    public String headerText;
    public String avatarUrl;
    public String examplePhotoUrl;
    public String firstPhotoUrl;
    public String secondPhotoUrl;
    public String firstImageKey;
    public String secondImageKey;
    public String successMessage;
    public DialogContent dialog;
    public Content content;

    /**
     * Missing keys read as "" (optString); a missing "dialog" or "content" object gives empty texts.
     */
    public WhitelistedVerificationPhotoViewModel(JSONObject object) {
        // optString gives "" only for an absent key; a key whose value is JSON null comes back as
        // the string "null".
        headerText = object.optString("headerText");
        avatarUrl = object.optString("avatarUrl");
        examplePhotoUrl = object.optString("examplePhotoUrl");
        firstPhotoUrl = object.optString("firstPhotoUrl");
        secondPhotoUrl = object.optString("secondPhotoUrl");
        firstImageKey = object.optString("firstImageKey");
        secondImageKey = object.optString("secondImageKey");
        successMessage = object.optString("successMessage");
        // optJSONObject is called twice and also returns null when "dialog" holds something other
        // than an object, so a wrongly typed value is handled the same as a missing one.
        dialog = new DialogContent(object.optJSONObject("dialog") == null ? new JSONObject() : object.optJSONObject("dialog"));
        content = new Content(object.optJSONObject("content") == null ? new JSONObject() : object.optJSONObject("content"));
    }

    public WhitelistedVerificationPhotoViewModel(Parcel in) {
        headerText = in.readString();
        avatarUrl = in.readString();
        examplePhotoUrl = in.readString();
        firstPhotoUrl = in.readString();
        secondPhotoUrl = in.readString();
        firstImageKey = in.readString();
        secondImageKey = in.readString();
        successMessage = in.readString();
        // The nested holders read their fields right after successMessage and must come in the
        // same order that writeToParcel calls writeTo.
        dialog = new DialogContent(in);
        content = new Content(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor reads.
        out.writeString(headerText);
        out.writeString(avatarUrl);
        out.writeString(examplePhotoUrl);
        out.writeString(firstPhotoUrl);
        out.writeString(secondPhotoUrl);
        out.writeString(firstImageKey);
        out.writeString(secondImageKey);
        out.writeString(successMessage);
        // Both constructors set dialog and content, so these calls expect the public fields not to
        // have been set to null since.
        dialog.writeTo(out);
        content.writeTo(out);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel and Bundle readers rebuild the whole tree, nested holders included, through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WhitelistedVerificationPhotoViewModel> CREATOR = new Parcelable.Creator<WhitelistedVerificationPhotoViewModel>() {
        public WhitelistedVerificationPhotoViewModel createFromParcel(Parcel in) {
            return new WhitelistedVerificationPhotoViewModel(in);
        }

        public WhitelistedVerificationPhotoViewModel[] newArray(int size) {
            return new WhitelistedVerificationPhotoViewModel[size];
        }
    };

    public String getHeaderText() {
        return headerText;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExamplePhotoUrl() {
        return examplePhotoUrl;
    }

    public String getFirstPhotoUrl() {
        return firstPhotoUrl;
    }

    public String getSecondPhotoUrl() {
        return secondPhotoUrl;
    }

    // The review screen shows the same two reference gestures.
    public String getFirstImageUrl() {
        return firstPhotoUrl;
    }

    public String getSecondImageUrl() {
        return secondPhotoUrl;
    }

    public String getFirstImageKey() {
        return firstImageKey;
    }

    public String getSecondImageKey() {
        return secondImageKey;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public DialogContent getDialog() {
        return dialog;
    }

    public Content getContent() {
        return content;
    }

    // The capture screen stores the photo paths in the content the review screen reads.
    public Content getPhotos() {
        // Returns the same Content instance as getContent, so a path set through either one is
        // seen through both.
        return content;
    }

    /**
     * Texts of the candidate dialog.
     */
    public static class DialogContent {
        public String title;
        public String position;
        public String intro;
        public String action;

        /**
         * Each field is "" when its key is absent, including when the whole dialog object was
         * absent.
         */
        public DialogContent(JSONObject object) {
            title = object.optString("title");
            position = object.optString("position");
            intro = object.optString("intro");
            action = object.optString("action");
        }

        /**
         * Reads title, position, intro and action, the order writeTo writes them in.
         */
        public DialogContent(Parcel in) {
            title = in.readString();
            position = in.readString();
            intro = in.readString();
            action = in.readString();
        }

        public void writeTo(Parcel out) {
            out.writeString(title);
            out.writeString(position);
            out.writeString(intro);
            out.writeString(action);
        }

        public String getTitle() {
            return title;
        }

        public String getPosition() {
            return position;
        }

        public String getIntro() {
            return intro;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * Texts of the review screen and the paths of the two captured photos (null until taken).
     */
    public static class Content {
        public String title;
        public String subtitle;
        public String description;
        public String actionText;
        public String retryButtonText;
        public String continueButtonText;
        public String firstPhotoPath;
        public String secondPhotoPath;

        /**
         * The JSON carries no photo paths, so firstPhotoPath and secondPhotoPath stay null after
         * this constructor.
         */
        public Content(JSONObject object) {
            title = object.optString("title");
            subtitle = object.optString("subtitle");
            description = object.optString("description");
            actionText = object.optString("actionText");
            retryButtonText = object.optString("retryButtonText");
            continueButtonText = object.optString("continueButtonText");
        }

        public Content(Parcel in) {
            title = in.readString();
            subtitle = in.readString();
            description = in.readString();
            actionText = in.readString();
            retryButtonText = in.readString();
            continueButtonText = in.readString();
            // The paths are read last, after the six texts, and come back null when no photo was
            // taken.
            firstPhotoPath = in.readString();
            secondPhotoPath = in.readString();
        }

        public void writeTo(Parcel out) {
            out.writeString(title);
            out.writeString(subtitle);
            out.writeString(description);
            out.writeString(actionText);
            out.writeString(retryButtonText);
            out.writeString(continueButtonText);
            // writeString accepts null, so a photo not yet taken parcels as null and reads back as
            // null.
            out.writeString(firstPhotoPath);
            out.writeString(secondPhotoPath);
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getDescription() {
            return description;
        }

        public String getActionText() {
            return actionText;
        }

        public String getRetryButtonText() {
            return retryButtonText;
        }

        public String getContinueButtonText() {
            return continueButtonText;
        }

        public String getFirstPhotoPath() {
            return firstPhotoPath;
        }

        public String getSecondPhotoPath() {
            return secondPhotoPath;
        }

        /**
         * Changes the shared Content in place, so the new path shows through getContent and
         * getPhotos and goes into any later parcel of the model.
         */
        public void setFirstPhotoPath(String firstPhotoPath) {
            this.firstPhotoPath = firstPhotoPath;
        }

        /**
         * Behaves like setFirstPhotoPath but for the second gesture photo.
         */
        public void setSecondPhotoPath(String secondPhotoPath) {
            this.secondPhotoPath = secondPhotoPath;
        }
    }
}
