/*
 * Read-only list entry for a merchant whose getters add fallbacks and formatting to the stored
 * strings. Name falls back to merchantName, business circle falls back to landmarkName, and score
 * falls back to "0". Classify names gain a trailing full-width space, and price-like fields
 * collapse non-positive values to "0".
 */
package cn.galdedex.bean;

import android.text.TextUtils;

public class MerchantItem {

	public String getProtocolType() {
		return protocolType;
	}

	public String getWzDiscounts() {
		// On the first call with the field unset, stores "" into the field, so later reads return
		// the empty string directly.
		return wzDiscounts != null ? wzDiscounts : (wzDiscounts = "");
	}

	public String getIsBuying() {
		return isBuying;
	}

	public String getLandmarkName() {
		return landmarkName;
	}

	public String getType() {
		return isBuying;
	}

	public String getConsumptionPerson() {
		if (!TextUtils.isEmpty(consumptionPerson))
			try {
				double value = Double.parseDouble(consumptionPerson);
				if (value <= 0)
					return "0";
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		return TextUtils.isEmpty(consumptionPerson) ? "0" : consumptionPerson;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getImage() {
		return image;
	}

	public String getRegisterAddress() {
		return registerAddress;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getName() {
		// A null or empty name falls back to merchantName, then to "", so the result is never
		// null.
		return TextUtils.isEmpty(name) ? merchantName != null ? merchantName : "" : name;
	}

	public String getMainClassifyName() {
		// When set, appends a full-width space (U+3000) as a separator. When unset, returns ""
		// with no space.
		return mainClassifyName != null ? mainClassifyName + "　" : "";
	}

	public String getClassifyName() {
		return classifyName != null ? classifyName + "　" : "";
	}

	public String getBusinessCircleName() {
		// A null or empty businessCircleName falls back to landmarkName, then to "", so the result
		// is never null.
		return TextUtils.isEmpty(businessCircleName) ? landmarkName != null ? landmarkName : "" : businessCircleName != null ? businessCircleName : "";
	}

	public String getRange() {
		return range;
	}

	public String getScore() {
		return score != null ? score : "0";
	}

	public String getSignboard() {
		return signboard;
	}

	/**
	 * Null, empty or non-positive values become "0". Unparseable text is logged and returned as
	 * is.
	 */
	public String getMinPrice() {
		if (!TextUtils.isEmpty(minPrice))
			try {
				double value = Double.parseDouble(minPrice);
				if (value <= 0)
					return "0";
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		return TextUtils.isEmpty(minPrice) ? "0" : minPrice;
	}

	public String getSumComment() {
		return sumComment;
	}

	private String wzDiscounts;
	private String protocolType;
	private String isBuying;
	private String merchantId;
	private String consumptionPerson;
	private String minPrice;
	private String mainClassifyName;
	private String classifyName;
	private String name;
	private String landmarkName;
	private String image;
	private String signboard;
	private String sumComment;
	private String score;
	private String businessCircleName;
	private String range;
	private String merchantName;
	private String registerAddress;


}
