/*
 * Holds one goods detail: a favourite flag, the goods, and lists of pictures, merchants, set
 * menus, purchase notes and comments. Every list field starts empty and its getter replaces a
 * null, so screens can loop without checks. GoodsDetailData itself is not Serializable. Goodsinfo
 * and Merchants are, and being static nested classes they serialize without their outer object, so
 * only they travel as extras. Two getters turn a missing number into "0" for the adapters that
 * parse it.
 */
package cn.galdedex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The goods detail of findGoosDetailInfo, and the picture-text detail of getMenuDetails (which
 * fills only combo and picture). Every list getter returns a non-null list: a list that is absent
 * or JSON null is replaced by an empty list, which is kept. goods may be null.
 */
public class GoodsDetailData {
	/**
	 * Compared as text, so only the exact strings "1" and "0" carry meaning.
	 */
	private String isStore;
	/**
	 * This field has no initializer, so it stays null when the response has no goods.
	 */
	private Goodsinfo goods;
	/**
	 * The initializer covers a missing key. A JSON null overwrites it, and the getter's check
	 * covers that case.
	 */
	private ArrayList<Pictures> picture = new ArrayList<Pictures>();
	private ArrayList<Merchants> merchant = new ArrayList<Merchants>();
	private ArrayList<Combo> combo = new ArrayList<Combo>();
	private ArrayList<PurNotes> purNotes = new ArrayList<PurNotes>();
	private ArrayList<Comments> comment = new ArrayList<Comments>();

	/**
	 * "1" when the user has the goods in the favourites, "0" otherwise.
	 */
	public String getIsStore() {
		return isStore;
	}

	/**
	 * May return null.
	 */
	public Goodsinfo getGoods() {
		return goods;
	}

	public ArrayList<Pictures> getPicture() {
		if (picture == null) {
			picture = new ArrayList<Pictures>();
		}
		return picture;
	}

	public ArrayList<Merchants> getMerchant() {
		if (merchant == null) {
			merchant = new ArrayList<Merchants>();
		}
		return merchant;
	}

	public ArrayList<Combo> getCombo() {
		if (combo == null) {
			combo = new ArrayList<Combo>();
		}
		return combo;
	}

	public ArrayList<PurNotes> getPurNotes() {
		if (purNotes == null) {
			purNotes = new ArrayList<PurNotes>();
		}
		return purNotes;
	}

	public ArrayList<Comments> getComment() {
		if (comment == null) {
			comment = new ArrayList<Comments>();
		}
		return comment;
	}

	/**
	 * The goods itself. Serializable because it travels as the "info" extra to the order and
	 * picture-text screens; list screens build one with only the prices set. Every getter may
	 * return null; originalPrice, memberPrice and payment are numeric strings when the server
	 * sends them.
	 */
	public static class Goodsinfo implements Serializable {
		/**
		 * Fixed so that an extra written by one build of this class reads back in another; a
		 * mismatch throws InvalidClassException.
		 */
		private static final long serialVersionUID = 1L;

		private String name;
		private String salesCount;
		private String isSale;
		/**
		 * Prices are kept as text; callers parse them before any arithmetic.
		 */
		private String originalPrice;
		private String memberPrice;
		private String payment;
		private String recommendWord;
		/**
		 * A three-way code kept as text and compared as a string.
		 */
		private String support;
		private String friendlyReminder;
		private String isAnytimeBack;
		private String isOverdueBack;
		private String isFreeBooking;
		private String allComment;
		private String goodComment;

		public Goodsinfo() {
		}

		public String getName() {
			return name;
		}

		public String getSalesCount() {
			return salesCount;
		}

		/**
		 * "0" means the goods is off the shelf.
		 */
		public String getIsSale() {
			return isSale;
		}

		public String getOriginalPrice() {
			return originalPrice;
		}

		/**
		 * The setters let list screens build a Goodsinfo holding only the three prices; all other
		 * fields then stay null.
		 */
		public void setOriginalPrice(String originalPrice) {
			this.originalPrice = originalPrice;
		}

		public String getMemberPrice() {
			return memberPrice;
		}

		public void setMemberPrice(String memberPrice) {
			this.memberPrice = memberPrice;
		}

		/**
		 * The prepay amount.
		 */
		public String getPayment() {
			return payment;
		}

		public void setPayment(String payment) {
			this.payment = payment;
		}

		public String getRecommendWord() {
			return recommendWord;
		}

		/**
		 * "0" full payment only, "1" full or prepay, "2" prepay only.
		 */
		public String getSupport() {
			return support;
		}

		/**
		 * null hides the reminder row.
		 */
		public String getFriendlyReminder() {
			return friendlyReminder;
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

		public String getAllComment() {
			return allComment;
		}

		public String getGoodComment() {
			return goodComment;
		}
	}

	/**
	 * A picture: image is a goods or comment picture URL; picture and name are the URL and caption
	 * of a picture-text entry (getMenuDetails). Every getter may return null.
	 */
	public static class Pictures {
		private String image;
		private String picture;
		private String name;

		public String getImage() {
			return image;
		}

		public String getPicture() {
			return picture;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * A merchant selling the goods. Serializable because the list travels as the "allmerchant"
	 * extra.
	 */
	public static class Merchants implements Serializable {
		/**
		 * Fixed so that the "allmerchant" list reads back across builds with compatible fields.
		 */
		private static final long serialVersionUID = 1L;

		private String merchantId;
		private String name;
		private String mobile;
		private String avgScore;
		private String registerAddress;
		/**
		 * Kept as text; getRange never returns null, but the text can still fail to parse if it is
		 * not a number.
		 */
		private String range;

		public String getMerchantId() {
			return merchantId;
		}

		public String getName() {
			return name;
		}

		/**
		 * Phone numbers joined by "/".
		 */
		public String getMobile() {
			return mobile;
		}

		/**
		 * A numeric string, or null (callers parse it only when non-null).
		 */
		public String getAvgScore() {
			return avgScore;
		}

		public String getRegisterAddress() {
			return registerAddress;
		}

		/**
		 * The distance in km. A missing range reads as "0", because MerchantInfoAdapter parses it
		 * without a null check.
		 */
		public String getRange() {
			// A merchant sent without range yields "0", which parses to 0 km instead of throwing.
			return range != null ? range : "0";
		}
	}

	/**
	 * One line of the purchase notes. key may be null.
	 */
	public static class PurNotes {
		/**
		 * Each note is a single line of text with no value part.
		 */
		private String key;

		public String getKey() {
			return key;
		}
	}

	/**
	 * A user comment. Also the element of the comment list endpoints.
	 */
	public static class Comments {
		/**
		 * Comments is not Serializable, so comment lists cannot be put in an Intent as they stand.
		 */
		private String commentDate;
		private String userName;
		private String content;
		private String totalScore;
		/**
		 * The initializer covers a missing key. A JSON null overwrites it, and the getter's check
		 * covers that case.
		 */
		private ArrayList<Pictures> commentPicture = new ArrayList<Pictures>();

		public String getCommentDate() {
			return commentDate;
		}

		public String getUserName() {
			return userName;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Never null: absent pictures read as an empty list, which is kept.
		 */
		public ArrayList<Pictures> getCommentPicture() {
			if (commentPicture == null) {
				commentPicture = new ArrayList<Pictures>();
			}
			return commentPicture;
		}

		/**
		 * The score "0".."5". A missing score reads as "0", because CommentAdapter parses it
		 * without a null check.
		 */
		public String getTotalScore() {
			// With totalScore absent, the adapter parses "0" and shows zero stars.
			return totalScore != null ? totalScore : "0";
		}
	}

	/**
	 * A set menu: a name and its groups. name may be null or the text "null" (hidden).
	 */
	public static class Combo {
		private String name;
		/**
		 * The initializer covers a missing key. A JSON null overwrites it, and getGroups covers
		 * that case.
		 */
		private ArrayList<MenuGroup> groups = new ArrayList<MenuGroup>();

		public String getName() {
			return name;
		}

		/**
		 * Never null: absent groups read as an empty list, which is kept.
		 */
		public ArrayList<MenuGroup> getGroups() {
			if (groups == null) {
				groups = new ArrayList<MenuGroup>();
			}
			return groups;
		}

		/**
		 * A group of dishes within a set menu. name may be null or the text "null" (hidden).
		 */
		public static class MenuGroup {
			private String name;
			/**
			 * The initializer covers a missing key. A JSON null overwrites it, and getDetail
			 * covers that case.
			 */
			private ArrayList<Details> detail = new ArrayList<Details>();

			public String getName() {
				return name;
			}

			/**
			 * Never null: absent dishes read as an empty list, which is kept.
			 */
			public ArrayList<Details> getDetail() {
				if (detail == null) {
					detail = new ArrayList<Details>();
				}
				return detail;
			}

			/**
			 * One dish: name, quantity and unit (shown joined), and unit price (shown with "元").
			 * Every getter may return null.
			 */
			public static class Details {
				private String name;
				private String quantity;
				private String unit;
				/**
				 * Kept as text; the screen appends "元" without parsing it.
				 */
				private String unitPrice;

				public String getName() {
					return name;
				}

				public String getQuantity() {
					return quantity;
				}

				public String getUnit() {
					return unit;
				}

				public String getUnitPrice() {
					return unitPrice;
				}
			}
		}
	}
}
