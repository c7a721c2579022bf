package cn.galdedex.bean;

import android.text.TextUtils;

public class MerchantItem {

	public String getProtocolType() {
		return protocolType;
	}

	public String getWzDiscounts() {
		// Unlike the list fallbacks in other beans, this "" default is stored back, so later calls
		// see the field as set.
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

	/**
	 * "-1" and "0" give "0", and null or "" gives "0". "abc" is logged and returned unchanged.
	 */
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
		// Falls back to merchantName when name is null or empty, and to "" after that. Never
		// returns null.
		return TextUtils.isEmpty(name) ? merchantName != null ? merchantName : "" : name;
	}

	/**
	 * Appends an ideographic space (U+3000) as a separator. Null gives "" with no separator.
	 */
	public String getMainClassifyName() {
		return mainClassifyName != null ? mainClassifyName + "　" : "";
	}

	public String getClassifyName() {
		return classifyName != null ? classifyName + "　" : "";
	}

	public String getBusinessCircleName() {
		// Uses landmarkName when businessCircleName is null or empty. Never returns null.
		return TextUtils.isEmpty(businessCircleName) ? landmarkName != null ? landmarkName : "" : businessCircleName != null ? businessCircleName : "";
	}

	public String getRange() {
		return range;
	}

	/**
	 * A missing score reads as "0". An empty string is passed through.
	 */
	public String getScore() {
		return score != null ? score : "0";
	}

	public String getSignboard() {
		return signboard;
	}

	/**
	 * Follows the same rule as getConsumptionPerson.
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
