package cn.galdedex.bean;

import java.util.ArrayList;

/**
 * These fields are never assigned here, so each list getter substitutes an empty list when the
 * value is absent.
 */
public class HomeData {
	private ArrayList<Category> categorys;
	private ArrayList<AdvertImage> advertImags;
	private ArrayList<Preferential> preferentials;
	private ArrayList<GoodsItem> goods;
	private ArrayList<BankAct> bankActivity;

	/**
	 * The empty fallback is created on every call and never kept. Changes to the returned list
	 * only persist when the field was non-null.
	 */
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
	 * Category, BankAct and Preferential getters have no fallbacks and can return null for any
	 * missing field.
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
