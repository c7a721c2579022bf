/*
 * Carries five strings (merSignMsg, interfaceVersion, tranData, merCert, interfaceName) between
 * Android components as a Parcelable. The getters are the only read access.
 */
package cn.galdedex.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ICBCData implements Parcelable{

	private String merSignMsg;
	private String interfaceVersion;
	private String tranData;
	private String merCert;
	private String interfaceName;

	
	public String getMerSignMsg() {
		return merSignMsg;
	}

	public String getInterfaceVersion() {
		return interfaceVersion;
	}

	public String getTranData() {
		return tranData;
	}

	public String getMerCert() {
		return merCert;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Rebuilds instances from a parcel through the Parcel constructor. Android requires this
	 * static field to be named CREATOR.
	 */
	public static final Creator<ICBCData> CREATOR = new Creator<ICBCData>() {
		@Override
		public ICBCData createFromParcel(Parcel source) {
			return new ICBCData(source);
		}

		@Override
		public ICBCData[] newArray(int size) {
			return new ICBCData[size];
		}
	};
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
	 * alone would swap values between fields.
	 */
	public ICBCData(Parcel in) {
		merSignMsg = in.readString();
		interfaceVersion = in.readString();
		tranData = in.readString();
		merCert = in.readString();
		interfaceName = in.readString();

	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(merSignMsg);
		dest.writeString(interfaceVersion);
		dest.writeString(tranData);
		dest.writeString(merCert);
		dest.writeString(interfaceName);
	}	
}
