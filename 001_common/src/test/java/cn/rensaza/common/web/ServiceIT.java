/*
 * Integration tests for the ready-made services in service.xml, run with an admin session. Each
 * test inserts its own orders and items straight into the database under a customer name derived
 * from a timestamped order number, then calls 500001 or 500002 and checks the page or the Excel
 * file. The first test also finds its own entry in the business log by a unique flow number. The
 * export test goes through an HtmlUnit browser and clicks the export button.
 */
package cn.rensaza.common.web;

import static cn.rensaza.common.web.WebTestSupport.call;
import static cn.rensaza.common.web.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 现成的服务(WEB-INF/struts/service.xml)：主从表、导出Excel、业务日志、代码表</p>
 */
public class ServiceIT
{
	/** admin签到后的Session */
	private static String session;

	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		session = WebTestSupport.login("admin", "admin");
	}

	/** 直接在数据库中增加一个新建的订单和它的两笔明细，返回客户名 */
	private static String insertOrderWithItems(String orderNo) throws Exception
	{
		// The customer name is derived from the order number, so a customer filter selects only
		// this order.
		String customer = "服务" + orderNo;
		Connection conn = WebTestSupport.database();
		try {
			PreparedStatement ps = conn.prepareStatement("insert into sample_order (order_id, order_no, customer, order_date, amount, status)"
					+ " values (nextval(seq_sample_order), ?, ?, '20240101', 12.5, '0')");
			ps.setString(1, orderNo);
			ps.setString(2, customer);
			ps.executeUpdate();
			// lastval on the same connection links both items to the order just inserted. The
			// name's hashCode added to the order number keeps item ids distinct.
			ps = conn.prepareStatement("insert into sample_order_item (item_id, order_id, item_name, quantity, price)"
					+ " values (?, lastval(seq_sample_order), ?, 2, 3.5)");
			for (String name : new String[] { "螺丝", "螺母" }) {
				ps.setString(1, orderNo + name.hashCode());
				ps.setString(2, name);
				ps.executeUpdate();
			}
		}
		finally {
			conn.close();
		}
		return customer;
	}

	@Test
	public void masterAndDetailsInOneRequestWithCodesAndBusinessLog() throws Exception
	{
		String orderNo = "M" + System.currentTimeMillis();
		String customer = insertOrderWithItems(orderNo);
		// nanoTime gives a flow number unlikely to repeat, so the log entry for this request can
		// be found.
		String flowNo = String.valueOf(System.nanoTime());
		String page = call("/txn500001.do", session, "inner-flag:flowno", flowNo, "select-key:customer", customer);
		assertTrue(page, page.contains("<span id=\"selected-no\">" + orderNo + "</span>"));
		assertTrue(page.contains("<td>螺丝</td>") && page.contains("<td>螺母</td>"));
		// The order status code 0 should be shown through the code table, along with the option
		// list of statuses.
		assertTrue(page.contains("<td>新建</td>"));
		assertTrue(page.contains("<option value=\"9\">已关闭</option>"));

		String log = new String(Files.readAllBytes(new File(WebTestSupport.WEB_ROOT, "WEB-INF/resource/logger/rensaza.business.log").toPath()), "GBK");
		// The record runs from the flow-id to the next </logger>. If the flow-id is absent,
		// indexOf returns -1 and substring throws, failing the test.
		int ptr = log.indexOf("<flow-id>" + flowNo + "</flow-id>");
		String record = log.substring(ptr, log.indexOf("</logger>", ptr));
		assertTrue(record, record.contains("<txn-code>500001</txn-code>") && record.contains("<err-code>000000</err-code>"));
		assertTrue(record.contains("<user-name>admin</user-name>"));
	}

	@Test
	public void excelDownloadHoldsTheRows() throws Exception
	{
		String orderNo = "X" + System.currentTimeMillis();
		String customer = insertOrderWithItems(orderNo);
		HttpURLConnection conn = open("/txn500002.do", session, "select-key:customer", customer);
		assertEquals("application/msexcel", conn.getContentType());
		assertTrue(conn.getHeaderField("Content-disposition").endsWith("filename=orders.xls"));
		// Row 0 holds the headers and row 1 the only matching order. Cell 3 holds the amount as
		// the text 12.50, and there is no row 2.
		HSSFWorkbook book = new HSSFWorkbook(new POIFSFileSystem(conn.getInputStream()));
		HSSFSheet sheet = book.getSheetAt(0);
		assertEquals("orders", book.getSheetName(0));
		assertEquals("订单号", sheet.getRow(0).getCell((short) 0).getStringCellValue());
		HSSFRow row = sheet.getRow(1);
		assertEquals(orderNo, row.getCell((short) 0).getStringCellValue());
		assertEquals(customer, row.getCell((short) 1).getStringCellValue());
		assertEquals("12.50", row.getCell((short) 3).getStringCellValue());
		assertNull(sheet.getRow(2));
	}

	@Test
	public void exportButtonWritesEveryMatchingOrder() throws Exception
	{
		String orderNo = "Y" + System.currentTimeMillis() + "-";
		// Eleven orders, numbered 10 to 20 after a common prefix. "服务" plus the prefix is expected
		// to match all of them.
		for (int ii = 10; ii < 21; ii++) {
			insertOrderWithItems(orderNo + ii);
		}
		WebClient browser = WebTestSupport.browser(session, new ArrayList<String>());
		HtmlPage page = browser.getPage(WebTestSupport.host() + "/txn500001.do");
		// The value attribute is set directly on the field, so the form submits the filter without
		// typing.
		page.getElementByName("select-key:customer").setAttribute("value", "服务" + orderNo);
		HtmlElement export = page.getFirstByXPath("//button[text()='导出Excel']");
		Page file = export.click();
		HSSFSheet sheet = new HSSFWorkbook(new POIFSFileSystem(file.getWebResponse().getContentAsStream())).getSheetAt(0);
		// After the header row, the eleven orders fill rows 1 to 11, and the test expects number
		// 20 last with nothing after it.
		assertEquals(orderNo + "20", sheet.getRow(11).getCell((short) 0).getStringCellValue());
		assertNull(sheet.getRow(12));
	}
}
