// Stand-in for the Baidu location SDK, which no registry serves: only what the app uses.
package com.baidu.location;

/** Settings of a {@link LocationClient}. */
public class LocationClientOption {

	String coorType = "gcj02";
	boolean needAddress;

	/** Coordinate system, e.g. "bd09ll" (the stand-in reports its coordinates as given). */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Whether fixes carry the city and the address. */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** Interval between fixes in ms; the stand-in gives a single fix per start. */
	public void setScanSpan(int scanSpan) {
	}
}
