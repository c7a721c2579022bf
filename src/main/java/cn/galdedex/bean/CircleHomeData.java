/*
 * Holds the three lists of the home screen. Each list field starts empty and its getter replaces a
 * null, so the screen can bind every section without null checks. Each LandMarkItem's type chooses
 * which kind of circle screen a tile opens.
 */
package cn.galdedex.bean;

import java.util.ArrayList;

/**
 * The getIndex response of the mall home: banners, activities and circles. Every list getter
 * returns a non-null list: a list that is absent or JSON null is replaced by an empty list, which
 * is kept.
 */
public class CircleHomeData {
	/**
	 * The initializer covers a missing key. A JSON null overwrites it, and the getter's check
	 * covers that case.
	 */
	private ArrayList<AdvertImage> advertImags = new ArrayList<AdvertImage>();
	private ArrayList<ActivityRespItem> activityResp = new ArrayList<ActivityRespItem>();
	private ArrayList<LandMarkItem> landMarkList = new ArrayList<LandMarkItem>();

	/**
	 * Banners; AdvertImage.getUrl is the image URL.
	 */
	public ArrayList<AdvertImage> getAdvertImags() {
		if (advertImags == null) {
			advertImags = new ArrayList<AdvertImage>();
		}
		return advertImags;
	}

	public ArrayList<ActivityRespItem> getActivityResp() {
		if (activityResp == null) {
			activityResp = new ArrayList<ActivityRespItem>();
		}
		return activityResp;
	}

	public ArrayList<LandMarkItem> getLandMarkList() {
		if (landMarkList == null) {
			landMarkList = new ArrayList<LandMarkItem>();
		}
		return landMarkList;
	}

	/**
	 * A circle (landmark) tile. Every getter may return null.
	 */
	public static class LandMarkItem {
		private String landMarkId;
		private String landMarkName;
		/**
		 * Compared as text, so a missing type is null and falls into the non-"1" branch.
		 */
		private String type;
		private String image;

		public String getLandMarkId() {
			return landMarkId;
		}

		public String getLandMarkName() {
			return landMarkName;
		}

		/**
		 * "1" is a street-style (B) circle; anything else a merchant-list (A) circle.
		 */
		public String getType() {
			return type;
		}

		public String getImage() {
			return image;
		}
	}
}
