/*
 * Builds and runs a parameterised MySQL update for one table function. getSqlClause writes one
 * "column = ?" item for each chosen column and adds that column's value to the statement's
 * parameters in the same order. It then appends the where clause through getWhere with the same
 * statement, so the where parameters follow the set parameters just as their placeholders do.
 * executeSql passes the built statements to executeUpdate unchanged.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.aware.UpdateAware;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * <p>Description: update函数：修改column-list中的字段；没有配置时修改输入数据中有的、录入取值的
 * 非主键字段。必须有条件；表有备份时先备份要修改的记录</p>
 */
public class MysqlUpdate extends MysqlFunction implements UpdateAware
{
	protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException
	{
		MysqlStatement stmt = new MysqlStatement();
		StringBuffer sql = new StringBuffer("update ").append(table.getTableName()).append(" set ");
		DaoColumn[] cols = getColumns();
		// Wrapping the key list in commas and removing spaces lets a column be matched as
		// ",name,", so "id, code" becomes ",id,code," and "id" cannot match inside "order_id".
		String keys = ("," + table.getPrimaryKeyColumns() + ",").replace(" ", "");
		int num = 0;
		for (int ii = 0; ii < cols.length; ii++) {
			DaoColumn col = cols[ii];
			if (col == null)
				continue;
			// This filter applies only without a configured column list; it skips primary keys,
			// columns not taken from input, and columns with no input value. With a list, every
			// non-null column is set.
			if (columnList == null && (keys.indexOf("," + col.getColumnName() + ",") >= 0
				|| col.getValueFrom() != DaoColumn.VF_INPUT || data.getValue(col.getJavaName()) == null))
				continue;
			// num++ > 0 puts the separator before every item except the first.
			sql.append(num++ > 0 ? ", " : "").append(col.getColumnName()).append(" = ?");
			stmt.addParam(col, col.getItemValue(request, data));
		}
		// With no set items the statement would be invalid SQL, so it fails here before any where
		// clause is built.
		if (num == 0)
			throw new TxnDataException(DaoErrorConstants.SQL_DATA_NOTFOUND, "函数[" + funcName + "]没有要修改的字段");
		sql.append(getWhere(request, data, stmt, true));
		stmt.addSqlStmt(sql.toString());
		return stmt;
	}

	protected int executeSql(SqlStatement[] sqlStmt, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException
	{
		return executeUpdate(sqlStmt);
	}
}
