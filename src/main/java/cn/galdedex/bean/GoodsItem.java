/*
 * Holds one goods row of the list endpoints with getters only. All fields are strings filled by
 * deserialization and null for any missing key, including the price fields and flags, which
 * callers compare or parse as text.
 */
package cn.galdedex.bean;

/**
 * A goods row of the list endpoints. Every getter may return null; the adapters skip a null
 * prefix or brief, and treat range "0", support "0", isFreeBooking "1" and goodsState "1" as
 * flags.
 */
public class GoodsItem {
	private String goodsId;
	private String goodsName;
	private String goodsPrefix;
	private String brief;
	private String memberPrice;
	private String originalPrice;
	/**
	 * The distance as text; only the exact string "0" counts as the flag value.
	 */
	private String range;
	private String payment;
	private String support;
	private String isFreeBooking;
	private String showImage;
	private String goodsState;
	private String goodsStateName;
	private String validDate;
	/**
	 * Text such as a decimal string; the caller strips trailing zeros and the dot before showing
	 * it.
	 */
	private String amount;

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrefix() {
		return goodsPrefix;
	}

	public String getBrief() {
		return brief;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getRange() {
		return range;
	}

	public String getPayment() {
		return payment;
	}

	public String getSupport() {
		return support;
	}

	public String getIsFreeBooking() {
		return isFreeBooking;
	}

	/**
	 * A single image URL, not a list.
	 */
	public String getShowImage() {
		return showImage;
	}

	public String getGoodsState() {
		return goodsState;
	}

	public String getGoodsStateName() {
		return goodsStateName;
	}

	public String getValidDate() {
		return validDate;
	}

	/**
	 * The remaining quantity as a numeric string, passed through Common.subZeroAndDot.
	 */
	public String getAmount() {
		return amount;
	}
}
