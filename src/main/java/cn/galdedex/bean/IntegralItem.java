/*
 * Read-only record of title, activeDate, comma and score strings, each returned as stored or null
 * when unset.
 */
package cn.galdedex.bean;

public class IntegralItem {

	private String title;
	private String activeDate;
	private String comma;
	private String score;

	public String getTitle() {
		return title;
	}

	public String getActiveDate() {
		return activeDate;
	}

	public String getComma() {
		return comma;
	}

	public String getScore() {
		return score;
	}
}
