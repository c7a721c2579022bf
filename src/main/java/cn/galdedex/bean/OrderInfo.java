/*
 * Read-only record of an order's fields, each returned exactly as stored and null when unset. They
 * cover ids, goods name and image, prices, state and state name, order number and order no,
 * mobile, pay way, ticket count, pay times and flag strings. Every value, including counts and
 * prices, is a String, so callers parse numbers themselves and must handle null or malformed text.
 * orderNumber and orderNo are separate fields read by separate getters, and so are state and
 * orderState.
 */
package cn.galdedex.bean;

public class OrderInfo {
	private String orderId;
	private String orderState;
	private String goodsId;
	private String goodsName;
	private String showImage;
	private String unitPrice;
	private String state;
	private String stateName;
	private String orderNumber;
	private String orderNo;
	private String mobile;
	private String totalPrice;
	private String payWay;
	private String allPrice;
	private String ticketCount;
	private String payTimes;
	private String isFreePay;
	private String orderPrice;
	private String count;
	private String isSupport;
	private String oflag;

	public String getAllPrice() {
		return allPrice;
	}

	public String getIsFreePay() {
		return isFreePay;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getPayTimes() {
		return payTimes;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getTicketCount() {
		return ticketCount;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getOflag() {
		return oflag;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getCount() {
		return count;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getIsSupport() {
		return isSupport;
	}

	public String getShowImage() {
		return showImage;
	}

	public String getStateName() {
		return stateName;
	}

	public String getState() {
		return state;
	}
}
