/*
 * Builds city name lists from Utils.cityList and sorts Config.cities by a letter key taken from
 * the GB2312 section of each character. sortCities replaces citiesList with a new sorted list
 * rather than editing the old one.
 */
package com.galnovia.jcnsyh.utils;

import com.galnovia.jcnsyh.model.home.CityModel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 城市列表：从首页加载的城市(Utils.cityList)取名称，按拼音首字母排序
 */
public class CitiesUtils {

	public static ArrayList<CityListItem> citiesList = new ArrayList<CityListItem>();

	/** GB2312 一级汉字按拼音排列，各字母起始的区位码 */
	private static final int[] SECTION_START = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final char[] SECTION_LETTER = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	/** 城市名称列表 */
	public static ArrayList<String> getCities() {
		ArrayList<String> cities = new ArrayList<String>();
		if (Utils.cityList != null) {
			for (CityModel model : Utils.cityList) {
				if (model.name != null) {
					cities.add(model.name);
				}
			}
		}
		return cities;
	}

	/** 把 Config.cities 按拼音首字母排序，结果放入 citiesList */
	public static void sortCities() {
		ArrayList<CityListItem> list = new ArrayList<CityListItem>();
		if (Config.cities != null) {
			for (String name : Config.cities) {
				list.add(new CityListItem(name, getPinYinHeadChar(name)));
			}
		}
		Collections.sort(list, new Comparator<CityListItem>() {
			@Override
			public int compare(CityListItem a, CityListItem b) {
				// Sorting uses only the letter key, and Collections.sort is stable, so cities with
				// the same initials keep their input order.
				return a.getPinYinName().compareTo(b.getPinYinName());
			}
		});
		citiesList = list;
	}

	/** 每个字的拼音首字母，字母数字原样大写，其它字符记为 # */
	public static String getPinYinHeadChar(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(firstLetter(text.charAt(i)));
		}
		return sb.toString();
	}

	private static char firstLetter(char c) {
		if (c < 0x80) {
			// ASCII letters and digits map to themselves in upper case; other ASCII characters
			// become #.
			return Character.isLetterOrDigit(c) ? Character.toUpperCase(c) : '#';
		}
		byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		// A character GB2312 cannot encode gives fewer than two bytes and becomes #.
		if (bytes.length < 2) {
			return '#';
		}
		// Turns the two bytes into a section-position number: bytes 0xB0 and 0xA1 give
		// (176-160)*100 + (161-160) = 1601.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < SECTION_LETTER.length; i++) {
			// SECTION_START has one more entry than SECTION_LETTER, so i+1 stays in range and the
			// last entry closes the final range; codes outside every range become #.
			if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
				return SECTION_LETTER[i];
			}
		}
		return '#';
	}
}
