/*
 * Runs against MariaDB through MysqlTestSupport. It checks commit and rollback through
 * DaoResource, sequences, generated create statements read back as schema metadata, and the
 * shipped sample_order table against its definition.
 */
package cn.rensaza.common.dao.mysql;

import static cn.rensaza.common.dao.mysql.MysqlTestSupport.data;
import static cn.rensaza.common.dao.mysql.MysqlTestSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.meta.TableIndex;
import cn.rensaza.common.dao.meta.TableMetaData;
import cn.rensaza.common.dao.resource.PublicResource;
import cn.rensaza.common.txn.transaction.DaoResource;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * 事务、序列、建表语句与数据库元数据
 */
public class MysqlConnectTest
{
	@After
	public void rollback() throws TxnException
	{
		MysqlTestSupport.rollback();
	}

	/**
	 * Looks a parameter up by name; a not-found error from getRecord means false, and any other
	 * error is thrown on.
	 */
	private static boolean exists(BaseTable paras, String name) throws TxnException
	{
		try {
			paras.getRecord(name);
			return true;
		}
		catch (TxnException e) {
			if (BaseTable.sqlNotFound(e))
				return false;
			throw e;
		}
	}

	@Test
	public void commitAndRollbackThroughTheTransactionPlugin() throws Exception
	{
		BaseTable paras = table("sys_para");
		DaoResource txn = DaoResource.getInstance();
		txn.begin(null);
		// After begin, the thread's connection has auto-commit off, so the insert below stays open
		// until the rollback.
		assertFalse(ConnectFactory.getInstance().getConnection().getConnection().getAutoCommit());
		paras.executeUpdate("insertPara", data("para_name", "t.rollback", "para_value", "1"));
		assertTrue(exists(paras, "t.rollback"));
		txn.rollback(null);
		assertFalse(exists(paras, "t.rollback"));

		// This insert comes after the rollback on the same transaction object, then is committed
		// and released, so the row stays visible.
		paras.executeUpdate("insertPara", data("para_name", "t.commit", "para_value", "1"));
		txn.commit(null);
		txn.release();
		assertTrue(exists(paras, "t.commit"));
		paras.deleteRecord("t.commit");
		// closeConnWithCommit makes the delete permanent, so the row is gone even though the
		// @After rollback comes later.
		ConnectFactory.getInstance().closeConnWithCommit();
		assertFalse(exists(paras, "t.commit"));
	}

	@Test
	public void sequencesAreMariadbSequences() throws TxnException
	{
		DBController conn = ConnectFactory.getInstance().getConnection();
		long flow = PublicResource.getSequenceValue();
		// flowid moves by one per call, so the next value here is one past the value
		// PublicResource just took.
		assertEquals(flow + 1, conn.getNextValue("flowid"));
		conn.createSequence("seq_test_probe");
		assertTrue(Arrays.asList(conn.getSequences()).contains("seq_test_probe"));
		assertEquals(1, conn.getNextValue("seq_test_probe"));
		conn.executeDDL("drop sequence seq_test_probe");
		try {
			// A sequence name carrying a second statement is refused with SQL111.
			conn.getNextValue("flowid; drop table sys_user");
			fail();
		}
		catch (TxnException e) {
			assertEquals("SQL111", e.getErrCode());
		}
	}

	@Test
	public void generatedDdlIsAcceptedAndReadBackFromTheSchema() throws TxnException
	{
		DaoTable probe = table("test_probe").getTable();
		DBController conn = ConnectFactory.getInstance().getSystemConnection(null);
		try {
			// Both tables are dropped first so leftovers from a failed run do not break the
			// create; one executeDDL call takes several statements split by semicolons.
			conn.executeDDL("drop table if exists test_probe; drop table if exists hi_test_probe");
			conn.executeDDL(probe.getTableStatement() + probe.getBackupTableStatement());

			TableMetaData meta = conn.getTableMetaData("test_probe");
			// Primary key columns come back comma-joined in key order; the backup table
			// hi_test_probe gets its own h_record_id_ key and hii_test_probe index.
			assertEquals("probe_id,probe_no", meta.getPrimaryKeyString());
			assertEquals(5, meta.getColumns().length);
			TableIndex index = meta.getIndex("idx_test_probe_name");
			assertNotNull(index);
			assertTrue(index.isUnique());
			assertNotNull(conn.getTableMetaData("hi_test_probe").getIndex("hii_test_probe"));
			assertEquals("h_record_id_", conn.getTableMetaData("hi_test_probe").getPrimaryKeyString());
		}
		finally {
			conn.executeDDL("drop table if exists test_probe; drop table if exists hi_test_probe");
			conn.close();
		}
	}

	@Test
	public void shippedSchemaMatchesItsTableDefinition() throws TxnException
	{
		TableMetaData meta = ConnectFactory.getInstance().getConnection().getTableMetaData("sample_order");
		DaoTable orders = table("sample_order").getTable();
		// The key columns and the column count of the table definition must equal what the
		// database reports for sample_order.
		assertEquals(orders.getPrimaryKeyColumns(), meta.getPrimaryKeyString());
		assertEquals(orders.getColumns().size(), meta.getColumns().length);
		assertTrue(meta.getIndex("idx_sample_order_no").isUnique());
	}
}
