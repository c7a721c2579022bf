package cn.galdedex.bean;

/**
 * ticketNos is one string, not a list, and getters may return null.
 */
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
