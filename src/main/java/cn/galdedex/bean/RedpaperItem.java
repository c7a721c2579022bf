/*
 * Read-only record of title, comma, ticketMoney and activeDate strings, each returned as stored
 * and null when unset.
 */
package cn.galdedex.bean;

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
