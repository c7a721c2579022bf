/*
 * Read-only record of twenty string fields covering ids, goods and huodong details, prices, pay
 * way, end time, amount, score, userScore, couponPassword, support and three is-prefixed flags.
 * Each field has one getter that returns it as stored, with no defaults, so anything unset comes
 * back as null. Prices, amounts and scores stay as text, leaving parsing and validation to
 * callers.
 */
package cn.galdedex.bean;

public class SubmitOrderData {
	private String id;
	private String payment;
	private String orderNo;
	private String goodsId;
	private String orderPrice;
	private String advancePrice;
	private String payWay;
	private String endTime;
	private String amount;
	private String unitPrice;
	private String goodsName;
	private String huodongId;
	private String huodongTag;
	private String support;
	private String score;
	private String userScore;
	private String couponPassword;
	private String isAnytimeBack;
	private String isOverdueBack;
	private String isFreeBooking;

	public String getHuodongId() {
		return huodongId;
	}

	public String getHuodongTag() {
		return huodongTag;
	}

	public String getId() {
		return id;
	}

	public String getPayment() {
		return payment;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getAdvancePrice() {
		return advancePrice;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getAmount() {
		return amount;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public String getGoodsName() {
		return goodsName;
	}

	/**
	 * score and userScore are distinct fields. Both are raw strings with no comparison or range
	 * check here.
	 */
	public String getScore() {
		return score;
	}

	public String getUserScore() {
		return userScore;
	}

	public String getCouponPassword() {
		return couponPassword;
	}

	public String getIsAnytimeBack() {
		return isAnytimeBack;
	}

	public String getIsOverdueBack() {
		return isOverdueBack;
	}

	public String getIsFreeBooking() {
		return isFreeBooking;
	}

	public String getSupport() {
		return support;
	}

}
