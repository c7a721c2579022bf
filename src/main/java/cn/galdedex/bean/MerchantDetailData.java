/*
 * Bundles a Merchant, a list of BankInfo entries and a list of GoodsItem values. The two list
 * getters replace an unset list with a new empty one, but getMerchant may return null, so callers
 * must check it. Merchant's getters pass most fields through unchanged, except the two price-like
 * fields: a missing, empty or non-positive value reads as "0".
 */
package cn.galdedex.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class MerchantDetailData {
	private ArrayList<BankInfo> bankInfo;
	private Merchant merchant;
	private ArrayList<GoodsItem> goods;

	public ArrayList<BankInfo> getBankInfo() {
		return bankInfo == null ? new ArrayList<BankInfo>() : bankInfo;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public ArrayList<GoodsItem> getGoods() {
		return goods == null ? new ArrayList<GoodsItem>() : goods;
	}

	public static class Merchant {
		private String name;
		private String registerAddress;
		private String telephone;
		private String score;
		private String sumComment;
		private String minPrice;
		private String signboard;
		private String consumptionPerson;
		private String isBuying;
		private String merchantId;
		private String introduce;
		private String storeService;
		private String picNo;
		private String location;

		public String getIsBuying() {
			return isBuying;
		}

		/**
		 * Returns "0" for null, empty, or any parsed value at or below zero, such as "-5" or
		 * "0.00". Text that fails to parse, such as "abc", is logged and returned unchanged, and
		 * so is a positive value such as "35.5".
		 */
		public String getConsumptionPerson() {
			if (!TextUtils.isEmpty(consumptionPerson))
				try {
					double value = Double.parseDouble(consumptionPerson);
					if (value <= 0)
						return "0";
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			return TextUtils.isEmpty(consumptionPerson) ? "0" : consumptionPerson;
		}

		public String getMerchantId() {
			return merchantId;
		}

		public String getName() {
			return name;
		}

		public String getRegisterAddress() {
			return registerAddress;
		}

		public String getTelephone() {
			return telephone;
		}

		public String getSignboard() {
			return signboard;
		}

		public String getScore() {
			return score;
		}

		public String getSumComment() {
			return sumComment;
		}

		/**
		 * Same rule as getConsumptionPerson: "0" for null, empty or non-positive input, otherwise
		 * the stored text.
		 */
		public String getMinPrice() {
			if (!TextUtils.isEmpty(minPrice))
				try {
					double value = Double.parseDouble(minPrice);
					if (value <= 0)
						return "0";
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			return TextUtils.isEmpty(minPrice) ? "0" : minPrice;
		}

		public String getIntroduce() {
			return introduce;
		}

		public String getStoreService() {
			return storeService;
		}

		public String getPicNo() {
			return picNo;
		}

		public String getLocation() {
			return location;
		}
	}

	public static class BankInfo {
		private String bankName;
		private String discounts;

		public String getBankName() {
			return bankName;
		}

		public String getDiscounts() {
			return discounts;
		}
	}
}
