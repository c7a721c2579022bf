/*
 * Gathers a circle's pictures, its merchants and its description. The two list fields start as
 * empty lists and their getters repair a null, so callers can loop over them without checks, while
 * landMark has no default.
 */
package cn.galdedex.bean;

import java.util.ArrayList;

/**
 * The getBCMerchantList response of an A circle: its pictures, one page of merchants and the
 * circle description. Both list getters return a non-null list: a list that is absent or JSON
 * null is replaced by an empty list, which is kept.
 */
public class CircleAMerchant {
	/**
	 * The initializer covers a missing key. If the key is present as JSON null, it replaces this
	 * list with null, and the getter's check covers that case.
	 */
	private ArrayList<AdvertImageC> picList = new ArrayList<AdvertImageC>();
	private ArrayList<MerchantItem> merchantList = new ArrayList<MerchantItem>();
	/**
	 * This field has no initializer, so it stays null when the response has no landMark.
	 */
	private CircleInfoData landMark;

	/**
	 * Only the first picture is shown.
	 */
	public ArrayList<AdvertImageC> getPicList() {
		if (picList == null) {
			picList = new ArrayList<AdvertImageC>();
		}
		return picList;
	}

	public ArrayList<MerchantItem> getMerchantList() {
		if (merchantList == null) {
			merchantList = new ArrayList<MerchantItem>();
		}
		return merchantList;
	}

	/**
	 * May return null.
	 */
	public CircleInfoData getLandMark() {
		return landMark;
	}

	/**
	 * A circle picture; url is the image URL and may be null.
	 */
	public static class AdvertImageC {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
