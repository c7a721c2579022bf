/*
 * Plain holder pairing a displayed city name with the index letter that PinyinComparator orders
 * by; both fields stay null until their setters run, and the comparator treats a null as "".
 */
package cn.galdedex.bean;

/**
 * A row of the city index list: the city name and its upper-case initial letter ("#" when the
 * name does not start with A-Z). Built locally, never parsed from JSON.
 */
public class SortModel {
	private String name;
	private String sortLetters;

	public SortModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
