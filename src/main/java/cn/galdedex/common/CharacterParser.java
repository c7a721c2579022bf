/*
 * Turns Chinese text into toneless lower-case pinyin, one character at a time, for building sort
 * keys and index letters. A single lazily created instance holds the pinyin4j output format.
 * getSelling checks a small table of place-name readings before it asks pinyin4j, so that these
 * polyphones come out as they are read in city names.
 */
package cn.galdedex.common;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j)
 *
 */
public class CharacterParser {

	private static CharacterParser characterParser;

	/**
	 * Place-name readings of polyphones whose first pinyin4j reading is another one
	 * (长沙, 重庆, 厦门, 蚌埠).
	 */
	private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();
	static {
		PLACE_READINGS.put('长', "chang");
		PLACE_READINGS.put('重', "chong");
		PLACE_READINGS.put('厦', "xia");
		PLACE_READINGS.put('蚌', "beng");
	}

	/**
	 * Lower case, no tone marks and ü written as "v", so results compare as plain ASCII.
	 */
	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * 词组转拼音: each Chinese character becomes its first reading in lower case without tone
	 * ("无锡" → "wuxi"), or its place-name reading; any other character is kept as it is.
	 * Null gives "".
	 */
	public String getSelling(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] readings = null;
			// The table wins over pinyin4j for every occurrence of these characters, not only
			// inside city names; e.g. "重庆" gives "chong" for 重 followed by pinyin4j's reading of
			// 庆.
			if (PLACE_READINGS.containsKey(c)) {
				readings = new String[] { PLACE_READINGS.get(c) };
			} else if (c > 0x7f) {
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					readings = null;
				}
			}
			if (readings != null && readings.length > 0) {
				buffer.append(readings[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
