/*
 * Builds one INSERT from the function's own-table columns, with one ? and one bound parameter per
 * column, and runs it through the shared update path.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * <p>Description: insert函数：插入column-list中的字段(没有时为表的全部字段)，自增字段由数据库生成</p>
 */
public class MysqlInsert extends MysqlFunction
{
	protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException
	{
		MysqlStatement stmt = new MysqlStatement();
		StringBuffer names = new StringBuffer();
		StringBuffer values = new StringBuffer();
		DaoColumn[] cols = getColumns();
		for (int ii = 0; ii < cols.length; ii++) {
			// Foreign entries are null, and auto-increment columns are left for the database to
			// fill; both are left out of the names and the values alike, so the two stay aligned.
			if (cols[ii] == null || cols[ii].getValueFrom() == DaoColumn.VF_AUTOINCREMENT)
				continue;
			names.append(names.length() > 0 ? ", " : "").append(cols[ii].getColumnName());
			values.append(values.length() > 0 ? ", ?" : "?");
			// Called in column order to match the ? order; generated and sequence values are also
			// written back into data.
			stmt.addParam(cols[ii], cols[ii].getItemValue(request, data));
		}
		stmt.addSqlStmt("insert into " + table.getTableName() + " (" + names + ") values (" + values + ")");
		return stmt;
	}

	protected int executeSql(SqlStatement[] sqlStmt, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException
	{
		return executeUpdate(sqlStmt);
	}
}
