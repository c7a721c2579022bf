/*
 * Wraps a surplusTime string, an ActivityRespItem and a GoodsItem list. Each getter substitutes a
 * default when its field is unset: "0", a new ActivityRespItem, or a new empty list.
 */
package cn.galdedex.bean;

import java.util.ArrayList;

public final class HuoDongGoodsData {
	private String surplusTime;
	private ActivityRespItem huodongInfo;
	private ArrayList<GoodsItem> huodongGoods;

	public String getSurplusTime() {
		return surplusTime != null ? surplusTime : "0";
	}

	public ActivityRespItem getHuodongInfo() {
		return huodongInfo != null ? huodongInfo : new ActivityRespItem();
	}

	public ArrayList<GoodsItem> getHuodongGoods() {
		return huodongGoods != null ? huodongGoods : new ArrayList<GoodsItem>();
	}

}
