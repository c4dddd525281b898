/*
 * Formats the current or a given time as compact date and time strings, parses those strings back
 * strictly, and spells a yyyyMMdd value out in Chinese characters. Each call builds its own
 * SimpleDateFormat, using the default time zone and locale, so no formatter is shared between
 * threads.
 */
package cn.rensaza.common.component.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Description: 日期处理工具类</p>
 * 日期格式yyyyMMdd，时间格式HHmmss，日期时间格式yyyyMMddHHmmss
 */
public class DateUtil {

	private static final String CHINESE_DIGITS = "〇一二三四五六七八九";

	/**
	 * 当前日期 yyyyMMdd
	 */
	public static String currentDate() {
		return format("yyyyMMdd", new Date());
	}

	/**
	 * 当前时间 HHmmss
	 */
	public static String currentTime() {
		return format("HHmmss", new Date());
	}

	/**
	 * 当前日期时间 yyyyMMddHHmmss
	 */
	public static String currentDateTime() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/**
	 * 当前时间，日志使用的格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String longDateTime() {
		return longDateTime(System.currentTimeMillis());
	}

	/**
	 * 指定时间(毫秒)，日志使用的格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String longDateTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(time));
	}

	/**
	 * 按长度解析yyyyMMddHHmmss、yyyyMMdd或HHmmss，不能解析时返回null
	 */
	public static Date parse(String value) {
		if (value == null) {
			return null;
		}
		String pattern;
		// The pattern is chosen by length alone (14, 8 or 6 characters); any other length returns
		// null without parsing.
		if (value.length() == 14) {
			pattern = "yyyyMMddHHmmss";
		} else if (value.length() == 8) {
			pattern = "yyyyMMdd";
		} else if (value.length() == 6) {
			pattern = "HHmmss";
		} else {
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		// Strict mode rejects impossible fields such as month 13 or day 32 instead of rolling them
		// over into the next month or year.
		df.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = df.parse(value, pos);
		// This parse overload returns at the first unusable character rather than throwing, so a
		// result that did not consume the whole string is refused.
		if (pos.getIndex() != value.length()) {
			return null;
		}
		return date;
	}

	/**
	 * yyyyMMdd转为中文日期，如20070429转为二〇〇七年四月二十九日
	 */
	public static String convertChineseDate(String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		if (value.length() != 8 || parse(value) == null) {
			throw new IllegalArgumentException("日期格式错误[" + value + "]");
		}
		StringBuffer result = new StringBuffer();
		// Each of the four year digits is looked up on its own rather than read as a number, so
		// every zero becomes 〇.
		for (int ii = 0; ii < 4; ii++) {
			result.append(CHINESE_DIGITS.charAt(value.charAt(ii) - '0'));
		}
		result.append('年');
		result.append(chineseNumber(Integer.parseInt(value.substring(4, 6))));
		result.append('月');
		result.append(chineseNumber(Integer.parseInt(value.substring(6, 8))));
		result.append('日');
		return result.toString();
	}

	// 1-31转为中文数字，如12为十二，20为二十
	private static String chineseNumber(int value) {
		String result = "";
		// Worked cases: 4 gives 四; 10 skips the tens digit and gives 十; 12 gives 十二; 29 gives 二十九;
		// 30 gives 三十, because a zero units digit is dropped.
		if (value >= 20) {
			result = result + CHINESE_DIGITS.charAt(value / 10);
		}
		if (value >= 10) {
			result = result + "十";
		}
		if (value % 10 != 0) {
			result = result + CHINESE_DIGITS.charAt(value % 10);
		}
		return result;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
