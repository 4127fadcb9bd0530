/*
 * Holds the three texts of the consent dialog, built from JSON or rebuilt from a Parcel. Missing
 * JSON keys come back as empty strings through optString. The Parcel constructor reads title,
 * description and footerText in exactly the order writeToParcel writes them, so a new field has to
 * be added at the same position on both sides.
 */
package mobi.valremex.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The user-generated-content consent dialog sent in the welcome response under "show_ugc_dialog".
 */
public class WelcomeUserGeneratedDialogModel implements Parcelable
{
	/**
	 * Lets Parcel and Bundle readers rebuild the model through the protected Parcel constructor;
	 * newArray only allocates an array of nulls.
	 */
	public static final Creator<WelcomeUserGeneratedDialogModel> CREATOR = new Creator<WelcomeUserGeneratedDialogModel>()
	{
		@Override
		public WelcomeUserGeneratedDialogModel createFromParcel(Parcel in)
		{
			return new WelcomeUserGeneratedDialogModel(in);
		}

		@Override
		public WelcomeUserGeneratedDialogModel[] newArray(int size)
		{
			return new WelcomeUserGeneratedDialogModel[size];
		}
	};
	public String title, description, footerText;

	public WelcomeUserGeneratedDialogModel(JSONObject object)
	{
		title = object.optString("title");
		description = object.optString("description");
		footerText = object.optString("footerText");
	}

	protected WelcomeUserGeneratedDialogModel(Parcel in)
	{
		title = in.readString();
		description = in.readString();
		footerText = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(footerText);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFooterText()
	{
		return footerText;
	}
}
