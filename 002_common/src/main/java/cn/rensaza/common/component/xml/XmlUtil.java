/*
 * Appends XML text to a caller's StringBuffer: the declaration, attributes and elements, with
 * values escaped by filter. Names and prefixes are written exactly as given.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.context.DataBus;

/**
 * <p>Description: 生成XML文本的工具函数</p>
 */
public class XmlUtil {

	/**
	 * 写入XML文件头
	 * @param result 输出缓冲区
	 * @param charset 字符集
	 */
	public static void prepareXmlHead(StringBuffer result, String charset) {
		// Only the charset name is written; the caller must encode the final text to match it.
		result.append("<?xml version=\"1.0\" encoding=\"").append(charset).append("\"?>\n");
	}

	/**
	 * 转换XML/HTML的特殊字符
	 * @param value 原字符串
	 * @return 转换后的字符串，空值时返回null
	 */
	public static String filter(String value) {
		if (value == null)
			return null;
		StringBuffer result = new StringBuffer(value.length() + 16);
		for (int ii = 0; ii < value.length(); ii++) {
			char ch = value.charAt(ii);
			// Example: a<b&c becomes a&lt;b&amp;c; every other character is copied unchanged.
			switch (ch) {
			case '&': result.append("&amp;"); break;
			case '<': result.append("&lt;"); break;
			case '>': result.append("&gt;"); break;
			case '"': result.append("&quot;"); break;
			case '\'': result.append("&#39;"); break;
			default: result.append(ch);
			}
		}
		return result.toString();
	}

	/**
	 * 写入属性 name="value"，值为空时不写
	 */
	public static void addProperty(StringBuffer result, String name, String value) {
		if (value == null)
			return;
		// The leading space separates this attribute from the tag name or the previous attribute;
		// the value is escaped, the name is not.
		result.append(' ').append(name).append("=\"").append(filter(value)).append('"');
	}

	/**
	 * 写入记录中的字段作为属性，字段不存在时不写
	 */
	public static void addProperty(StringBuffer result, DataBus record, String name) {
		addProperty(result, name, record.getValue(name));
	}

	/**
	 * 写入记录中的字段作为元素，字段不存在时不写
	 */
	public static void addElement(StringBuffer result, String prefix, DataBus record, String name) {
		String value = record.getValue(name);
		if (value != null)
			addElement(result, prefix, name, value);
	}

	/**
	 * 写入元素 prefix&lt;name&gt;text&lt;/name&gt;
	 */
	public static void addElement(StringBuffer result, String prefix, String name, String text) {
		// prefix is written unescaped before the tag, and each element ends with a newline.
		result.append(prefix).append('<').append(name).append('>').append(filter(text));
		result.append("</").append(name).append(">\n");
	}
}
