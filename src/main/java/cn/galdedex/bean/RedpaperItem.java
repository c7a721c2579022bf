package cn.galdedex.bean;

/**
 * Plain holder. ticketMoney stays a string, and every getter may return null.
 */
public class RedpaperItem {
	private String title;
	private String comma;
	private String ticketMoney;
	private String activeDate;

	public String getTitle() {
		return title;
	}

	public String getComma() {
		return comma;
	}

	public String getTicketMoney() {
		return ticketMoney;
	}

	public String getActiveDate() {
		return activeDate;
	}

}
