/*
 * Builds a DELETE on the function's table with the configured condition and runs it through the
 * shared update path, returning the number of rows removed.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.aware.DeleteAware;
import cn.rensaza.common.dao.func.SqlStatement;

/**
 * <p>Description: delete函数：必须有条件；表有备份时先备份要删除的记录</p>
 */
public class MysqlDelete extends MysqlFunction implements DeleteAware
{
	protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException
	{
		MysqlStatement stmt = new MysqlStatement();
		// mustFilter is true, so a function whose condition reduces to 1=1 raises
		// SQL_NO_WHERECLAUSE instead of deleting every row.
		stmt.addSqlStmt("delete from " + table.getTableName() + getWhere(request, data, stmt, true));
		return stmt;
	}

	protected int executeSql(SqlStatement[] sqlStmt, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException
	{
		return executeUpdate(sqlStmt);
	}
}
