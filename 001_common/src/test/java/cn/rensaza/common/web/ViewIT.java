/*
 * Integration tests for the tag-generated query, edit and list pages, driven through the running
 * application by plain HTTP calls and, for scripted behaviour, a HtmlUnit browser. One admin
 * session from the shared Jetty start is reused by every test. Each test first creates its own
 * orders through insertOrder, using timestamps in order numbers and customer names so that
 * repeated runs do not collide. The page's HTML or script text is then checked for the expected
 * fields, values and handlers.
 */
package cn.rensaza.common.web;

import static cn.rensaza.common.web.WebTestSupport.call;
import static cn.rensaza.common.web.WebTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.Keyboard;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 标签生成的页面(struts/view.xml，页面/script/view/)：查询、编辑、列表、出错信息</p>
 */
public class ViewIT
{
	/** admin签到后的Session */
	private static String session;

	@BeforeClass
	public static void start() throws Exception
	{
		// Starts the application at most once per JVM, so this class and the other integration
		// tests share one server and database.
		WebTestSupport.start();
		// Kept in a static field because every test sends this session cookie. Without it,
		// non-public transactions are refused.
		session = login("admin", "admin");
	}

	/** 用示例交易增加一个订单，返回订单编号 */
	private static String insertOrder(String orderNo, String customer) throws IOException
	{
		// Posts the sample insert transaction and reads the new key back from the form it answers
		// with. The amount is fixed because only the number and customer matter to the tests.
		String page = call("/txn100003.do", session, "record:order_no", orderNo, "record:customer", customer, "record:amount", "12.5");
		// 30 is the length of the searched prefix name="record:order_id" value=", so ptr points at
		// the first character of the id. The id ends at the next double quote.
		int ptr = page.indexOf("name=\"record:order_id\" value=\"") + 30;
		return page.substring(ptr, page.indexOf('"', ptr));
	}

	@Test
	public void queryFormPostsToActionAndShowsResult() throws Exception
	{
		// A millisecond suffix makes the customer unique to this run. The query then finds only
		// the two orders made here.
		String customer = "查询" + System.currentTimeMillis();
		String id1 = insertOrder("Q" + System.currentTimeMillis(), customer + "甲");
		String id2 = insertOrder("R" + System.currentTimeMillis(), customer + "乙");
		// Both inserted customers contain the queried name, and the checks below expect both
		// orders in the result.
		String page = call("/txn400001.do", session, "select-key:customer", customer, "select-key:status", "0");
		assertTrue(page, page.contains("name='select-key:customer' id='select-key:customer' value=\"" + customer + "\""));
		// The submit menu item must be wired to the query submit script.
		assertTrue(page.contains("new menuDefine( 'submit', '1', '0', _querySubmit"));
		// 每个订单一个卡片框架，订单号链接到编辑交易
		assertTrue(page.contains("href=\"/txn400002.do?record:order_id=" + id1 + "\""));
		assertTrue(page.contains("href=\"/txn400002.do?record:order_id=" + id2 + "\""));
		// Checks that the second order's customer is shown in full.
		assertTrue(page.contains("<span id=\"span_record:customer\">" + customer + "乙</span>"));
		// The status code 0 sent with the query must show as its label from the code table, not as
		// the raw code.
		assertTrue(page.contains("<span id=\"span_record:status\">新建</span>"));
	}

	@Test
	public void editFormShowsRecordAndSavesIt() throws Exception
	{
		String orderNo = "E" + System.currentTimeMillis();
		String id = insertOrder(orderNo, "编辑前");
		// Opens the edit transaction for the new order. The first two checks verify the form is
		// filled from the stored record.
		String page = call("/txn400002.do", session, "record:order_id", id);
		assertTrue(page, page.contains("name='record:order_no' id='record:order_no' maxlength=\"20\" value=\"" + orderNo + "\""));
		assertTrue(page.contains("name='record:status' id='record:status' checkFlag='true' notnull='true' _value='0'"));
		// Saves through the update transaction. The page it returns must show the saved values.
		page = call("/txn400003.do", session, "record:order_id", id, "record:order_no", orderNo,
				"record:customer", "编辑后", "record:status", "9", "record:remark", "备注<1>");
		assertTrue(page, page.contains("name='record:customer' id='record:customer' value=\"编辑后\""));
		assertTrue(page.contains("_value='9'"));
		// The remark is HTML-escaped inside the textarea: < and > become &lt; and &gt;.
		assertTrue(page.contains(">备注&lt;1&gt;</textarea>"));
	}

	@Test
	public void listsComeFromListFileAndCodeTable() throws Exception
	{
		// The submitted values come back as each field's _value. The check field holds two
		// comma-separated codes.
		String page = call("/txn400004.do", session, "field:select", "9", "field:check", "1,3", "field:radio", "0");
		// 下拉列表来自代码表sys_code，复选框和单选框来自rensaza-list.xml
		assertTrue(page, page.contains("SelectInputField( 'field', 'select', 'select', 'order_status'"));
		// Each option entry lists its code, label and a flag. The expected entries carry true, and
		// one entry has an extra code in its fourth slot.
		assertTrue(page.contains("['9', '已关闭', true, '3', '']"));
		assertTrue(page.contains("['3', '送货上门', true, '', '']"));
		assertTrue(page.contains("['0', '否', true, '', '']"));
		assertTrue(page.contains("id='field:select' checkFlag='true' notnull='false' _value='9'"));
		assertTrue(page.contains("id='checkbox:field:check' checkFlag='true' notnull='false' _value='1,3'"));
		assertTrue(page.contains("id='radio:field:radio' checkFlag='true' notnull='false' _value='0'"));
	}

	@Test
	public void txnExceptionShowsThroughErrors() throws Exception
	{
		String taken = "T" + System.currentTimeMillis();
		// A second order with an existing order number makes the update below fail on the
		// database's unique key.
		insertOrder(taken, "重复");
		String id = insertOrder("U" + System.currentTimeMillis(), "重复");
		String page = call("/txn400003.do", session, "record:order_id", id, "record:order_no", taken, "record:customer", "重复");
		// The transaction error is rendered inside the frror span in a div of class errors.
		assertTrue(page, page.contains("<span name='frror' id='frror'><div class=\"errors\">"));
		// The database message is HTML-escaped, so its quotes appear as &#39;.
		assertTrue(page.contains("Duplicate entry &#39;" + taken + "&#39;"));
		// 出错后仍显示提交的内容
		assertTrue(page.contains("value=\"" + taken + "\""));
	}

	@Test
	public void reusedButtonTagAddsItsHandlerOnce() throws Exception
	{
		String id = insertOrder("B" + System.currentTimeMillis(), "按钮");
		// The edit page is loaded twice. If a reused button tag kept handlers from an earlier
		// request, the second page would have more than one _formSubmit call.
		for (int ii = 0; ii < 2; ii++) {
			String page = call("/txn400002.do", session, "record:order_id", id);
			// Splitting on the call text gives one more piece than there are occurrences, so the
			// result minus one counts the calls.
			assertEquals(page, 1, page.split("_formSubmit\\(").length - 1);
		}
	}

	@Test
	public void emptyRequiredFieldIsNamedAndNotSubmitted() throws Exception
	{
		String orderNo = "M" + System.currentTimeMillis();
		String id = insertOrder(orderNo, "必填");
		List<String> alerts = new ArrayList<String>();
		WebClient browser = WebTestSupport.browser(session, alerts);
		HtmlPage page = browser.getPage(WebTestSupport.host() + "/txn400002.do?record:order_id=" + id);
		HtmlInput field = page.getHtmlElementById("record:order_no");
		// Clears a required field so the page script's check fires when the save button is
		// clicked.
		field.setValue("");
		page.<HtmlElement>getHtmlElementById("btn1").click();
		// Exactly one alert, naming the empty field, must have been collected.
		assertEquals("[输入项[订单号]不能为空]", alerts.toString());
		// Reading the record again over HTTP proves the empty value never reached the server.
		assertTrue(call("/txn400002.do", session, "record:order_id", id).contains("value=\"" + orderNo + "\""));

		field.setValue(orderNo + "X");
		// With a valid value the click submits. The page it returns replaces the local reference.
		page = page.<HtmlElement>getHtmlElementById("btn1").click();
		// Still one alert, so the second click passed the check without another message.
		assertEquals(1, alerts.size());
		assertEquals(orderNo + "X", page.<HtmlInput>getHtmlElementById("record:order_no").getValue());
	}

	@Test
	public void declaredHotkeyPressesItsButton() throws Exception
	{
		String customer = "热键" + System.currentTimeMillis();
		String id = insertOrder("K" + System.currentTimeMillis(), customer);
		WebClient browser = WebTestSupport.browser(session, new ArrayList<String>());
		HtmlPage page = browser.getPage(WebTestSupport.host() + "/txn400001.do");
		HtmlInput field = page.getHtmlElementById("select-key:customer");
		// Typing into the field keeps the focus there, so the key combination below goes to the
		// page's hotkey handling.
		field.type(customer);
		Keyboard keys = new Keyboard();
		// Pressing Ctrl+S must press the query button declared for that hotkey.
		keys.press(KeyboardEvent.DOM_VK_CONTROL);
		keys.type('s');
		keys.release(KeyboardEvent.DOM_VK_CONTROL);
		field.type(keys);
		// The submit replaces the window's page, so the result is read from the current window,
		// not from the page reference held above.
		String result = ((HtmlPage) browser.getCurrentWindow().getEnclosedPage()).asXml();
		assertTrue(result, result.contains("/txn400002.do?record:order_id=" + id));
		// The customer is unique to this run, so exactly one order link must appear.
		assertEquals(1, result.split("record:order_id=").length - 1);
	}
}
