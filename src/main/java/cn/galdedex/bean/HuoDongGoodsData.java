package cn.galdedex.bean;

import java.util.ArrayList;

public final class HuoDongGoodsData {
	private String surplusTime;
	private ActivityRespItem huodongInfo;
	private ArrayList<GoodsItem> huodongGoods;

	/**
	 * An absent surplusTime reads as "0".
	 */
	public String getSurplusTime() {
		return surplusTime != null ? surplusTime : "0";
	}

	/**
	 * An absent value gives a new default ActivityRespItem on each call, and changes to it are not
	 * kept.
	 */
	public ActivityRespItem getHuodongInfo() {
		return huodongInfo != null ? huodongInfo : new ActivityRespItem();
	}

	public ArrayList<GoodsItem> getHuodongGoods() {
		return huodongGoods != null ? huodongGoods : new ArrayList<GoodsItem>();
	}

}
