/*
 * Thin wrapper over java.util.Base64, using the basic encoder for output and the MIME decoder for
 * input.
 */
package cn.rensaza.common.component.security;

/**
 * <p>Description: Base64编码(标准字母表，带填充)</p>
 */
public class Base64 {

	/**
	 * 编码为Base64文本
	 */
	public static String encodeBytes(byte[] data) {
		// The output has no line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解码Base64文本，忽略空白和换行
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
