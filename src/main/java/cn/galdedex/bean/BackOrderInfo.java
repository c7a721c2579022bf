/*
 * Holds one refund row's strings with getters only. Nothing in the class assigns them, so all of
 * them come from deserialization and stay null for any missing key.
 */
package cn.galdedex.bean;

/**
 * A refund row of getBackDrawListByState. Every getter may return null.
 */
public class BackOrderInfo {
	private String orderId;
	private String goodsId;
	private String goodsName;
	private String showImage;
	private String orderNumber;
	/**
	 * A price kept as text, so it must be parsed before any arithmetic.
	 */
	private String allPrice;
	private String stateName;
	private String state;
	/**
	 * Compared as text, so only the exact string "2" matches.
	 */
	private String oflag;

	public String getOrderId() {
		return orderId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getShowImage() {
		return showImage;
	}

	/**
	 * Shown as the ticket number ("券号").
	 */
	public String getOrderNumber() {
		return orderNumber;
	}

	public String getAllPrice() {
		return allPrice;
	}

	public String getStateName() {
		return stateName;
	}

	public String getState() {
		return state;
	}

	/**
	 * "2" marks an activity order.
	 */
	public String getOflag() {
		return oflag;
	}
}
