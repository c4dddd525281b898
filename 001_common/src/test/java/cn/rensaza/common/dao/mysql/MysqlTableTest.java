/*
 * Runs named functions from table definitions against MariaDB through the table and data helpers
 * of MysqlTestSupport, then checks rows, counts, keys and error codes. Each test builds its own
 * rows with insertOrder or the table functions and reads them back by order_id. The asserted
 * counts and ids assume each test starts from the same data, which is why the rollback hook runs
 * after every test.
 */
package cn.rensaza.common.dao.mysql;

import static cn.rensaza.common.dao.mysql.MysqlTestSupport.data;
import static cn.rensaza.common.dao.mysql.MysqlTestSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.iface.DaoForeignKey;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/**
 * 表定义文件中的函数在MariaDB上执行(每个测试结束时回滚)
 */
public class MysqlTableTest
{
	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void rollback() throws TxnException
	{
		MysqlTestSupport.rollback();
	}

	/**
	 * Inserts one order and returns the order_id that the insertOrder function writes back into
	 * the input DataBus.
	 */
	private static String insertOrder(BaseTable orders, String no, String customer, String amount) throws TxnException
	{
		DataBus order = data("order_no", no, "customer", customer, "amount", amount);
		// The null last argument names no recordset, because an insert reads nothing back into the
		// context.
		assertEquals(1, orders.executeFunction("insertOrder", new TxnContext(), order, null));
		return order.getValue("order_id");
	}

	@Test
	public void insertFillsSequenceGenerateAndDefaultsThenSelectReadsIt() throws TxnException
	{
		BaseTable orders = table("sample_order");
		DataBus order = data("order_no", "T-100", "customer", "acme", "amount", "12.5");
		orders.executeFunction("insertOrder", new TxnContext(), order, null);
		// order_id was not given, so the insert filled it from the sequence.
		long id = Long.parseLong(order.getValue("order_id"));
		// order_date was not given either, so it was filled with today's date as eight digits,
		// year then month then day.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), order.getValue("order_date"));

		DataBus found = orders.executeSelect("selectOrder", data("order_id", String.valueOf(id)));
		// Amount "12.5" is stored with two decimals and read back as "12.50".
		assertEquals("12.50", found.getValue("amount"));
		// status defaults to "0".
		assertEquals("0", found.getValue("status"));
		// The next insert gets id + 1, so the sequence steps by one.
		assertEquals(id + 1, Long.parseLong(insertOrder(orders, "T-101", "acme", "1")));
	}

	@Test
	public void rowsetFiltersSortsAndPages() throws TxnException
	{
		BaseTable orders = table("sample_order");
		// Orders P-1 to P-5 get customers page-1 to page-5 and amounts 10 to 50.
		for (int ii = 1; ii <= 5; ii++)
			insertOrder(orders, "P-" + ii, "page-" + ii, String.valueOf(ii * 10));
		// P-9's customer does not contain "page", so no filter below matches it.
		insertOrder(orders, "P-9", "other", "99");

		TxnContext ctx = new TxnContext();
		Attribute.setStartRow(ctx, "list", 3);
		Attribute.setPageRow(ctx, "list", 2);
		// With customer "page" and min_amount 20, P-2 to P-5 match (4 rows). Start row 3 is
		// one-based, so the page of 2 holds P-4 and P-5.
		assertEquals(2, orders.executeFunction("listOrder", ctx, data("customer", "page", "min_amount", "20"), "list"));
		Recordset list = ctx.getRecordset("list");
		assertEquals(4, Attribute.getTotalRow(ctx, "list"));
		assertEquals("P-4", list.get(0).getValue("order_no"));
		// Every listed row also carries a primary-key value equal to its order_id.
		assertEquals(list.get(0).getValue("order_id"), list.get(0).getValue("primary-key"));

		ctx = new TxnContext();
		Attribute.setStartRow(ctx, "list", 9);
		Attribute.setPageRow(ctx, "list", 2);
		Attribute.setSortColumn(ctx, "list", "amount desc");
		// Without min_amount, P-1 to P-5 match. Start row 9 is past the end, so it is reset to 5
		// and only one row comes back. Sorted by amount descending, that last row is P-1 (amount
		// 10).
		assertEquals(1, orders.executeFunction("listOrder", ctx, data("customer", "page"), "list"));
		assertEquals(5, Attribute.getStartRow(ctx, "list"));
		assertEquals("P-1", ctx.getRecordset("list").get(0).getValue("order_no"));

		// A sort value holding more than a column and a direction is refused with SQL111 before
		// any rows are read.
		Attribute.setSortColumn(ctx, "list", "amount; drop table sample_order");
		try {
			orders.executeFunction("listOrder", ctx, data(), "list");
			fail();
		}
		catch (TxnException e) {
			assertEquals("SQL111", e.getErrCode());
		}
	}

	@Test
	public void updateAndDeleteKeepHistoryInBackupTable() throws TxnException
	{
		BaseTable orders = table("sample_order");
		String id = insertOrder(orders, "H-1", "hist", "10");
		assertEquals(1, orders.executeUpdate("updateOrder", data("order_id", id, "amount", "20")));
		assertEquals("20.00", orders.getRecord(id).getValue("amount"));
		// This deletes the row that the update just changed.
		assertEquals(1, orders.deleteRecord(id));

		Recordset history = orders.getHistoryLog(id);
		// History is oldest first. Row 0 is the row as it was before the update (10.00) and row 1
		// is the row as it was before the delete (20.00).
		assertEquals(2, history.size());
		assertEquals("10.00", history.get(0).getValue("amount"));
		assertEquals("20.00", history.get(1).getValue("amount"));
		// Each backup row carries a 14-character h_back_time_.
		assertEquals(14, history.get(0).getValue("h_back_time_").length());

		TxnContext ctx = new TxnContext();
		ctx.setValue("key", data("order_id", id));
		// This overload takes the key from the DataBus stored under "key", fills the recordset
		// "history" and returns its size.
		assertEquals(2, orders.getHistoryLog(ctx, "key", "history"));
		try {
			orders.getRecord(id);
			fail();
		}
		catch (TxnException e) {
			// Reading the deleted key throws an error that sqlNotFound recognises.
			assertTrue(BaseTable.sqlNotFound(e));
		}
	}

	@Test
	public void updateOfSeveralRowsBacksUpEachRow() throws TxnException
	{
		BaseTable orders = table("sample_order");
		String first = insertOrder(orders, "M-1", "many", "10");
		String second = insertOrder(orders, "M-2", "many", "20");
		// A second definition over the same orders, keyed by customer. Rows it updates are still
		// backed up where orders.getHistoryLog finds them.
		BaseTable byCustomer = table("sample_order_customer");
		// One statement changes both "many" orders, and each row gets its own backup holding its
		// old amount.
		assertEquals(2, byCustomer.executeUpdate("updateStatus", data("customer", "many", "status", "9")));
		assertEquals("10.00", orders.getHistoryLog(first).get(0).getValue("amount"));
		assertEquals("20.00", orders.getHistoryLog(second).get(0).getValue("amount"));
		// A filter that matches no rows returns 0 and throws nothing.
		assertEquals(0, byCustomer.executeUpdate("updateStatus", data("customer", "nobody", "status", "9")));
	}

	@Test
	public void replaceSortCodeSwapsOnlyThePrefix() throws TxnException
	{
		BaseTable orders = table("sample_order");
		String id = insertOrder(orders, "R-1", "replacer", "1");
		orders.executeUpdate("updateOrder", data("order_id", id, "remark", "zq-chan-zq"));
		String other = insertOrder(orders, "R-2", "replacer", "1");
		orders.executeUpdate("updateOrder", data("order_id", other, "remark", "x-zq-chan"));

		// Only values that start with "zq-chan" change. "zq-chan-zq" keeps its tail and becomes
		// "CH-zq", while "x-zq-chan" has the text but not at its start, so the count is 1.
		assertEquals(1, orders.replaceSortCode("remark", "zq-chan", "CH"));
		assertEquals("CH-zq", orders.getRecord(id).getValue("remark"));
		assertEquals("x-zq-chan", orders.getRecord(other).getValue("remark"));
	}

	@Test
	public void statisticAndProcedure() throws TxnException
	{
		BaseTable orders = table("sample_order");
		String id = insertOrder(orders, "S-1", "stat", "10");
		insertOrder(orders, "S-2", "stat", "5");
		// The sample_order_close function affects one row and leaves its status at 9.
		assertEquals(1, orders.executeFunction("sample_order_close", new TxnContext(), data("order_id", id), null));
		assertEquals("9", orders.getRecord(id).getValue("status"));

		TxnContext ctx = new TxnContext();
		// countOrder groups customer "stat" by status into the recordset "stat", giving two
		// groups. Row 1 is the status-9 group, so it comes after the status-0 group.
		assertEquals(2, orders.executeFunction("countOrder", ctx, data("customer", "stat"), "stat"));
		DataBus closed = ctx.getRecordset("stat").get(1);
		assertEquals("9", closed.getValue("status"));
		assertEquals("1", closed.getValue("order_count"));
		assertEquals("10.00", closed.getValue("total_amount"));
	}

	@Test
	public void detailRowsGetUuidAndJoinTheirMaster() throws TxnException
	{
		BaseTable orders = table("sample_order");
		BaseTable items = table("sample_order_item");
		String id = insertOrder(orders, "D-1", "joiner", "1");
		DataBus master = orders.getRecord(id);
		// The foreign key from orders to its item table. setKeyValue2InputNode copies the master's
		// key values into each item, so insertItem gets the order_id.
		DaoForeignKey fk = orders.getTable().getForeignKey("sample_order_item");
		for (int ii = 0; ii < 2; ii++) {
			DataBus item = data("item_name", "item-" + ii, "quantity", "3");
			fk.setKeyValue2InputNode(master, item);
			items.executeFunction("insertItem", new TxnContext(), item, null);
			// Each inserted item receives a generated item_id of 16 characters.
			assertEquals(16, item.getValue("item_id").length());
		}

		assertEquals(2, items.executeRowset("listItem", data("order_id", id)).size());
		// Customer "join" still finds both items of customer "joiner", and each joined row carries
		// the order's customer column.
		Recordset joined = items.executeRowset("listItemWithOrder", data("customer", "join"));
		assertEquals(2, joined.size());
		assertEquals("joiner", joined.get(0).getValue("customer"));
		assertEquals(2, items.executeUpdate("deleteOrderItems", data("order_id", id)));
		// With no order_id given, deleteOrderItems removes nothing.
		assertEquals(0, items.executeUpdate("deleteOrderItems", data()));
	}

	@Test
	public void compositeKeyAndDuplicateKey() throws TxnException
	{
		BaseTable codes = table("sys_code");
		// A composite key is passed as its values joined by a comma, codetype first and then
		// codevalue.
		assertEquals("已确认", codes.getRecord("order_status,1").getValue("codename"));
		assertEquals(1, codes.deleteRecord("order_status,1"));
		try {
			// Inserting the existing pair order_status/0 again fails with SQL115.
			codes.executeUpdate("insertCode", data("codetype", "order_status", "codevalue", "0"));
			fail();
		}
		catch (TxnException e) {
			assertEquals("SQL115", e.getErrCode());
		}
	}
}
