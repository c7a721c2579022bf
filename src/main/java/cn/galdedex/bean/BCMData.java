/*
 * Carries three payment strings and writes them to, and reads them back from, a Parcel in one
 * fixed order so that they can travel between screens in an Intent.
 */
package cn.galdedex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters of the BCM (交通银行) payment page, the payload of pay/bcmPay. Parcelable because
 * it is passed as the "data" extra to PayWebViewActivity (from="bcmpay"). Pairs with ICBCData.
 */
public class BCMData implements Parcelable {
	private String merchNo;
	private String orderNo;
	private String orderDate;

	public String getMerchNo() {
		return merchNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderDate() {
		return orderDate;
	}

	/**
	 * For Gson. Leaves every field null.
	 */
	public BCMData() {
	}

	/**
	 * Reads the three strings in exactly the order writeToParcel writes them.
	 */
	public BCMData(Parcel in) {
		// The order is merchNo, orderNo, orderDate. A new field must be added at the same place
		// here and in writeToParcel, or the values shift into the wrong fields.
		this.merchNo = in.readString();
		this.orderNo = in.readString();
		this.orderDate = in.readString();
	}

	@Override
	public int describeContents() {
		// 0, since no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.merchNo);
		dest.writeString(this.orderNo);
		dest.writeString(this.orderDate);
	}

	/**
	 * Android finds this through reflection by the name CREATOR when it unparcels, so it must stay
	 * public static final under this name.
	 */
	public static final Creator<BCMData> CREATOR = new Creator<BCMData>() {
		@Override
		public BCMData createFromParcel(Parcel source) {
			return new BCMData(source);
		}

		@Override
		public BCMData[] newArray(int size) {
			return new BCMData[size];
		}
	};
}
