package com.kr4.kr4lib.utils;

/**
 * Small helpers.
 */
public class KR4Utils {

	/**
	 * English ordinal suffix of a number: 1 "st", 2 "nd", 3 "rd", 11-13 and the rest "th".
	 */
	public static String getOrdinalSuffix(int number) {
		int n=Math.abs(number);
		if (n%100>=11 && n%100<=13) {
			return "th";
		}
		switch (n%10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}
}
