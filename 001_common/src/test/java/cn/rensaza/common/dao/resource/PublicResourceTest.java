/*
 * Checks code lookups, business parameters and serial numbers through PublicResource and the
 * report, tag and param helpers that use them, along with the error codes for unknown names.
 */
package cn.rensaza.common.dao.resource;

import static cn.rensaza.common.dao.mysql.MysqlTestSupport.data;
import static cn.rensaza.common.dao.mysql.MysqlTestSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCodeItem;
import cn.rensaza.common.dao.mysql.MysqlTestSupport;
import cn.rensaza.common.dao.resource.serial.OrderNoSerial;
import cn.rensaza.common.dao.resource.serial.SerialFactory;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.common.txn.report.CodeMap;
import cn.rensaza.common.web.FakeRequest;
import cn.rensaza.common.web.tag.util.ListData;
import cn.rensaza.common.web.tag.util.SerialData;

import java.util.HashMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 公共资源的插件按config/txn/plugin.xml注册后，在MariaDB上取代码表、业务参数和序列号(每个测试结束时回滚)
 */
public class PublicResourceTest
{
	@BeforeClass
	public static void init()
	{
		MysqlTestSupport.init();
	}

	@After
	public void rollback() throws TxnException
	{
		MysqlTestSupport.rollback();
	}

	@Test
	public void codeTableIsListedAndTranslated() throws TxnException
	{
		// order_status holds three codes: 0 新建 comes first and is active, 已确认 is second, and 9 is
		// named 已关闭.
		Recordset codes = PublicResource.getCodeFactory().lookup(new TxnContext(), "order_status");
		assertEquals(3, codes.size());
		VoCodeItem first = new VoCodeItem(codes.get(0));
		assertEquals("0", first.getCodevalue());
		assertEquals("新建", first.getCodename());
		assertTrue(first.getStatus());

		CodeMap report = new CodeMap();
		report.setContext(new TxnContext());
		assertEquals("已关闭", report.getName("order_status", "9"));
		// A value missing from the code table comes back unchanged, 7 for 7.
		assertEquals("7", report.getName("order_status", "7"));

		Recordset options = ListData.getInstance().getCodeList("order_status", null, new TxnContext());
		assertEquals("已确认", new VoCodeItem(options.get(1)).getCodename());
		// getParamList is given the codename and codevalue field names; the third row keeps
		// codevalue 9.
		Recordset params = new ParamHelp().getParamList(codes, "codename", "codevalue");
		assertEquals("9", new VoCodeItem(params.get(2)).getCodevalue());
	}

	@Test
	public void missingCodeTypeGivesSQL303() throws TxnException
	{
		try {
			PublicResource.getCodeFactory().lookup(new TxnContext(), "no_such_type");
			fail();
		}
		catch (TxnException e) {
			assertEquals("SQL303", e.getErrCode());
		}
		CodeMap report = new CodeMap();
		report.setContext(new TxnContext());
		// CodeMap does not throw for an unknown type; it returns the raw value, here 1.
		assertEquals("1", report.getName("no_such_type", "1"));
	}

	@Test
	public void parameterIsRead() throws TxnException
	{
		// nanoTime keeps the name unique, so the lookup cannot hit a parameter left from another
		// run.
		String name = "test_para_" + System.nanoTime();
		table("sys_para").executeFunction("insertPara", new TxnContext(), data("para_name", name, "para_value", "42"), null);
		// The row written by executeFunction is read back within the test, before the @After
		// rollback.
		assertEquals("42", PublicResource.getBizPara().getBizPara(name).getValue());
		try {
			PublicResource.getBizPara().getBizPara(name + "x");
			fail();
		}
		catch (TxnException e) {
			// An unknown parameter name gives SQL000.
			assertEquals("SQL000", e.getErrCode());
		}
	}

	@Test
	public void serialNumbersInARowDifferAndFollowTheRule() throws TxnException
	{
		String today = DateUtil.currentDate();
		SerialFactory factory = PublicResource.getSerialFactory();
		String first = factory.getNextSerial("daily");
		String second = new SerialData().getSerialCode("daily", FakeRequest.create(new HashMap<String, String[]>()));
		// The daily rule gives today's date plus six digits; SerialData with an empty request
		// gives the next number, so first + 1 equals second.
		assertTrue(first, first.matches(today + "\\d{6}"));
		assertEquals(Long.parseLong(first) + 1, Long.parseLong(second));

		first = factory.getNextSerial("order_no");
		second = factory.getNextSerial("order_no");
		// order_no gives today's date plus four digits, also rising by one per call.
		assertTrue(first, first.matches(today + "\\d{4}"));
		assertEquals(Long.parseLong(first) + 1, Long.parseLong(second));
		try {
			factory.getNextSerial("no_such_serial");
			fail();
		}
		catch (TxnException e) {
			// An unknown serial rule gives 104101.
			assertEquals("104101", e.getErrCode());
		}
	}

	@Test
	public void orderNoContinuesAfterTodaysLargestOrderNo() throws TxnException
	{
		String today = DateUtil.currentDate();
		table("sample_order").executeFunction("insertOrder", new TxnContext(), data("order_no", today + "9990", "customer", "serial"), null);
		// The inserted order today + 9990 becomes the day's largest order number, so OrderNoSerial
		// returns the next one, today + 9991.
		assertEquals(today + "9991", new OrderNoSerial().getNextSerialNo());
	}
}
