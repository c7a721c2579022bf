/*
 * Groups five lists: categories, advert images, preferentials, goods items and bank activities.
 * The nested Category, BankAct and Preferential value types expose their fields only through
 * getters. Each list getter substitutes a fresh empty ArrayList when its field is unset, so
 * callers can iterate without null checks but cannot add to an unset list through the getter.
 */
package cn.galdedex.bean;

import java.util.ArrayList;

public class HomeData {
	private ArrayList<Category> categorys;
	private ArrayList<AdvertImage> advertImags;
	private ArrayList<Preferential> preferentials;
	private ArrayList<GoodsItem> goods;
	private ArrayList<BankAct> bankActivity;

	public ArrayList<BankAct> getBankActivity() {
		return bankActivity != null ? bankActivity : new ArrayList<HomeData.BankAct>();
	}

	public ArrayList<Category> getCategorys() {
		return categorys != null ? categorys : new ArrayList<HomeData.Category>();
	}

	public ArrayList<AdvertImage> getAdvertImags() {
		return advertImags != null ? advertImags : new ArrayList<AdvertImage>();
	}

	public ArrayList<Preferential> getPreferentials() {
		return preferentials != null ? preferentials : new ArrayList<HomeData.Preferential>();
	}

	public ArrayList<GoodsItem> getGoods() {
		return goods != null ? goods : new ArrayList<GoodsItem>();
	}

	/**
	 * Id and value pair; both getters return null when unset.
	 */
	public static class Category {
		private String id;
		private String value;

		public String getId() {
			return id;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Bank activity record. startData and endData are plain strings with no parsing or range check
	 * here.
	 */
	public static class BankAct {
		private String id;
		private String bankName;
		private String bankLogo;
		private String image;
		private String bankId;
		private String startData;
		private String endData;

		public String getId() {
			return id;
		}

		public String getBankName() {
			return bankName;
		}

		public String getBankLogo() {
			return bankLogo;
		}

		public String getImage() {
			return image;
		}

		public String getBankId() {
			return bankId;
		}

		public String getStartData() {
			return startData;
		}

		public String getEndData() {
			return endData;
		}
	}

	/**
	 * Id with a full and a short name, each returned as stored.
	 */
	public static class Preferential {
		private String id;
		private String name;
		private String shortName;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getShortName() {
			return shortName;
		}
	}
}
