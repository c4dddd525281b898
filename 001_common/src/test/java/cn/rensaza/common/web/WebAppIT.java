/*
 * Starts the packaged web app once through WebTestSupport, signs in as admin and shares that
 * session across all tests. Each test posts form fields named like "record:field" to transaction
 * URLs, where .do answers with an HTML page and .ajax with XML, and then looks for markers in the
 * answer. Order numbers carry the current milliseconds, so rows written by different tests and
 * runs can be told apart.
 */
package cn.rensaza.common.web;

import static cn.rensaza.common.web.WebTestSupport.call;
import static cn.rensaza.common.web.WebTestSupport.login;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 在Jetty中启动打包后的Web目录，通过HTTP运行交易；数据库由scripts/mariadb.sh准备</p>
 */
public class WebAppIT
{
	/** admin签到后的Session */
	private static String session;

	/**
	 * Runs once before all tests, so every call reuses the same session.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		session = login("admin", "admin");
	}

	/** 增加一个订单，返回增加后(接着查看订单交易)的页面 */
	private static String insertOrder(String orderNo, String flowNo) throws IOException
	{
		// The arguments to call are the path and the session, followed by name/value pairs. The
		// insert chains into the order view page, which is returned.
		return call("/txn100003.do", session, "inner-flag:flowno", flowNo,
				"record:order_no", orderNo, "record:customer", "客户" + orderNo, "record:amount", "12.5");
	}

	private static String orderId(String page)
	{
		// 30 is the length of the searched text name="record:order_id" value=", so ptr lands on
		// the first character of the id. The page must contain this field.
		int ptr = page.indexOf("name=\"record:order_id\" value=\"") + 30;
		// The id runs up to the next double quote.
		return page.substring(ptr, page.indexOf('"', ptr));
	}

	@Test
	public void startsWithoutErrorInLog()
	{
		assertTrue(WebTestSupport.startLog.contains("==> 开始运行系统[rensaza]"));
		// (?s) lets .* span line breaks. The check fails if any log line starts with digits and
		// spaces followed by ERROR or FATAL, and the failure message is the whole log.
		assertFalse(WebTestSupport.startLog, WebTestSupport.startLog.matches("(?s).*\\n\\d+ +(ERROR|FATAL) .*"));
	}

	@Test
	public void insertChainsToOrderPage() throws Exception
	{
		String orderNo = "A" + System.currentTimeMillis();
		String page = insertOrder(orderNo, String.valueOf(System.nanoTime()));
		assertTrue(page, page.contains("<span id=\"order-no\">" + orderNo + "</span>"));
		assertTrue(page.contains("value=\"客户" + orderNo + "\""));
	}

	@Test
	public void listUpdateAndDeleteOrder() throws Exception
	{
		String orderNo = "B" + System.currentTimeMillis();
		String id = orderId(insertOrder(orderNo, String.valueOf(System.nanoTime())));
		// Lists orders filtered by customer. Each row links to its order through record:order_id.
		String list = call("/txn100001.do", session, "select-key:customer", "客户" + orderNo);
		assertTrue(list, list.contains("record:order_id=" + id + "\">" + orderNo + "</a>"));
		String page = call("/txn100004.do", session, "record:order_id", id, "record:remark", "加急");
		assertTrue(page, page.contains("name=\"record:remark\" value=\"加急\""));
		// The delete answers with the list page again, which must no longer link the deleted id.
		list = call("/txn100005.do", session, "record:order_id", id, "select-key:customer", "客户" + orderNo);
		assertTrue(list, list.contains("id=\"order-list\""));
		assertFalse(list.contains("record:order_id=" + id + "\""));
	}

	@Test
	public void ajaxAnswersXml() throws Exception
	{
		String orderNo = "C" + System.currentTimeMillis();
		String id = orderId(insertOrder(orderNo, String.valueOf(System.nanoTime())));
		String xml = call("/txn100002.ajax", session, "record:order_id", id);
		assertTrue(xml, xml.contains("<error-code>000000</error-code>"));
		assertTrue(xml.contains("<order_no>" + orderNo + "</order_no>"));
		// A missing order answers with error code SQL000 and an error description instead of
		// 000000.
		xml = call("/txn100002.ajax", session, "record:order_id", "0");
		assertTrue(xml, xml.contains("<error-code>SQL000</error-code>"));
		assertTrue(xml.contains("<error-desc>"));
	}

	@Test
	public void remoteEjbContainerAnswers() throws Exception
	{
		String orderNo = "D" + System.currentTimeMillis();
		String id = orderId(insertOrder(orderNo, "1"));
		String xml = call("/txn200002.ajax", session, "record:order_id", id);
		assertTrue(xml, xml.contains("<error-code>000000</error-code>"));
		assertTrue(xml.contains("<order_no>" + orderNo + "</order_no>"));
	}

	@Test
	public void errorsReachErrorAndFailurePages() throws Exception
	{
		// An unknown transaction reaches the system error page with CONF01.
		String page = call("/txnNOSUCH.do", session);
		assertTrue(page, page.contains("系统错误") && page.contains("<span id=\"error-code\">CONF01</span>"));
		// A record that is not found reaches the transaction failure page, showing SQL000 and the
		// not-found text.
		page = call("/txn100002.do", session, "record:order_id", "0");
		assertTrue(page, page.contains("交易失败") && page.contains("<span id=\"error-code\">SQL000</span>"));
		assertTrue(page.contains("没有找到记录"));
	}

	@Test
	public void previewShowsPreviewData() throws Exception
	{
		// With the preview flag and no order id, the page shows preview data, where order-no is
		// "a".
		String page = call("/txn100002.do", session, "inner-flag:preview-flag", "true");
		assertTrue(page, page.contains("<span id=\"order-no\">a</span>"));
		// 预览只到交易定义的页面，请求指定的页面不用
		page = call("/txn100002.do", session, "inner-flag:preview-flag", "true", "freeze-next-page", "/script/login/user.jsp");
		assertTrue(page, page.contains("<span id=\"order-no\">a</span>"));
	}
}
