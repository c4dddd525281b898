/*
 * Builds a CALL of the stored procedure named by funcName, with one ? per configured column, binds
 * each value from the data under the column's item name, and runs it as an update.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoSelectColumn;

/**
 * <p>Description: procedure函数：调用与func-name同名的存储过程，column-list依次是它的参数</p>
 */
public class MysqlProcedure extends MysqlFunction
{
	protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException
	{
		// The name is pasted into the SQL text, so only letters, digits and underscores pass;
		// p_close with two columns gives call p_close(?, ?).
		if (funcName == null || !funcName.matches("[A-Za-z_][A-Za-z0-9_]*"))
			throw new TxnDataException(DaoErrorConstants.SQL_CONFIG_ERROR, "存储过程名称[" + funcName + "]错误");
		MysqlStatement stmt = new MysqlStatement();
		StringBuffer sql = new StringBuffer("call ").append(funcName).append("(");
		for (int ii = 0; columnList != null && ii < columnList.length; ii++) {
			DaoSelectColumn col = columnList[ii];
			sql.append(ii > 0 ? ", ?" : "?");
			// getColumnInfo may be null; prepare then binds the value as a plain string.
			stmt.addParam(col.getColumnInfo(), data.getValue(col.getItemName()));
		}
		stmt.addSqlStmt(sql.append(")").toString());
		return stmt;
	}

	protected int executeSql(SqlStatement[] sqlStmt, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException
	{
		return executeUpdate(sqlStmt);
	}
}
