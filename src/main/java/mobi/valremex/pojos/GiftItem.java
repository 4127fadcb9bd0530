/*
 * Holds one gift's display data (titles, several image URLs, points, price, type, tier, a
 * Valuation and a description) and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel stores bare strings with no field names. CREATOR routes unparceling to that constructor.
 * All fields are public, and the setters and getters only assign or return them.
 */
package mobi.valremex.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import lg.Valuation;

public class GiftItem implements Parcelable
{
	/**
	 * Android calls this to rebuild GiftItem instances and arrays from a Parcel; createFromParcel
	 * hands the Parcel to the matching constructor.
	 */
	public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>()
	{

		@Override
		public GiftItem createFromParcel(Parcel source)
		{
			return new GiftItem(source);
		}

		@Override
		public GiftItem[] newArray(int size)
		{
			return new GiftItem[size];
		}
	};
	public String id, title, longTitle, imageUrl, fadedImage, jpgImage, fadedJpgImage, newAcceptImage;
	public String points, price, type, tier;
	public Valuation valuation;
	public String description;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(longTitle);
		dest.writeString(imageUrl);
		dest.writeString(fadedImage);
		dest.writeString(jpgImage);
		dest.writeString(fadedJpgImage);
		dest.writeString(newAcceptImage);
		dest.writeString(points);
		dest.writeString(price);
		dest.writeString(type);
		dest.writeString(tier);
		// The enum is stored by its constant name, so valuation must be set before parceling; a
		// null valuation makes name() throw NullPointerException.
		dest.writeString(valuation.name());
		dest.writeString(description);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public GiftItem()
	{

	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them. Adding or moving a
	 * field means changing both methods together, or every later field is read into the wrong
	 * slot.
	 */
	public GiftItem(Parcel in)
	{
		id = in.readString();
		title = in.readString();
		longTitle = in.readString();
		imageUrl = in.readString();
		fadedImage = in.readString();
		jpgImage = in.readString();
		fadedJpgImage = in.readString();
		newAcceptImage = in.readString();
		points = in.readString();
		price = in.readString();
		type = in.readString();
		tier = in.readString();
		// valueOf turns the stored name back into the constant and throws IllegalArgumentException
		// when the name matches no Valuation constant.
		valuation = Valuation.valueOf(in.readString());
		description = in.readString();
	}

	public String getDescription()
	{
		return description;
	}

	public String getId()
	{
		return id;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getLongTitle()
	{
		return longTitle;
	}

	public String getPrice()
	{
		return price;
	}

	public void setFadedImage(String fadedImageUrl)
	{
		this.fadedImage = fadedImageUrl;
	}

	public void setFadedJpgImage(String fadedJpgImage)
	{
		this.fadedJpgImage = fadedJpgImage;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setJpgImage(String jpgImage)
	{
		this.jpgImage = jpgImage;
	}

	public void setLongTitle(String longTitle)
	{
		this.longTitle = longTitle;
	}

	public void setNewAcceptImage(String newAcceptImage)
	{
		this.newAcceptImage = newAcceptImage;
	}

	public void setPoints(String points)
	{
		this.points = points;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setTier(String tier)
	{
		this.tier = tier;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setValuation(Valuation valuation)
	{
		this.valuation = valuation;
	}

	@Override
	public String toString()
	{
		// description is not included in this text.
		return "GiftItem{" + "id='" + id + '\'' + ", title='" + title + '\'' + ", longTitle='" + longTitle + '\'' + ", imageUrl='" + imageUrl + '\'' + ", fadedImage='" + fadedImage + '\'' + ", jpgImage='" + jpgImage + '\''
				+ ", fadedJpgImage='" + fadedJpgImage + '\'' + ", newAcceptImage='" + newAcceptImage + '\'' + ", points='" + points + '\'' + ", price='" + price + '\'' + ", type='" + type + '\'' + ", tier='" + tier + '\'' + ", valuation='" + valuation + '\'' + '}';
	}
}
