/*
 * Converts a plain decimal amount string into upper-case Chinese money wording, digit by digit.
 * Each digit is written as its capital numeral and then its place word, and the text ends with 整
 * for whole amounts or 零分 when there is a single decimal place. Input is checked twice: once by
 * parsing it as a float, then by length and per character.
 */
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

/**
 * 将阿拉伯数字的货币格式转换为中文货币模式；
 */
public class ChineseMoney {

	protected final static String[] DIGITS = { "零", "壹", "贰", "叁", "肆", "伍",
			"陆", "柒", "捌", "玖" };

	/**
	 * Read right to left from 元 at index 3, this string gives the place word for each digit; index
	 * 0 is 分, index 1 is 角, and index 15 is the highest whole place, which allows up to 13 whole
	 * digits.
	 */
	protected final static String UNITS = "分角整元拾佰仟万拾佰仟亿拾佰仟";

	public static String convert(String src) throws TxnException {
		if (src == null) {
			return null;
		}
		src = src.trim();
		if (src.length() == 0) {
			return "";
		}
		try {
			// 这句话只是用于检查输入数据格式是否合法；
			Float.parseFloat(src);
		} catch (Exception e) {
			throw new TxnDataException("100105:数据格式错误", "金额的格式错误，只能精确到仟亿，小数点只能两位", e);
		}

		int len = src.indexOf('.');
		if (len < 0) {
			len = src.length();
		}
		// This limits input to 13 whole digits and at most two decimals; "12.345" has 4 characters
		// from the point onward, so it is rejected.
		if (len > UNITS.length() - 3 || src.length() - len > 3) {
			throw new TxnDataException("100105:数据格式错误", "金额的格式错误，只能精确到仟亿，小数点只能两位");
		}
		StringBuffer result = new StringBuffer(64);
		int idx = 0;
		String num = "";
		String unit = "";
		for (int i = 0; i < src.length(); i++) {
			if (i == len) {
				continue;
			}
			// Every kept character must be a digit; a sign or exponent that Float.parseFloat
			// accepts is rejected as a format error.
			idx = src.charAt(i) - '0';
			if (idx < 0 || idx >= DIGITS.length) {
				throw new TxnDataException("100105:数据格式错误", "金额的格式错误，只能精确到仟亿，小数点只能两位");
			}
			num = DIGITS[idx];
			result.append(num);
			// 为了拾佰仟等多重出现的问题;
			idx = len - i + 2;
			unit = UNITS.substring(idx, idx + 1);
			result.append(unit);
		}
		// 补齐省略的量词;
		if ((len == src.length()) || (len == src.length() - 1)) {
			result.append("整");
		}
		if (len == src.length() - 2) {
			result.append("零分");
		}
		return result.toString();
	}

}
