/*
 * Gathers a B circle's streets, its cover pictures and its description. Both list fields start
 * empty and their getters replace a null, so callers never see a null list. landMark and every
 * string of the nested types may still be null.
 */
package cn.galdedex.bean;

import java.util.ArrayList;

/**
 * The getStreetList response of a B circle: its streets, cover pictures and the circle
 * description. Both list getters return a non-null list: a list that is absent or JSON null is
 * replaced by an empty list, which is kept.
 */
public class CircleBdetailData {
	/**
	 * The initializer covers a missing key. A JSON null overwrites it, and the getter's check
	 * covers that case.
	 */
	private ArrayList<GStreetList> streetList = new ArrayList<GStreetList>();
	private ArrayList<PicList> picList = new ArrayList<PicList>();
	/**
	 * This field has no initializer, so it is null when the response has no landMark.
	 */
	private CircleInfoData landMark;

	public ArrayList<GStreetList> getStreetList() {
		if (streetList == null) {
			streetList = new ArrayList<GStreetList>();
		}
		return streetList;
	}

	/**
	 * Only the first picture is shown.
	 */
	public ArrayList<PicList> getPicList() {
		if (picList == null) {
			picList = new ArrayList<PicList>();
		}
		return picList;
	}

	/**
	 * May return null.
	 */
	public CircleInfoData getLandMark() {
		return landMark;
	}

	/**
	 * A street of the circle. Every getter may return null.
	 */
	public static class GStreetList {
		/**
		 * The street's id as text, as received.
		 */
		private String streetId;
		private String streetName;
		private String image;

		public String getStreetId() {
			return streetId;
		}

		public String getStreetName() {
			return streetName;
		}

		public String getImage() {
			return image;
		}
	}

	/**
	 * A cover picture of the circle. No caller names this type; info holds the image URL and may
	 * be null.
	 */
	public static class PicList {
		private String info;

		public String getInfo() {
			return info;
		}
	}
}
