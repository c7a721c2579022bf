// Stand-in for the Baidu location SDK, which no registry serves: only what the app uses.
package com.baidu.location;

/** One location fix. */
public class BDLocation {

	/** GPS fix */
	public static final int TypeGpsLocation = 61;
	/** fix from the cache */
	public static final int TypeCacheLocation = 65;
	/** offline fix */
	public static final int TypeOffLineLocation = 66;
	/** network fix */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** City name, e.g. "无锡市"; null unless the option asked for the address. */
	public String getCity() {
		return city;
	}

	/** Full address; null unless the option asked for the address. */
	public String getAddrStr() {
		return addrStr;
	}
}
