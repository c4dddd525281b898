/*
 * Abstract HTTP client plugin. getInstance obtains the implementation registered under
 * HttpClient's class name in PluginCollection, sets the host and runs the init hook. Each instance
 * holds the shared request state (document, upload file list, timeout, content type) and the
 * method and result responses that the abstract login, post, download and service calls of
 * subclasses work with.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

import org.apache.log4j.Logger;

public abstract class HttpClient implements Plugin {

	static protected Logger log = TxnLogger.getLogger(HttpClient.class.getName());

	public static final String REQ_POST = "post";

	public static final String REQ_XML = "xml";

	public static final String REQ_SOAP = "soap";

	public static final String RES_POST = "post";

	public static final String RES_XML = "xml";

	public static final String RES_SOAP = "soap";

	// 访问地址
	protected String host = null;

	/**
	 * Default timeout value; the unit is set by the subclass that applies it.
	 */
	protected int timeout = 60000;

	// 请求内容的类型， 一般用于soap
	protected String contentType = null;

	// 准备上传的文件名称
	protected StringArray fileList = new StringArray();

	// 准备发送的数据信息
	protected HtmlDocument document = new HtmlDocument();

	// 当前的提交方法
	protected HttpResponse method = null;

	// 方法执行的结果
	protected HttpResponse result = null;
	
	/**
	 * The class is registered under HttpClient's class name regardless of the name argument, which
	 * is the key getInstance reads back.
	 */
	public void register(String name, Class clazz){
		PluginCollection instance = PluginCollection.getInstance();
		instance.register( HttpClient.class.getName(), clazz );
	}

	/**
	 * setHost runs before init, so an init override can rely on the normalised host.
	 */
	public static HttpClient getInstance(String host) throws TxnException {
		HttpClient instance = (HttpClient) PluginCollection
				.getObject(HttpClient.class.getName());
		instance.setHost(host);
		instance.init();
		return instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		if (host.endsWith("/"))
			host = host.substring(0, host.length() - 1);
		this.host = host;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public HttpResponse getMethod() {
		return method;
	}

	public void setMethod(HttpResponse method) {
		this.method = method;
	}

	public HttpResponse getResult() {
		return result;
	}

	public void setResult(HttpResponse result) {
		this.result = result;
	}

	public HtmlDocument getDocument() {
		return document;
	}

	public void setDocument(HtmlDocument document) {
		this.document = document;
	}

	public StringArray getFileList() {
		return fileList;
	}

	public void setFileList(StringArray fileList) {
		this.fileList = fileList;
	}

	public void addUploadFile(String fileName) {
		this.fileList.add(fileName);
	}

	/**
	 * Empty hook called once by getInstance after the host is set; subclasses override it for
	 * setup.
	 */
	protected void init() {

	}

	/**
	 * 登录，用于在系统运行期间设定登录身份<br>
	 * <br>
	 * 
	 */
	abstract public void login(String userName) throws TxnException;

	/**
	 * 登录，用于在系统运行期间设定登录身份<br>
	 * <br>
	 * 
	 */
	abstract public void login(String userName, String password) throws TxnException;

	/**
	 * 直接执行一个POST服务<br>
	 * <br>
	 * 
	 */
	abstract public void doPost(String authentication, String receiver,
		String[] codeName, HttpResponse response) throws TxnException;

	/**
	 * 直接执行一个POST服务<br>
	 * <br>
	 * 
	 */
	abstract public void doPost(String authentication, String receiver,
		HttpResponse response) throws TxnException;
	
	abstract public void download(String downloadURL, String saveFullFileName) throws TxnException;

	/**
	 * XML方式请求<br>
	 * <br>
	 * 
	 */
	abstract public void doXmlService(String receiver) throws TxnException;

	/**
	 * SOAP方式请求<br>
	 * <br>
	 * 
	 */
	abstract public void doSoapService(String receiver) throws TxnException;

	/**
	 * POST方式请求<br>
	 * <br>
	 * 
	 */
	abstract public void doPostService(String authentication) throws TxnException;

	/**
	 * HTML方式请求<br>
	 * <br>
	 * 
	 */
	abstract public void doHtmlService(String authentication) throws TxnException;

}
