/*
 * Collects a request document into parallel lists of field names and values as the document visits
 * each node. It then renders them either as a URL-encoded query string or as a multipart body that
 * also streams in the listed files. Parent elements add a field only when they carry a value, and
 * closing callbacks add nothing.
 */
package cn.rensaza.common.component.httpclient.plugin;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.httpclient.HtmlBodyProcess;
import cn.rensaza.common.component.httpclient.HtmlNode;
import cn.rensaza.common.component.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * <p>Description: 把请求文档转换成表单数据，字段名是带路径的名称，如"记录:字段"，
 * 与FreezeForm读取请求参数的规则一致；有上传文件时生成multipart/form-data。</p>
 */
public class FormBodyProcess extends HtmlBodyProcess
{
	/**
	 * names and values grow together: entry i of one pairs with entry i of the other, and repeated
	 * names are kept in order.
	 */
	private ArrayList names = new ArrayList();

	private ArrayList values = new ArrayList();

	public void getElementContent(String prefix, HtmlNode node) throws TxnException
	{
		add(prefix, node);
	}

	public void getPreElementContent(String prefix, HtmlNode node) throws TxnException
	{
		// A parent element contributes a field only when it has a value of its own.
		if (node.getNodeValue() != null) {
			add(prefix, node);
		}
	}

	public void getPostElementContent(String prefix, HtmlNode node) throws TxnException
	{
	}

	public void getAttributeContent(String qualifiedName, HtmlNode node) throws TxnException
	{
		add(qualifiedName, node);
	}

	private void add(String prefix, HtmlNode node)
	{
		// Example: prefix record and node name message give the field record:message; a null
		// prefix gives just message.
		names.add(prefix == null ? node.getNodeName() : prefix + ":" + node.getNodeName());
		// A null value is sent as an empty string so the field still appears.
		values.add(node.getNodeValue() == null ? "" : node.getNodeValue());
	}

	/**
	 * 生成application/x-www-form-urlencoded的数据
	 */
	public String getQuery(String charset) throws IOException
	{
		StringBuffer result = new StringBuffer();
		// Names and values are each URL-encoded in the given charset; an empty list gives an empty
		// string.
		for (int ii = 0; ii < names.size(); ii++) {
			if (ii > 0) {
				result.append('&');
			}
			result.append(URLEncoder.encode((String) names.get(ii), charset)).append('=');
			result.append(URLEncoder.encode((String) values.get(ii), charset));
		}
		return result.toString();
	}

	/**
	 * 生成multipart/form-data的数据，上传文件的字段名是文件名(不含目录)
	 */
	public byte[] getMultipart(String charset, String boundary, String[] files) throws IOException, TxnException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (int ii = 0; ii < names.size(); ii++) {
			// Names and values are written without escaping, and each part ends with CRLF before
			// the next boundary.
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(ii) + "\"\r\n\r\n";
			os.write((head + values.get(ii) + "\r\n").getBytes(charset));
		}
		for (int ii = 0; ii < files.length; ii++) {
			String name = files[ii].replace('\\', '/');
			// Backslashes become slashes and only the last segment is kept, so C:\dir\a.txt is
			// sent as a.txt.
			name = name.substring(name.lastIndexOf('/') + 1);
			os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
			InputStream is = FileUtil.getResourceAsStream(files[ii]);
			try {
				// The file stream is closed even when copying fails.
				FileUtil.copy(is, os);
			} finally {
				FileUtil.closeInputStream(is);
			}
			os.write("\r\n".getBytes(charset));
		}
		// The boundary with two trailing dashes marks the end of the multipart body.
		os.write(("--" + boundary + "--\r\n").getBytes(charset));
		return os.toByteArray();
	}
}
