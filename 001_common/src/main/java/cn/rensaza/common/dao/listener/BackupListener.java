/*
 * Copies the rows that an update or delete is about to change into a history table named "hi_"
 * plus the table name, before the change runs. init must run first: it sets the table, the column
 * array and two SQL texts, a select ending in "where " and an insert with three leading backup
 * keys. prepareExecuteStmt finds where clauses, one per input row for a DaoConfigFunction,
 * otherwise one per update or delete statement found in the SQL text. For each where clause,
 * backupTable selects the matching rows and inserts each one through a statement built by
 * getBackupStatement. afterExecuteStmt does nothing.
 */
package cn.rensaza.common.dao.listener;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.component.util.UUIDGenerator;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoColumnArray;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoFunction;
import cn.rensaza.common.dao.iface.DaoTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class BackupListener implements DaoFunctionListener {
	protected static Logger log = TxnLogger.getLogger(BackupListener.class
			.getName());
	/**
	 * 数据访问函数所一个操作的表
	 */
	protected DaoTable table = null;
	/**
	 * 操作的数据访问函数
	 */
	protected DaoFunction daoFunction = null;
	/**
	 * 查询表数据的SQL语句
	 */
	protected String selectStmt = null;
	/**
	 * 插入备份表数据的SQL语句
	 */
	protected String backupStmt = null;
	/**
	 * 表数据的各个字段信息
	 */
	protected DaoColumn[] columns = null;

	/**
	 * 构造函数
	 */
	public BackupListener() {
	}

	/**
	 * The texts built here are reused on every call. For table "t" with columns a and b,
	 * backupStmt is "insert into hi_t( h_record_id_, h_back_time_, h_back_user_, a, b) values( ?,
	 * ?, ?, ?, ? )".
	 */
	public void init(DaoFunction daoFunction) throws TxnException {
		try {
			this.daoFunction = daoFunction;
			this.table = daoFunction.getTable();
			// 拼装查询表数据的SQL语句
			this.selectStmt = new StringBuffer().append("select ").append(
					table.getColumnString()).append(" from ").append(
					table.getTableName()).append(" where ").toString();
			// 拼装插入备份数据的SQL语句
			DaoColumnArray cols = (DaoColumnArray) table.getColumns().clone();
			// Column order here fixes the bind positions in getBackupStatement: column i binds at
			// i+4, after the three backup keys.
			this.columns = cols.toArray();
			StringBuffer result = new StringBuffer(256);
			result.append("insert into hi_"); // 在表名称前加上hi_前缀
			result.append(table.getTableName());
			result
					.append("( h_record_id_, h_back_time_, h_back_user_"); // 在备份表中加上3个主键
			for (int i = 0; i < columns.length; i++) {
				result.append(", ");
				result.append(columns[i].getColumnName());
			}
			result.append(") values( ?, ?, ?"); // 与上面3个主键相对应的3个绑定变量
			for (int i = 0; i < columns.length; i++) {
				result.append(", ?");
			}
			result.append(" )");
			this.backupStmt = result.toString();
		} catch (Throwable e) {
			// Rethrows the original throwable unchanged, checked or not, instead of wrapping it in
			// a TxnException.
			throw sneakyThrow(e);
		}
	}

	/**
	 * 执行之前调用备份监听器
	 */
	public void prepareExecuteStmt(SqlStatement sqlStmts[],
			TxnContext txnContext, DataBus[] inputData, String tableName)
			throws TxnException {
		DBController conn = table.getConnection();
		if (this.daoFunction instanceof DaoConfigFunction) {
			// 对于配置文件定义的数据访问函数来说，每一行输入数据都对应一个WHERE子句
			DaoConfigFunction cf = (DaoConfigFunction) daoFunction;
			// Each input row's where clause is backed up on its own, so a row matched by two
			// inputs gets two backup rows.
			for (int ii = 0; ii < inputData.length; ii++) {
				String whereClause = cf.getWhereFactory().getWhereClause(
						txnContext, inputData[ii]);
				backupTable(conn, txnContext, whereClause);
			}
		}
		else {
			// 对于非配置化的数据访问函数来说，每一个UPDATE或DELETE语句都对应一个WHERE子句
			for (int ii = 0; ii < sqlStmts.length; ii++) {
				StringArray sqls = sqlStmts[ii].getSqlStmt();
				if (sqls == null) {
					continue;
				}
				for (int jj = 0; jj < sqls.size(); jj++) {
					String s = sqls.get(jj);
					s = s.trim();
					// This lowercased copy is used only for matching; the where clause itself is
					// cut from s, so its original case is kept.
					String s1 = s.toLowerCase().replace('\n', ' ').replace('\r', ' ')
							.replace('\t', ' ');
					if (!s1.startsWith("update") && !s1.startsWith("delete")) {
						continue;
					}
					// In the matching copy, newlines and tabs are turned into spaces of the same
					// length, so a WHERE next to them is found as " where ".
					int ptr = s1.indexOf(" where ");
					// -1 means the statement has no " where ", so that statement is skipped and
					// nothing is backed up for it.
					if (ptr <= 0) {
						continue; // 在SQL语句中未查找到WHERE字句
					}
					// 7 is the length of " where "; "delete from t where id=1" gives "id=1".
					String whereClause = s.substring(ptr + 7);
					backupTable(conn, txnContext, whereClause);
				}
			}
		}
	}

	private void backupTable(DBController conn, TxnContext txnContext,
			String whereClause) throws TxnException {
		// A null clause, or the exact text "1=1" that would match every row, raises SQL114 and
		// stops the backup.
		if (whereClause == null || (whereClause.compareTo("1=1") == 0)) {
			throw new TxnDataException("SQL114:没有生成条件子句", "备份数据时没有定义查询条件");
		}
		String sqlStmt = new StringBuffer().append(this.selectStmt).append(
				whereClause).toString();

		DataBus record = new DataBus();
		// Every matching row is read, and one backup row is inserted for each; none gives none.
		this.table.executeRowset(sqlStmt, record, "record"); // 根据条件进行查询
		Recordset records = record.getRecordset("record");
		
		for (int ii = 0; ii < records.size(); ii++) {
			// Each row gets its own prepared statement, and with it its own UUID for h_record_id_.
			PreparedStatement preparedStmt = getBackupStatement(conn, txnContext,
					records.get(ii));
		
			try {
			    conn.executeUpdate(preparedStmt, backupStmt); // 将数据插入备份表中
			} finally {
			    try {
	                preparedStmt.close();
	            } catch (Throwable ex) {
	                log.warn("关闭数据库语句时错误", ex);
	            }
			}
		}
	}

	/**
	 * Binds a new UUID at 1, the current date-time string at 2, the operator's user name at 3,
	 * then each column's value from the record by its Java name at i+4. On every bind failure the
	 * statement is closed before the throw, so the caller only receives an open statement on
	 * success and must close it.
	 */
	private PreparedStatement getBackupStatement(DBController conn,
			TxnContext txnContext, DataBus record) throws TxnException {
		PreparedStatement preparedStmt = conn.getPreparedStatement(this.backupStmt,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		String flowId = UUIDGenerator.getUUID();// 该UUID号与本次交易对应，作为交易主键的一部分插入备份表中
		try {
			preparedStmt.setString(1, flowId);
		} catch (Throwable e) {
			conn.closeStatement(preparedStmt);
			throw new TxnDataException("SQL118:设置数据时错误",
					"设置关键字字段的数据时错误", e);
		}
		String currDate = DateUtil.currentDateTime(); // 当前交易日期，作为交易主键的一部分插入备份表中
		try {
			preparedStmt.setString(2, currDate);
		} catch (Throwable e) {
			conn.closeStatement(preparedStmt);
			throw new TxnDataException("SQL118:设置数据时错误",
					"设置备份日期字段的数据时错误", e);
		}
		String userName = txnContext.getOperData().getUserName(); // 当前操作员用户名，作为交易主键的一部分插入备份表中
		try {
			preparedStmt.setString(3, userName);
		} catch (Throwable e) {
			conn.closeStatement(preparedStmt);
			throw new TxnDataException("SQL118:设置数据时错误",
					"设置操作员字段的数据时错误", e);
		}

		try {
			for (int i = 0; i < columns.length; i++) {
				String value = record.getValue(columns[i].getJavaName());
				columns[i].setColumnValue(preparedStmt, i + 4, value);
			}
		} catch (TxnException e) {
			conn.closeStatement(preparedStmt);
			throw e;
		}
		return preparedStmt;
	}

	/**
	 * 备份监听器执行之后不做任何处理
	 */
	public void afterExecuteStmt(SqlStatement[] sqlStmts,
			TxnContext txnContext, DataBus[] inputData, String tableName)
			throws TxnException {

	}

	/**
	 * 原样抛出异常，不做包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T does nothing at run time, so the original throwable propagates; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
