/*
 * Abstract holder for an HTTP call's outcome (content length, content type, response text and
 * error code/description). Subclasses fill these fields in doProcess from the response stream and
 * character set.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.io.InputStream;

import org.apache.log4j.Logger;

public abstract class HttpResponse 
{
	static protected Logger log = TxnLogger.getLogger(HttpResponse.class.getName());

	// HTTP的数据内容长度
	protected long contentLength = 0;

	// 内容的类型
	protected String contentType = null;

	// 返回的响应内容
	protected String response = null;
	
	// 出错的原因
	private String errorCode = "000000";
	/**
	 * The error code defaults to "000000", while this description stays null until setErrorDesc is
	 * called.
	 */
	private String errorDesc = null;

	public String getResponse() {
		return response;
	}

	public void setResponse(String result) {
		this.response = result;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		// A null description is replaced by a fixed generic message, so after this call the field
		// is never null.
		if (errorDesc == null)
		{
			this.errorDesc = "调用服务时产生未知错误";
			return;
		}
		
		// Keeps only the text after the first " ==> "; 5 is the separator's length. For example,
		// "svc ==> timeout" gives "timeout". A separator at index 0 keeps the whole string.
		int ptr = errorDesc.indexOf(" ==> ");
		if (ptr > 0)
		{
			this.errorDesc = errorDesc.substring( ptr + 5 );
		}
		else
		{
			this.errorDesc = errorDesc;
		}
	}
    
	abstract public void doProcess(String character_set, InputStream is) throws TxnException;
}
