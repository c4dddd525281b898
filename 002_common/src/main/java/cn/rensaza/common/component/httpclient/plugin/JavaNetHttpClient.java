/*
 * An HTTP client built on HttpURLConnection. Each service call turns the inherited document into a
 * body with FormBodyProcess or XmlBodyProcess, opens a connection through open, writes it with
 * send, and reads the reply with receive. receive hands the stream to an HttpResponse and stores
 * that object in result. An explicit authentication string overrides the Basic credential set by
 * login, each connection is disconnected in a finally block, and IOExceptions are wrapped as
 * TxnDataException naming the URL.
 */
package cn.rensaza.common.component.httpclient.plugin;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.httpclient.HttpClient;
import cn.rensaza.common.component.httpclient.HttpResponse;
import cn.rensaza.common.component.security.Base64;
import cn.rensaza.common.component.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>Description: 用java.net实现的HTTP客户端插件。
 * receiver是相对host的地址；authentication是请求头Authorization的内容，为null时使用login设定的身份；
 * codeName[0]是请求的字符集，codeName[1]是应答的字符集(缺省取应答头中的字符集)。
 * POST、XML服务以表单方式提交文档(有上传文件时为multipart)，XML、SOAP服务的应答按XmlResponse解析，
 * 设定了method时用method处理应答；处理应答的对象保存在result中。</p>
 */
public class JavaNetHttpClient extends HttpClient
{
	/**
	 * Error code and text used when a service call fails to connect or transfer.
	 */
	private static final String HTTP_ERROR = "HTTP01:调用HTTP服务时错误";

	// login设定的身份
	private String authorization = null;

	public void login(String userName) throws TxnException
	{
		// Logging in with only a user name uses an empty password.
		login(userName, "");
	}

	public void login(String userName, String password) throws TxnException
	{
		try {
			// Builds a Basic credential from user:password encoded as UTF-8 and then Base64. It is
			// kept and sent with every later request that has no authentication of its own.
			authorization = "Basic " + Base64.encodeBytes((userName + ":" + password).getBytes("UTF-8"));
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.CHARSET_ERROR, "生成登录信息时错误", e);
		}
	}

	public void doPost(String authentication, String receiver, String[] codeName, HttpResponse response) throws TxnException
	{
		// The request charset defaults to the system charset. The response charset stays null so
		// that receive reads it from the reply's Content-Type.
		String charset = (codeName != null && codeName.length > 0) ? codeName[0] : TxnConstants.CHARSET_NAME;
		String resCharset = (codeName != null && codeName.length > 1) ? codeName[1] : null;
		String url = getUrl(receiver);
		FormBodyProcess body = new FormBodyProcess();
		// The document fills the form processor before any connection is opened, so a failure here
		// leaves nothing to disconnect.
		document.prepareRequestData(body);
		HttpURLConnection conn = open(url, "POST", authentication);
		try {
			// Without files the fields go URL-encoded; with files a multipart body is built with a
			// boundary derived from the current time.
			if (fileList.size() == 0) {
				send(conn, "application/x-www-form-urlencoded; charset=" + charset, body.getQuery(charset).getBytes(charset));
			} else {
				String boundary = "----rensaza" + System.currentTimeMillis();
				send(conn, "multipart/form-data; boundary=" + boundary, body.getMultipart(charset, boundary, fileList.toArray()));
			}
			// receive runs inside the try so its I/O errors are wrapped too and the connection is
			// still disconnected.
			receive(conn, resCharset, response);
		} catch (IOException e) {
			throw new TxnDataException(HTTP_ERROR, "访问[" + url + "]时错误", e);
		} finally {
			conn.disconnect();
		}
	}

	public void doPost(String authentication, String receiver, HttpResponse response) throws TxnException
	{
		doPost(authentication, receiver, null, response);
	}

	public void download(String downloadURL, String saveFullFileName) throws TxnException
	{
		// A URL containing :// is used as given; anything else is taken relative to host.
		String url = (downloadURL.indexOf("://") > 0) ? downloadURL : getUrl(downloadURL);
		// No authentication argument is passed, so only a credential set by login is sent.
		HttpURLConnection conn = open(url, "GET", null);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = conn.getInputStream();
			os = FileUtil.openWriteFile(saveFullFileName);
			FileUtil.copy(is, os);
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_DOWNLOAD_ERROR, "下载[" + url + "]时错误", e);
		} finally {
			// The streams and the connection are released whether or not the copy succeeded.
			FileUtil.closeInputStream(is);
			FileUtil.closeOutputStream(os);
			conn.disconnect();
		}
	}

	public void doXmlService(String receiver) throws TxnException
	{
		// Posts the document as form data and parses the reply as XML, unless a method handler is
		// set.
		doPost(null, receiver, null, getMethod(new XmlResponse()));
	}

	public void doSoapService(String receiver) throws TxnException
	{
		// The default content type is text/xml in UTF-8. The charset named in the type is used
		// both in the XML declaration and to encode the bytes.
		String type = (contentType != null) ? contentType : "text/xml; charset=UTF-8";
		String charset = getCharset(type);
		XmlBodyProcess body = new XmlBodyProcess();
		document.prepareRequestData(body);
		// The body processor's toString gives the document as XML, which is wrapped in a SOAP 1.1
		// envelope and body.
		String text = "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>\n"
			+ body + "</soap:Body></soap:Envelope>\n";
		String url = getUrl(receiver);
		HttpURLConnection conn = open(url, "POST", null);
		try {
			// An empty quoted SOAPAction header is sent with the request.
			conn.setRequestProperty("SOAPAction", "\"\"");
			send(conn, type, text.getBytes(charset));
			receive(conn, null, getMethod(new XmlResponse()));
		} catch (IOException e) {
			throw new TxnDataException(HTTP_ERROR, "访问[" + url + "]时错误", e);
		} finally {
			conn.disconnect();
		}
	}

	public void doPostService(String authentication) throws TxnException
	{
		// Posts to host itself (null receiver) and reads the reply as text, unless a method
		// handler is set.
		doPost(authentication, null, null, getMethod(new TextResponse()));
	}

	/**
	 * 以GET方式请求host，文档作为查询参数
	 */
	public void doHtmlService(String authentication) throws TxnException
	{
		FormBodyProcess body = new FormBodyProcess();
		document.prepareRequestData(body);
		String url = host;
		try {
			// Here the query is always built in the system charset.
			String query = body.getQuery(TxnConstants.CHARSET_NAME);
			if (query.length() > 0) {
				// Joins with & when host already has a ? after its first character, otherwise with
				// ?. An empty document leaves the URL unchanged.
				url = url + (url.indexOf('?') > 0 ? "&" : "?") + query;
			}
			HttpURLConnection conn = open(url, "GET", authentication);
			try {
				receive(conn, null, getMethod(new TextResponse()));
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new TxnDataException(HTTP_ERROR, "访问[" + url + "]时错误", e);
		}
	}

	/**
	 * 相对host的地址，如"/txn100001.ajax"或"txn100001.ajax"
	 */
	private String getUrl(String receiver)
	{
		// A leading slash is not doubled: both txn1.ajax and /txn1.ajax become host/txn1.ajax. A
		// null or empty receiver gives host itself.
		if (receiver == null || receiver.length() == 0) {
			return host;
		}
		return receiver.startsWith("/") ? host + receiver : host + "/" + receiver;
	}

	private HttpResponse getMethod(HttpResponse response)
	{
		// A preset method handler always replaces the default response object.
		return (method != null) ? method : response;
	}

	private HttpURLConnection open(String url, String verb, String authentication) throws TxnException
	{
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(verb);
			// The same timeout value applies to connecting and to each read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// An explicit authentication argument overrides the login credential; with neither, no
			// Authorization header is sent.
			String auth = (authentication != null) ? authentication : authorization;
			if (auth != null) {
				conn.setRequestProperty("Authorization", auth);
			}
			return conn;
		} catch (IOException e) {
			throw new TxnDataException(HTTP_ERROR, "连接[" + url + "]时错误", e);
		}
	}

	private static void send(HttpURLConnection conn, String type, byte[] data) throws IOException
	{
		// Output must be enabled before the stream is opened. The stream is closed even when
		// writing fails.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", type);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	private void receive(HttpURLConnection conn, String charset, HttpResponse response) throws IOException, TxnException
	{
		// HttpURLConnection throws an IOException here for error statuses, so such replies reach
		// the caller as a wrapped failure instead of being processed.
		InputStream is = conn.getInputStream();
		try {
			response.setContentType(conn.getContentType());
			response.setContentLength(conn.getContentLengthLong());
			// An explicit charset wins; otherwise the Content-Type header decides, falling back to
			// the system charset.
			response.doProcess(charset != null ? charset : getCharset(conn.getContentType()), is);
			// result is set only after processing succeeds, so a failed call leaves the previous
			// result in place.
			result = response;
		} finally {
			FileUtil.closeInputStream(is);
		}
	}

	/**
	 * 取内容类型中的字符集，没有时为系统缺省字符集
	 */
	private static String getCharset(String type)
	{
		// Matching is case-insensitive. Example: text/html; Charset="GBK"; x=1 gives GBK, taking
		// the text after charset= up to the next semicolon, without quotes or spaces.
		int ptr = (type == null) ? -1 : type.toLowerCase().indexOf("charset=");
		if (ptr < 0) {
			return TxnConstants.CHARSET_NAME;
		}
		String charset = type.substring(ptr + 8).trim();
		int end = charset.indexOf(';');
		return (end < 0 ? charset : charset.substring(0, end)).replace("\"", "").trim();
	}
}
