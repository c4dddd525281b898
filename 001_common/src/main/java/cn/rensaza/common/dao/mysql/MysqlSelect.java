/*
 * Builds a select from the shared parts plus the configured sort. It reads the current row into
 * either the request itself or a named record and returns 1.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <p>Description: select函数：查询一条记录</p>
 */
public class MysqlSelect extends MysqlFunction
{
	protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException
	{
		MysqlStatement stmt = new MysqlStatement();
		String sql = getSelectSql(request, data, stmt);
		// orderbyClause is appended directly after order by, with no space added.
		stmt.addSqlStmt(orderbyClause == null ? sql : sql + " order by" + orderbyClause);
		return stmt;
	}

	/**
	 * 第一条记录写入outputNode记录(outputNode为null时写入request)，没有记录时抛出SQL000
	 */
	protected int executeSql(SqlStatement[] sqlStmt, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException
	{
		// A null outputNode writes the columns straight into the request's own data.
		DataBus data = outputNode == null ? request : request.getRecord(outputNode);
		DBController conn = table.getConnection();
		String sql = sqlStmt[0].getSqlStmt().get(0);
		PreparedStatement ps = ((MysqlStatement) sqlStmt[0]).prepare(conn, sql);
		try {
			// readRecord takes the current row, so executeSelect must leave the result set on its
			// first row.
			ResultSet rs = conn.executeSelect(ps, sql);
			try {
				((MysqlTable) table).readRecord(rs, data);
			}
			finally {
				conn.closeResultSet(rs);
			}
		}
		finally {
			conn.closeStatement(ps);
		}
		return 1;
	}
}
