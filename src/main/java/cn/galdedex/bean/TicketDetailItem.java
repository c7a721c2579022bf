/*
 * Read-only record of a ticket's goods name, deadline, ticket number, QR code image and order id,
 * each a string returned as stored or null.
 */
package cn.galdedex.bean;

public class TicketDetailItem {
	private String goodsName;
	private String deadLine;
	private String ticketNo;
	private String qrCodeImage;
	private String orderId;

	public String getTicketNo() {
		return ticketNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public String getQrCodeImage() {
		return qrCodeImage;
	}

	public String getGoodsName() {
		return goodsName;
	}
}
