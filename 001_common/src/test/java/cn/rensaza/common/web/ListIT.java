/*
 * Integration tests for the list pages 800001 to 800005 and the freeze.tag service, all run with
 * an admin session. Orders are inserted straight into sample_order under a customer name built
 * from a timestamp prefix, so each test can filter out its own rows. Some tests check raw HTML
 * from call; others drive an HtmlUnit browser through clicks on sort labels, the next-page link
 * and the print link. The freeze.tag tests send the same tag type with a valid and then an unknown
 * code list or transaction code.
 */
package cn.rensaza.common.web;

import static cn.rensaza.common.web.WebTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 列表示例(WEB-INF/struts/list.xml)：表格分页、打印、页面中调用交易、变量和条件、页签，以及标签服务/freeze.tag</p>
 */
public class ListIT
{
	/** admin签到后的Session */
	private static String session;

	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		session = WebTestSupport.login("admin", "admin");
	}

	/** 直接在数据库中增加一个客户的订单，状态依次取statuses，订单号是 前缀+序号，返回客户名(带HTML的特殊字符) */
	private static String insertOrders(String prefix, String... statuses) throws Exception
	{
		// The & checks HTML escaping in the page. Order numbers are the prefix plus 1, 2 and so
		// on; for example, prefix G5 with three statuses gives G51, G52 and G53.
		String customer = "列表&" + prefix;
		Connection conn = WebTestSupport.database();
		try {
			// order_id comes from the sequence. The date and the 12.5 amount are fixed, and only
			// order_no, customer and status vary.
			PreparedStatement ps = conn.prepareStatement("insert into sample_order (order_id, order_no, customer, order_date, amount, status)"
					+ " values (nextval(seq_sample_order), ?, ?, '20240101', 12.5, ?)");
			for (int ii = 0; ii < statuses.length; ii++) {
				ps.setString(1, prefix + (ii + 1));
				ps.setString(2, customer);
				ps.setString(3, statuses[ii]);
				ps.executeUpdate();
			}
		}
		finally {
			// The connection is closed even when an insert fails.
			conn.close();
		}
		return customer;
	}

	private static String[] seven(String prefix) throws Exception
	{
		// Returns {prefix, customer} for seven orders, all in status 0.
		return new String[] { prefix, insertOrders(prefix, "0", "0", "0", "0", "0", "0", "0") };
	}

	@Test
	public void gridPagesThroughRowsAndSorts() throws Exception
	{
		String[] order = seven("G" + System.currentTimeMillis());
		// With page-row 5, row 5 is shown and row 6 is not.
		String page = call("/txn800001.do", session, "select-key:customer", order[1], "attribute-node:record_page-row", "5");
		assertTrue(page, page.contains(">" + order[0] + "5</span>") && !page.contains(">" + order[0] + "6</span>"));
		// The expected arguments are page size 5, start row 1 and total 7.
		assertTrue(page.contains("prepareNavigateBar('bottom', 'record', 5, 1, 7);"));
		assertTrue(page.contains("src='/script/title/frame-icon.gif'"));
		assertEquals(200, WebTestSupport.open("/script/title/frame-icon.gif", session).getResponseCode());
		assertTrue(page.contains("<input style='display:none' type='checkbox' name='record:_flag' value='"));
		assertTrue(page.contains("<span id=\"span_record:order_date\" style=\"width:100%\">二〇二四年一月一日</span>"));
		// The customer appears escaped, with & written as &amp;.
		assertTrue(page.contains(">" + order[1].replace("&", "&amp;") + "</span>"));

		// Starting at row 6 with pages of five leaves only rows 6 and 7.
		page = call("/txn800001.do", session, "select-key:customer", order[1], "attribute-node:record_page-row", "5",
				"attribute-node:record_start-row", "6");
		assertTrue(page, page.contains(">" + order[0] + "6</span>") && page.contains(">" + order[0] + "7</span>"));
		assertFalse(page.contains(">" + order[0] + "5</span>"));
		assertTrue(page.contains("prepareNavigateBar('bottom', 'record', 5, 6, 7);"));

		page = call("/txn800001.do", session, "select-key:customer", order[1], "attribute-node:record_sort-column", "order_no desc");
		// Order numbers 1 to 7 are single digits after the same prefix, so descending text order
		// puts 7 before 1.
		assertTrue(page, page.indexOf(">" + order[0] + "7</span>") < page.indexOf(">" + order[0] + "1</span>"));
		assertTrue(page.contains("grid_beginBody('record', '', '', 'order_no desc');"));
	}

	@Test
	public void nextPageKeepsTheSort() throws Exception
	{
		String[] order = seven("N" + System.currentTimeMillis());
		WebClient browser = WebTestSupport.browser(session, new ArrayList<String>());
		WebRequest request = new WebRequest(new URL(WebTestSupport.host() + "/txn800001.do"), HttpMethod.POST);
		// GBK is set so the customer name is encoded as the server decodes it.
		request.setCharset(Charset.forName("GBK"));
		request.setRequestParameters(Arrays.asList(new NameValuePair("select-key:customer", order[1]),
				new NameValuePair("attribute-node:record_page-row", "5")));
		HtmlPage page = browser.getPage(request);
		// 订单号的标题点两次是倒序，第二页是最早的两笔
		page = page.<HtmlElement>getHtmlElementById("label:record:order_no").click();
		page = page.<HtmlElement>getHtmlElementById("label:record:order_no").click();
		page = page.getAnchorByText("下一页").click();
		String text = page.asXml();
		assertTrue(text, text.contains(">" + order[0] + "2<") && text.contains(">" + order[0] + "1<"));
		assertFalse(text.contains(">" + order[0] + "7<"));
	}

	@Test
	public void printLinkPrintsEveryOrder() throws Exception
	{
		seven("A" + System.currentTimeMillis());
		seven("B" + System.currentTimeMillis());
		// The unfiltered page lists every order, including those from other tests, so the expected
		// total is counted from the table itself.
		Connection conn = WebTestSupport.database();
		int total;
		try {
			ResultSet rs = conn.createStatement().executeQuery("select count(*) from sample_order");
			rs.next();
			total = rs.getInt(1);
		}
		finally {
			conn.close();
		}
		WebClient browser = WebTestSupport.browser(session, new ArrayList<String>());
		HtmlPage page = browser.getPage(WebTestSupport.host() + "/txn800001.do");
		page = page.<HtmlElement>getHtmlElementById("span_nav:print").click();
		String text = page.getWebResponse().getContentAsString();
		// printHead gets the total, three rows per page, the page count and the current page.
		// (total + 2) / 3 rounds up; for example, 14 rows give 16 / 3 = 5 pages.
		assertTrue(text, text.contains("printHead( " + total + ", 3, " + (total + 2) / 3 + ", 1 );"));
	}

	@Test
	public void printInPagesOfThreeRows() throws Exception
	{
		String[] order = seven("P" + System.currentTimeMillis());
		// Seven rows in pages of three give three pages, and each needs its own printHead.
		String page = call("/txn800002.do", session, "select-key:customer", order[1]);
		for (int ii = 1; ii <= 3; ii++) {
			assertTrue(page, page.contains("printHead( 7, 3, 3, " + ii + " );"));
		}
		// Three pages are separated by two page breaks. split length minus one counts them, as
		// long as text follows the last break.
		assertEquals(2, page.split("page-break-after:always").length - 1);
		// The 12.5 amount must appear in two formats.
		assertTrue(page, page.contains(">$12.50</span>") && page.contains(">壹拾贰元伍角"));
	}

	@Test
	public void callServiceWithParameterAndLoop() throws Exception
	{
		String prefix = "C" + System.currentTimeMillis();
		// Statuses 0, 1, 1. The test expects only the two orders in status 1 (numbers 2 and 3) and
		// none of order 1.
		String customer = insertOrders(prefix, "0", "1", "1");
		String page = call("/txn800003.do", session, "select-key:customer", customer);
		assertTrue(page, page.contains("<td>" + prefix + "2</td><td>12.50</td>") && page.contains("<td>" + prefix + "3</td>"));
		assertFalse(page.contains(prefix + "1"));
		// The customer also has to reach a script variable and the script array of rows.
		assertTrue(page.contains("var customer = '" + customer + "';"));
		assertTrue(page.contains("['" + prefix + "2', '12.50']"));
	}

	@Test
	public void setAndChoose() throws Exception
	{
		// level high picks the large-order branch. An empty level in the next call gives the
		// all-orders branch and the hint paragraph.
		String page = call("/txn800004.do", session, "level", "high", "select-key:customer", "甲");
		assertTrue(page, page.contains("<span id=\"title\">订单甲</span>") && page.contains("<span id=\"note\">级别：high</span>"));
		assertTrue(page.contains("<p id=\"choice\">大额订单</p>") && !page.contains("全部订单"));
		assertTrue(page.contains("<span id=\"user\">admin</span>"));

		page = call("/txn800004.do", session, "level", "");
		assertTrue(page, page.contains("<p id=\"choice\">全部订单</p>") && page.contains("<p id=\"hint\">"));
	}

	@Test
	public void tabbedPage() throws Exception
	{
		// The same request is sent twice and must render the same tab, menu and section output
		// both times.
		for (int ii = 0; ii < 2; ii++) {
			String page = call("/txn800005.do", session, "select-key:status", "1");
			assertTrue(page, page.contains("clickTab('orderTabs', 1);"));
			assertTrue(page.contains("addSubTab( 'orderTabs', '已确认', '/txn800001.do?select-key:status=', '', '1',"));
			assertTrue(page.contains("src='/script/tabs/selected-tab.gif'  style=\"border:0\">"));
			assertTrue(page.contains("fileMenu.makeMenu('list-grid','list-order','订单列表','/txn800001.do',"));
			assertTrue(page.contains("itemMenu.makeMenu('item-print','item-order','打印订单','/txn800002.do?attribute-node:record_page-row=-1','_blank',"));
			assertTrue(page.contains("<p id=\"section-detail\">") && page.contains("name='span_nav:grid'"));
		}
		// focus-index 3 is expected to select tab index 2 and hide the image of the unselected
		// tab.
		String page = call("/txn800005.do", session, "inner-flag:focus-index", "3");
		assertTrue(page, page.contains("clickTab('orderTabs', 2);") && page.contains("style=\"border:0;display:none\">"));
	}

	@Test
	public void tagServiceData() throws Exception
	{
		// Loads code values through transaction 800006 filtered by codetype. The unknown 899999
		// must report CONF01 through the same completion callback with null data.
		String page = call("/freeze.tag", session, "txn-code", "data", "load-data-name", "codes", "load-data-property", "code",
				"load-data-fields", "codevalue,codename", "load-data-txnCode", "800006", "input-data:codetype", "order_status");
		assertTrue(page, page.contains("['9', '已关闭']") && page.contains("_onLoadDataComplete('codes', '000000', '', codes);"));
		page = call("/freeze.tag", session, "txn-code", "data", "load-data-name", "codes", "load-data-txnCode", "899999");
		assertTrue(page, page.contains("_onLoadDataComplete('codes', 'CONF01', '请求信息中没有包含交易码', null);"));
	}

	@Test
	public void tagServiceOption() throws Exception
	{
		// An unknown option list still renders the options table but with no selectOption calls.
		String page = call("/freeze.tag", session, "txn-code", "option", "option-name", "order_status", "codebox", "record:status");
		assertTrue(page, page.contains("var codebox = 'record:status';") && page.contains("selectOption('1', '已确认')"));
		page = call("/freeze.tag", session, "txn-code", "option", "option-name", "no_such_list");
		assertTrue(page, page.contains("<table id=\"options\" border=\"1\">") && !page.contains("selectOption('"));
	}

	@Test
	public void tagServiceAjaxOption() throws Exception
	{
		// The ajax form answers XML records. For an unknown list, it answers only the context with
		// error code 000000.
		String page = call("/freeze.tag", session, "txn-code", "option.ajax", "option-name", "yes_no");
		assertTrue(page, page.contains("<record>\n<name>是</name><value>1</value><valid-flag>true</valid-flag>\n</record>"));
		page = call("/freeze.tag", session, "txn-code", "option.ajax", "option-name", "no_such_list");
		assertTrue(page, page.endsWith("<context>\n<error-code>000000</error-code>\n</context>\n"));
	}

	@Test
	public void tagServiceLoadOption() throws Exception
	{
		// For an unknown list, the browse callback gets an empty array.
		String page = call("/freeze.tag", session, "txn-code", "load-option", "fieldName", "record:status", "index", "0",
				"parameter", "", "option-name", "order_status");
		assertTrue(page, page.contains("['0', '新建', '1', '1', '']") && page.contains("parent._onLoadBrowseComplete('record:status', '0', __v0);"));
		page = call("/freeze.tag", session, "txn-code", "load-option", "fieldName", "record:status", "index", "0",
				"parameter", "", "option-name", "no_such_list");
		assertTrue(page, page.contains("var __v0 = new Array();\nparent._onLoadBrowseComplete("));
	}

	@Test
	public void tagServiceLoadFloder() throws Exception
	{
		// Builds menu-item XML from the nodes 800006 returns. An unknown loader transaction gives
		// CONF01 in the XML.
		String page = call("/freeze.tag", session, "txn-code", "load-floder", "nodename", "code", "pidname", "codetype",
				"parent-id", "order_status", "txn-loader", "800006", "idname", "codevalue", "textname", "codename");
		assertTrue(page, page.contains("<menu-item><parent-id>order_status</parent-id><id>1</id><text>已确认</text>"));
		page = call("/freeze.tag", session, "txn-code", "load-floder", "nodename", "code", "pidname", "codetype",
				"parent-id", "order_status", "txn-loader", "899999");
		assertTrue(page, page.contains("<error-code>CONF01</error-code>"));
	}
}
