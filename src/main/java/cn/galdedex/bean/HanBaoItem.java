/*
 * Read-only holder for one item: comment counts as text, then comment, combo, purchase-note and
 * merchant lists typed by GoodsDetailData's nested classes, plus price, state and huodong fields.
 * No constructor or setter assigns any field, so values arrive only through code that writes
 * private fields directly, and callers read them through the getters. The list getters never
 * return null. When a list field is unset, each call hands back a new empty ArrayList, so anything
 * added to that list is lost.
 */
package cn.galdedex.bean;

import java.util.ArrayList;

public class HanBaoItem {
	public String getAllComment() {
		return allComment;
	}

	public String getGoodComment() {
		return goodComment;
	}

	public ArrayList<GoodsDetailData.Comments> getComment() {
		return comment != null ? comment : new ArrayList<GoodsDetailData.Comments>();
	}

	public ArrayList<GoodsDetailData.Combo> getCombo() {
		return combo != null ? combo : new ArrayList<GoodsDetailData.Combo>();
	}

	public ArrayList<GoodsDetailData.PurNotes> getPurNotes() {
		return purNotes != null ? purNotes : new ArrayList<GoodsDetailData.PurNotes>();
	}

	public ArrayList<GoodsDetailData.Merchants> getMerchantList() {
		return merchantList != null ? merchantList : new ArrayList<GoodsDetailData.Merchants>();
	}

	private String allComment;
	private String goodComment;
	private ArrayList<GoodsDetailData.Comments> comment;
	private ArrayList<GoodsDetailData.Combo> combo;
	private ArrayList<GoodsDetailData.PurNotes> purNotes;
	private ArrayList<GoodsDetailData.Merchants> merchantList;

	private String amount;
	private String state;
	private String stateName;
	private String huodongId;
	private String huodongTag;
	private String goodsId;
	private String goodsName;
	private ArrayList<AdvertImage> showImage;
	private String brief;
	private String memberPrice;
	private String originalPrice;
	private String goodsPrefix;
	private String huodongName;
	private String huodongDesc;

	/**
	 * A missing amount reads as "0", so callers can parse it without a null check. An empty string
	 * is still returned unchanged.
	 */
	public String getAmount() {
		return amount != null ? amount : "0";
	}

	public String getHuodongName() {
		return huodongName;
	}

	/**
	 * An unset description becomes "" rather than null, while most other String getters here pass
	 * null through.
	 */
	public String getHuodongDesc() {
		return huodongDesc != null ? huodongDesc : "";
	}

	public String getGoodsPrefix() {
		return goodsPrefix;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public String getBrief() {
		return brief;
	}

	public ArrayList<AdvertImage> getShowImage() {
		return showImage != null ? showImage : new ArrayList<AdvertImage>();
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getHuodongTag() {
		return huodongTag;
	}

	public String getHuodongId() {
		return huodongId;
	}

	public String getStateName() {
		return stateName;
	}

	public String getState() {
		return state;
	}
}
