/*
 * Groups one order's OrderInfo and OrderGoods with lists of OrderTicket, OrderPicture and
 * GoodsDetailData.Combo. The list getters substitute a new empty list when unset, whereas getOrder
 * and getGoods may return null. Only OrderTicket implements Parcelable, so single tickets can be
 * passed between Android components.
 */
package cn.galdedex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderDetailData {
	private OrderInfo order;
	private OrderGoods goods;
	private ArrayList<OrderTicket> ticket;
	private ArrayList<OrderPicture> pictures;
	private ArrayList<GoodsDetailData.Combo> combo;

	public OrderInfo getOrder() {
		return order;
	}

	public ArrayList<OrderTicket> getTicket() {
		return ticket == null ? new ArrayList<OrderDetailData.OrderTicket>() : ticket;
	}

	public OrderGoods getGoods() {
		return goods;
	}

	public ArrayList<OrderPicture> getPictures() {
		return pictures == null ? new ArrayList<OrderDetailData.OrderPicture>() : pictures;
	}

	public ArrayList<GoodsDetailData.Combo> getCombo() {
		return combo == null ? new ArrayList<GoodsDetailData.Combo>() : combo;
	}

	/**
	 * Goods data held by the order. Prices and the isFreeBooking, isOverdueBack and isAnytimeBack
	 * flags are raw strings with no parsing or defaults here.
	 */
	public static class OrderGoods {
		private String goodsId;
		private String name;
		private String validEndDate;
		private String showImage;
		private String originalPrice;
		private String payment;
		private String memberPrice;
		private String isFreeBooking;
		private String isOverdueBack;
		private String isAnytimeBack;
		private String recommendWord;

		public String getOriginalPrice() {
			return originalPrice;
		}

		public String getPayment() {
			return payment;
		}

		public String getIsFreeBooking() {
			return isFreeBooking;
		}

		public String getGoodsId() {
			return goodsId;
		}

		public String getName() {
			return name;
		}

		public String getValidEndDate() {
			return validEndDate;
		}

		public String getShowImage() {
			return showImage;
		}

		public String getMemberPrice() {
			return memberPrice;
		}

		public String getIsAnytimeBack() {
			return isAnytimeBack;
		}

		public String getIsOverdueBack() {
			return isOverdueBack;
		}

		public String getRecommendWord() {
			return recommendWord;
		}
	}

	/**
	 * Ticket number, state name and state, parcelled as three strings.
	 */
	public static class OrderTicket implements Parcelable {
		private String ticketNo;
		private String stateName;
		private String state;

		public String getState() {
			return state;
		}

		public String getTicketNo() {
			return ticketNo;
		}

		public String getStateName() {
			return stateName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.ticketNo);
			dest.writeString(this.stateName);
			dest.writeString(this.state);
		}

		/**
		 * Creates a ticket with every field null.
		 */
		public OrderTicket() {
		}

		/**
		 * Reads ticketNo, stateName and state in the same order writeToParcel writes them, so both
		 * sides must change together.
		 */
		protected OrderTicket(Parcel in) {
			this.ticketNo = in.readString();
			this.stateName = in.readString();
			this.state = in.readString();
		}

		/**
		 * Android looks up this static CREATOR to rebuild tickets, and arrays of tickets, from a
		 * parcel.
		 */
		public static final Parcelable.Creator<OrderTicket> CREATOR = new Parcelable.Creator<OrderDetailData.OrderTicket>() {
			public OrderTicket createFromParcel(Parcel source) {
				return new OrderTicket(source);
			}

			public OrderTicket[] newArray(int size) {
				return new OrderTicket[size];
			}
		};
	}

	/**
	 * Holds a single image string per picture entry.
	 */
	public static class OrderPicture {
		private String image;

		public String getImage() {
			return image;
		}
	}
}
