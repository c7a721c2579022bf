/*
 * Holds two optional URL fields with getters only, and which field holds the picture depends on
 * the source list, so callers must pick the matching getter.
 */
package cn.galdedex.bean;

/**
 * One picture of a banner or picture list. Banners (getIndex advertImags, VipMerchantData advert)
 * carry the image URL in url; picture lists (getMerchantPictures, HanBaoItem showImage) carry it
 * in image. Either getter may return null.
 */
public class AdvertImage {
	private String image;
	private String url;

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
