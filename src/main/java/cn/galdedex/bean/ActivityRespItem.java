/*
 * Holds one activity's fields and exposes them through getters only. Nothing in the class assigns
 * the fields, so their values come from reflective deserialization. A missing key leaves the int
 * at 0 and every String field null.
 */
package cn.galdedex.bean;

/**
 * An activity (huodong): a row of CircleHomeData.activityResp, and HuoDongGoodsData.huodongInfo.
 * HuoDongGoodsData builds a default instance when huodongInfo is absent, so every String getter
 * may return null on it.
 */
public class ActivityRespItem {
	private String id;
	private String name;
	private String image;
	private String huodongTag;
	/**
	 * Because this is an int, a missing value reads the same as an explicit limit of 0.
	 */
	private int limitPurchase;
	private String state;
	private String stateName;
	private String hdImage;
	/**
	 * Kept as text; callers must parse it before doing any arithmetic.
	 */
	private String goodsQuantity;

	public ActivityRespItem() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	/**
	 * "hamburg_002", "milky_tea_001" or another tag; chooses the activity screen.
	 */
	public String getHuodongTag() {
		return huodongTag;
	}

	/**
	 * The purchase limit per user, put in an int extra. 0 when absent.
	 */
	public int getLimitPurchase() {
		return limitPurchase;
	}

	/**
	 * "0" means the activity has not started yet.
	 */
	public String getState() {
		return state;
	}

	public String getStateName() {
		return stateName;
	}

	/**
	 * The header image URL of the activity screens.
	 */
	public String getHdImage() {
		return hdImage;
	}

	public String getGoodsQuantity() {
		return goodsQuantity;
	}
}
