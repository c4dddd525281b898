/*
 * Runs TxnMasterTable's master and detail loading on a real order and item. An anonymous subclass
 * is used, since only the two load methods are under test.
 */
package cn.rensaza.common.txn;

import static cn.rensaza.common.dao.mysql.MysqlTestSupport.data;
import static cn.rensaza.common.dao.mysql.MysqlTestSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.mysql.MysqlTestSupport;

import org.junit.After;
import org.junit.Test;

/**
 * 主表服务：选中的订单的外键值作为明细函数的条件，之后恢复输入数据(测试结束时回滚)
 */
public class TxnMasterTableTest
{
	@After
	public void rollback() throws TxnException
	{
		MysqlTestSupport.rollback();
	}

	@Test
	public void detailIsLoadedByTheMasterKeyAndInputIsRestored() throws TxnException
	{
		BaseTable orders = table("sample_order");
		BaseTable items = table("sample_order_item");
		// A nanoTime-based customer makes the listOrder condition match only the order inserted
		// here.
		String customer = "master-" + System.nanoTime();
		DataBus order = data("order_no", customer, "customer", customer);
		orders.executeFunction("insertOrder", new TxnContext(), order, null);
		// insertOrder writes the generated order_id back into the order record, and that id links
		// the item to the order.
		items.executeFunction("insertItem", new TxnContext(), data("order_id", order.getValue("order_id"), "item_name", "bolt"), null);

		TxnContext context = new TxnContext();
		context.setValue("select-key", data("customer", customer));
		TxnMasterTable service = new TxnMasterTable() {
			protected void prepare(TxnContext context)
			{
			}
		};
		service.loadMasterTable(orders, "listOrder", context, "select-key", "record");
		// The detail load takes the master's order_id into select-key as the listItem condition.
		service.loadDetailTable(items, "listItem", context, "select-key", "item");
		assertEquals("bolt", context.getRecordset("item").get(0).getValue("item_name"));
		// Afterwards select-key is back to its input: order_id is gone again.
		assertNull(context.getRecord("select-key").getValue("order_id"));
	}
}
