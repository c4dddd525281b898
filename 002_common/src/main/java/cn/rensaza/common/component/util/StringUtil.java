/*
 * Small string conversions: hex in both directions, HTML escaping through XmlUtil.filter,
 * percent-encoding of non-ASCII characters, and escaping for JavaScript strings.
 */
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.xml.XmlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>Description: 字符串处理工具类</p>
 */
public class StringUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转为十六进制字符串(大写，每字节两位)
	 */
	public static String byte2hex(byte[] data) {
		StringBuffer result = new StringBuffer(data.length * 2);
		for (int ii = 0; ii < data.length; ii++) {
			// Masking with 0x0F drops the sign extension, so byte -1 gives FF.
			result.append(HEX[(data[ii] >> 4) & 0x0F]);
			result.append(HEX[data[ii] & 0x0F]);
		}
		return result.toString();
	}

	/**
	 * 十六进制字符串转为字节数组，大小写均可
	 */
	public static byte[] hex2byte(String hex) {
		// An odd trailing character is ignored, so ABC gives the single byte 0xAB. FF parses as
		// 255 and the cast makes it -1.
		byte[] result = new byte[hex.length() / 2];
		for (int ii = 0; ii < result.length; ii++) {
			result[ii] = (byte) Integer.parseInt(hex.substring(ii * 2, ii * 2 + 2), 16);
		}
		return result;
	}

	/**
	 * 转换HTML特殊字符(& < > " ')，用于放在属性值中的文本
	 */
	public static String filter(String value) {
		return XmlUtil.filter(value);
	}

	/**
	 * URL参数值中的汉字等非ASCII字符按指定字符集编码，ASCII字符保持不变
	 */
	public static String fromGB2312(String value, String encoding) throws UnsupportedEncodingException {
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < value.length(); ii++) {
			char c = value.charAt(ii);
			if (c < 0x80) {
				result.append(c);
			} else if (Character.isHighSurrogate(c) && ii + 1 < value.length()) {
				result.append(URLEncoder.encode(value.substring(ii, ii + 2), encoding));
				ii++;
			} else {
				result.append(URLEncoder.encode(String.valueOf(c), encoding));
			}
		}
		return result.toString();
	}

	/**
	 * 用于JavaScript单引号字符串的信息：反斜杠加倍，换行转为\n
	 */
	public static String replaceSlash(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for line breaks are not doubled
		// again. CRLF is replaced before lone LF and CR so it becomes a single escape.
		return value.replace("\\", "\\\\").replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
	}
}
