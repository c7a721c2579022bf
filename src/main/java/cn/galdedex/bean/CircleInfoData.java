/*
 * Carries a circle's name, phones, text, image and map position. It is filled by deserialization
 * and crosses screens as a Parcel. writeToParcel and the Parcel constructor must handle the six
 * strings in the same order.
 */
package cn.galdedex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A circle (landmark) description, the landMark object of getBCMerchantList and getStreetList.
 * Parcelable because it is passed as the "landMark" extra to CircleInfoActivity. Every getter
 * may return null.
 */
public class CircleInfoData implements Parcelable {
	private String name;
	private String businessPhone;
	private String info;
	private String image;
	/**
	 * Coordinates kept as text; parse them before using them on a map.
	 */
	private String mapX;
	private String mapY;

	public String getName() {
		return name;
	}

	/**
	 * Phone numbers joined by "/".
	 */
	public String getBusinessPhone() {
		return businessPhone;
	}

	/**
	 * The description text.
	 */
	public String getInfo() {
		return info;
	}

	public String getImage() {
		return image;
	}

	/**
	 * The longitude.
	 */
	public String getMapX() {
		return mapX;
	}

	/**
	 * The latitude.
	 */
	public String getMapY() {
		return mapY;
	}

	/**
	 * For Gson. Leaves every field null.
	 */
	public CircleInfoData() {
	}

	/**
	 * Reads the six strings in exactly the order writeToParcel writes them.
	 */
	protected CircleInfoData(Parcel in) {
		// The order is name, businessPhone, info, image, mapX, mapY. A new field must go at the
		// same place here and in writeToParcel, or the values land in the wrong fields.
		this.name = in.readString();
		this.businessPhone = in.readString();
		this.info = in.readString();
		this.image = in.readString();
		this.mapX = in.readString();
		this.mapY = in.readString();
	}

	@Override
	public int describeContents() {
		// 0, since no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.businessPhone);
		dest.writeString(this.info);
		dest.writeString(this.image);
		dest.writeString(this.mapX);
		dest.writeString(this.mapY);
	}

	/**
	 * Unparcelling finds this through reflection by the name CREATOR, so it must stay public
	 * static final.
	 */
	public static final Parcelable.Creator<CircleInfoData> CREATOR = new Parcelable.Creator<CircleInfoData>() {
		@Override
		public CircleInfoData createFromParcel(Parcel source) {
			return new CircleInfoData(source);
		}

		@Override
		public CircleInfoData[] newArray(int size) {
			return new CircleInfoData[size];
		}
	};
}
