/*
 * Orders city index rows in three steps: by group ("@", then letters, then "#"), then by the
 * letter itself, then by name, so rows that share a letter still get a fixed order.
 */
package cn.galdedex.common;

import java.util.Comparator;

import cn.galdedex.bean.SortModel;

/**
 * 按拼音首字母排序: "@" first, "#" last, the letters A-Z between them, then by name.
 *
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		int r = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
		if (r != 0) {
			return r;
		}
		// A null letter ranks with the letters and compares as "", so it sorts before "A".
		r = text(o1.getSortLetters()).compareTo(text(o2.getSortLetters()));
		if (r != 0) {
			return r;
		}
		// Names compare by UTF-16 code units, not by pinyin.
		return text(o1.getName()).compareTo(text(o2.getName()));
	}

	/** "@" before letters, "#" after them */
	private static int rank(String letters) {
		if ("@".equals(letters)) {
			return 0;
		}
		if ("#".equals(letters)) {
			return 2;
		}
		return 1;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
