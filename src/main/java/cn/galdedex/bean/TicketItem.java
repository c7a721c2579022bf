/*
 * Read-only record of goods id and name, a ticketNos string and a deadline. ticketNos is returned
 * whole, with no splitting here.
 */
package cn.galdedex.bean;

public class TicketItem {
	private String goodsId;
	private String goodsName;
	private String ticketNos;
	private String deadLine;

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getTicketNos() {
		return ticketNos;
	}

	public String getDeadLine() {
		return deadLine;
	}

}
