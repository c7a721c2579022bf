/*
 * Parcelable pair of orderNumber and isNoPayment strings. It is built directly by the two-string
 * constructor or rebuilt from a parcel.
 */
package cn.galdedex.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubmitData implements Parcelable {
	private String isNoPayment;
	private String orderNumber;

	public String getIsNoPayment() {
		return isNoPayment;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parameter order is orderNumber then isNoPayment, the reverse of the parcel layout.
	 */
	public SubmitData(String orderNumber, String isNoPayment) {
		this.orderNumber = orderNumber;
		this.isNoPayment = isNoPayment;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.isNoPayment);
		dest.writeString(this.orderNumber);
	}

	/**
	 * Reads isNoPayment before orderNumber to match writeToParcel. Changing one order without the
	 * other swaps the two values.
	 */
	public SubmitData(Parcel in) {
		this.isNoPayment = in.readString();
		this.orderNumber = in.readString();
	}

	public static final Parcelable.Creator<SubmitData> CREATOR = new Parcelable.Creator<SubmitData>() {
		public SubmitData createFromParcel(Parcel source) {
			return new SubmitData(source);
		}

		public SubmitData[] newArray(int size) {
			return new SubmitData[size];
		}
	};
}
