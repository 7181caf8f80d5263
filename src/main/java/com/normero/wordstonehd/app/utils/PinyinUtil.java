/*
 * Turns Chinese text into pinyin for search, either as full syllables or as their first letters.
 * Both public methods walk the string one char at a time through toPinyin, which uses a shared
 * lowercase, toneless output format. Any char without a reading is kept unchanged.
 */
package com.normero.wordstonehd.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按全拼及简拼检索
 */
public class PinyinUtil {

	private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 gives lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼，例如"张伟"得到"zhangwei"。非汉字原样保留。
	 */
	public static String getPinYin(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String py = toPinyin(c);
			if (py != null) {
				sb.append(py);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 简拼，例如"张伟"得到"zw"。非汉字原样保留。
	 */
	public static String getPinYinHeadChar(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			// Non-Chinese chars are kept whole, not cut to a first letter, so "Tom张" gives "Tomz"
			// here and "Tomzhang" from getPinYin.
			String py = toPinyin(c);
			if (py != null) {
				sb.append(py.charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A character's first reading, or null when it is not a Chinese character.
	 */
	private static String toPinyin(char c) {
		try {
			String[] pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pys != null && pys.length > 0) {
				// A character with several readings yields only its first, so a heteronym always
				// maps to one fixed syllable.
				return pys[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}
}
