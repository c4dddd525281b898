/*
 * Wraps one HttpServletResponse to send files and XML back to the browser.
 * downloadFile(TxnContext) turns the context's download list into DownloadFileInfo objects and
 * sends a single file directly or several as one zip attachment. forwardXmlPage and
 * forwardXmlErrorPage build a GBK XML document in a StringBuffer, holding an error-code element
 * plus either form values taken from the context or an error description, and print it through the
 * writer. includePage includes another resource after adding an include flag to its query string.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.zip.ZipOutputStream;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoFileInfo;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.common.HtmlUtil;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.FormDefine;
import cn.rensaza.common.web.config.FormProperty;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * HttpServletResponse工具类
 * 
 */

public class ResponseUtil {
	protected static Logger log = TxnLogger.getLogger(ResponseUtil.class.getName());

	// HttpServletResponse
	private HttpServletResponse servletResponse = null;

	/**
	 * 构造函数
	 * 
	 * @param servletResponse
	 *            Servlet中的response对象
	 */
	public ResponseUtil(HttpServletResponse servletResponse) {
		this.servletResponse = servletResponse;
	}

	// 下载单一文件
	protected void downloadFile(DownloadFileInfo file) throws TxnException {
		String filename = file.getClientFileName();
		try 
		{
			// Re-reading the GBK bytes as ISO-8859-1 makes each byte one header character, so the
			// Content-disposition header carries the GBK-encoded name; if conversion fails the
			// name is used unchanged.
			filename = new String(filename.getBytes("GBK"), "ISO-8859-1");
		} catch (Exception e) {
		}

		// 根据不同的文件类型设置不同的内容类型
		String contentType = file.getContentType();
		// HTML and XML are sent inline with a GBK charset, XML also with no-cache; any other type
		// resets the response, clearing headers and buffered output, and is sent as an attachment
		// with the converted name.
		if (contentType.compareTo("text/html") == 0) {
			servletResponse.setContentType("text/html; charset=GBK");
		}
		else if (contentType.compareTo("text/xml")==0){
			servletResponse.setContentType("text/xml; charset=GBK");
			servletResponse.setHeader("Cache-Control","no-cache");
		} 
		else {
			servletResponse.reset();

			servletResponse.setHeader("Content-disposition", "attachment; filename=" + filename);

			// 设置下载的内容类型为某个application
			servletResponse.setContentType(contentType);
		}

		OutputStream bos = null;

		try {
			bos = servletResponse.getOutputStream();
		} catch (Exception e) {
			throw new TxnDataException("FILE05:下载文件错误", "下载文件[" + file.getLocalFileName() + "]时错误", e);
		}

		// DownloadFileInfo writes the content itself into the response stream.
		file.downloadFile(bos);
	}

	// 下载集合文件
	protected void downloadFiles(DownloadFileInfo[] fileList) throws TxnException {
		// Several files go out as one attachment named freeze.zip.
		servletResponse.reset();

		servletResponse.setHeader("Content-disposition", "attachment; filename=freeze.zip");

		// 设置下载的内容类型为某个application
		servletResponse.setContentType("application/zip");

		OutputStream bos = null;
		ZipOutputStream zos = null;
		try {
			bos = servletResponse.getOutputStream();
			zos = ZipOutputStream.getInstance(bos);
		} catch (Exception e) {
			throw new TxnDataException("FILE05:下载文件错误", "生成ZIP文件时错误", e);
		}

		int ii=0;
		try {
			// ii is declared outside the loop so the error message can name the file that failed;
			// TxnException passes through unchanged while other exceptions are wrapped with code
			// FILE05.
			for (ii = 0; ii < fileList.length; ii++) {
				fileList[ii].downloadFile(zos);
			}
		} catch (TxnException e) {
			throw e;
		} catch (Exception e) {
			throw new TxnDataException("FILE05:下载文件错误", "下载文件[" + fileList[ii].getLocalFileName() + "]时错误", e);
		} finally {
			// The zip stream is closed whether or not every file was written.
			zos.close();
		}
	}

	// 下载
	public void downloadFile(TxnContext context) throws TxnException {
		// 取出下传文件列表
		VoFileInfo[] downList = context.getConttrolData().getDownloadFileList();
		// A missing list throws before any output, and this exception reaches the caller, unlike
		// transfer errors below.
		if (downList == null) {
			throw new TxnDataException("FILE05:下载文件错误", "没有指定下传文件");
		}

		// 构造下传对象列表
		int len = downList.length;
		DownloadFileInfo[] files = new DownloadFileInfo[len];
		for (int ii = 0; ii < files.length; ii++) {
			files[ii] = new DownloadFileInfo(context, downList[ii]);
		}

		// 下传文件
		try {
			// Exactly one entry is sent directly; zero or several go through downloadFiles, so an
			// empty list still takes the zip path.
			if (files.length == 1) {
				downloadFile(files[0]);
			} else {
				downloadFiles(files);
			}
		} catch (TxnException e) {
			// Errors during the transfer are logged and not rethrown.
			log.error("下载文件时错误", e);
		}
	}

	public void includePage(HttpServletRequest request, String xurl) throws ServletException, IOException {
		// 处理HTML中带汉字的URL路径
		xurl = HtmlUtil.formatURL(xurl, WebConfig.getInstance().getCharsetName());

		// The flag is joined with & when a query string exists: /a.jsp?x=1 becomes
		// /a.jsp?x=1&@include-flag=true, and /a.jsp becomes /a.jsp?@include-flag=true.
		int ptr = xurl.indexOf("?");
		if (ptr > 0) {
			xurl = xurl + "&@include-flag=true";
		} else {
			xurl = xurl + "?@include-flag=true";
		}

		// 记录包含页面的路径
		log.info("include page encoding[" + servletResponse.getCharacterEncoding() + "] ==> " + xurl);

		// 包含JSP的内容
		RequestDispatcher rd = request.getRequestDispatcher(xurl);
		// With no dispatcher a 500 error is sent instead of including the page.
		if (rd == null) {
			servletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "没有找到页面[" + xurl + "]");
		} else {
			rd.include(request, servletResponse);
		}
	}

	// 生成XML页面数据
	public void forwardXmlPage(ActionDefine action, HttpServletRequest request) throws ServletException, IOException {
		// 得到FORM定义
		FormDefine form = action.getFormDefine();
		FormProperty[] properties = form.getFormProperties();

		// 准备XML数据
		StringBuffer result = new StringBuffer(512);
		XmlUtil.prepareXmlHead(result, "GBK");
		result.append("<context>\n");
		// Success documents carry error-code 000000; forwardXmlErrorPage uses the same layout with
		// the caller's code and a description.
		result.append("<error-code>000000</error-code>\n");

		// 把内容放入XML
		TxnContext context = (TxnContext)request.getAttribute("freeze-databus");
		// Without a freeze-databus context the document holds only the error code.
		if (context != null) {
			prepareXmlBody(result, context, properties);
		}
		result.append("</context>\n");

		// 传送数据到页面中
		servletResponse.setContentType("text/xml; charset=GBK");
		servletResponse.setHeader("Cache-Control","no-cache");
		servletResponse.getWriter().print(result.toString());
	}
	private void prepareXmlBody(StringBuffer result, TxnContext context, FormProperty[] properties) {
		for (int ii = 0; ii < properties.length; ii++) {
			// 判断是否记录集，记录集的判断：存在非空的前缀
			String prefixName = properties[ii].getPrefix();
			// Properties without a prefix become top-level elements read from the context; for
			// properties a, r.b, r.c, d with prefix r on b and c, a is written, b and c form one
			// run written as records of r, ii jumps to 2, and d is written next.
			if (prefixName == null || prefixName.length() == 0) {
				String propertyName = properties[ii].getName();
				String value = context.getValue(propertyName);
				addElement(result, propertyName, value);
			} else {
				int startPoint = ii;
				int stopPoint = ii + 1;
				// Properties sharing a prefix must be adjacent; the run from startPoint up to
				// stopPoint (exclusive) forms one record. A null prefix on a later property ends
				// the run.
				while (stopPoint < properties.length && prefixName.equals(properties[stopPoint].getPrefix())) {
					stopPoint++;
				}
				prepareXmlRecord(result, context, properties, startPoint, stopPoint);
				// 循环结束时会再加一，下一轮从stopPoint开始
				ii = stopPoint - 1;
			}
		}
	}
	private void prepareXmlRecord(StringBuffer result, TxnContext context, FormProperty[] properties, int startPoint, int stopPoint) {
		// 得到记录集对象
		String nodeName = properties[startPoint].getPrefix();
		Recordset list = null;
		try {
			// A lookup that throws is treated like a missing recordset; either that or an empty
			// recordset writes nothing for this run.
			list = context.getRecordset(nodeName);
		} catch (TxnException e) {
			list = null;
		}
		if (list == null || list.size() == 0) {
			return;
		}

		// 把每一条记录生成XML节点
		for (int ii = 0; ii < list.size(); ii++) {
			// Each record becomes one element named by the prefix, holding one child per property
			// in the run, with values read from that record rather than from the top-level
			// context.
			result.append("<");
			result.append(nodeName);
			result.append(">\n");
			DataBus data = list.get(ii);

			for (int jj = startPoint; jj < stopPoint; jj++) {
				String name = properties[jj].getName();
				String value = data.getValue(name);
				addElement(result, name, value);
			}

			result.append("</");
			result.append(nodeName);
			result.append(">\n");
		}
	}

	// 生成错误XML页面数据
	public void forwardXmlErrorPage(String errCode, String errDesc) throws ServletException, IOException {
		StringBuffer result = new StringBuffer(512);
		XmlUtil.prepareXmlHead(result, "GBK");
		result.append("<context>\n");

		addElement(result, "error-code", errCode);
		addElement(result, "error-desc", errDesc);

		result.append("</context>\n");

		// 传送数据到页面中
		servletResponse.setContentType("text/xml; charset=GBK");
		servletResponse.setHeader("Cache-Control","no-cache");
		servletResponse.getWriter().print(result.toString());
	}

	private void addElement(StringBuffer buffer, String name, String value) {
		// Null and empty values both become self-closing elements; other values pass through
		// XmlUtil.filter before being placed between the tags, while the name is written as given.
		if (value == null || value.length() == 0) {
			buffer.append("<");
			buffer.append(name);
			buffer.append("/>\n");
		}

		else {
			buffer.append("<");
			buffer.append(name);
			buffer.append(">");
			buffer.append(XmlUtil.filter(value));
			buffer.append("</");
			buffer.append(name);
			buffer.append(">\n");
		}
	}

	/**
	 * 刷新输出缓冲区的内容至客户浏览器
	 */
	public void flush() {

		try {
			// Write failures are only logged, never thrown to the caller.
			servletResponse.getWriter().flush();
		} catch (Exception e) {
			log.error("输出缓冲区的数据时错误", e);
		}
	}
}
