/*
 * Shared base for the MariaDB function types. It builds the select text and the where clause,
 * recording each ? parameter in a MysqlStatement, lists the table's own columns, and runs update
 * statements. Parameters are added in the same order their ? marks appear in the SQL, which
 * MysqlStatement.prepare relies on.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;

import java.sql.PreparedStatement;

/**
 * <p>Description: MariaDB配置函数的公共部分：生成带?的查询语句和条件，执行修改语句</p>
 */
public abstract class MysqlFunction extends DaoConfigFunction
{
	/**
	 * 不含排序的查询语句：选择的字段、表、关联条件与查询条件、分组
	 */
	protected String getSelectSql(TxnContext request, DataBus data, MysqlStatement stmt) throws TxnException
	{
		StringBuffer sql = new StringBuffer("select ");
		// Columns are chosen in this order: the explicit column-list, then the table's column
		// string when there are no references, otherwise tableName.* so the joined tables' columns
		// are not selected.
		if (columnList != null) {
			for (int ii = 0; ii < columnList.length; ii++)
				sql.append(ii > 0 ? ", " : "").append(columnList[ii].toSelectItem());
		}
		else if (refrence == null && table.getColumnString() != null) {
			sql.append(table.getColumnString());
		}
		else {
			sql.append(table.getTableName()).append(".*");
		}
		sql.append(" from ").append(tableList);
		sql.append(getWhere(request, data, stmt, false));
		if (groupDefine != null && groupDefine.trim().length() != 0)
			sql.append(" group by ").append(groupDefine.trim());
		return sql.toString();
	}

	/**
	 * 函数操作的本表字段：column-list中的字段(外表字段为null)，没有配置时为表的全部字段
	 */
	protected DaoColumn[] getColumns()
	{
		if (columnList == null)
			return table.getColumns().toArray();
		DaoColumn[] cols = new DaoColumn[columnList.length];
		for (int ii = 0; ii < cols.length; ii++)
			cols[ii] = columnList[ii].getForeignName() == null ? columnList[ii].getColumnInfo() : null;
		return cols;
	}

	/**
	 * where子句(含外表的关联条件)，没有条件时为空串；mustFilter时没有条件抛出SQL114
	 */
	protected String getWhere(TxnContext request, DataBus data, MysqlStatement stmt, boolean mustFilter) throws TxnException
	{
		StringBuffer result = new StringBuffer();
		for (int ii = 0; refrence != null && ii < refrence.length; ii++) {
			String link = refrence[ii] == null ? null : refrence[ii].getRefrenceLink();
			if (link != null)
				result.append(result.length() > 0 ? " and " : "").append(link);
		}
		// "1=1" stands for no condition, both when there is no where factory and when the factory
		// builds nothing.
		String clause = whereFactory == null ? "1=1" : ((MysqlWhereClause) whereFactory).getWhereClause(request, data, stmt);
		if (clause.compareTo("1=1") == 0) {
			if (mustFilter)
				throw new TxnDataException(DaoErrorConstants.SQL_NO_WHERECLAUSE, "函数[" + funcName + "]没有生成条件子句");
		}
		else {
			// The clause is put in parentheses after the join links so an or inside it cannot
			// escape them: link t.a = f.b with clause x = ? or y = ? gives where t.a = f.b and (x
			// = ? or y = ?).
			result.append(result.length() > 0 ? " and (" + clause + ")" : clause);
		}
		return result.length() == 0 ? "" : " where " + result;
	}

	/**
	 * 依次执行各个语句，返回修改的记录数之和
	 */
	protected int executeUpdate(SqlStatement[] sqlStmt) throws TxnException
	{
		DBController conn = table.getConnection();
		int rc = 0;
		for (int ii = 0; ii < sqlStmt.length; ii++) {
			// Only the first SQL text of each statement is run, with its parameters bound by
			// prepare.
			String sql = sqlStmt[ii].getSqlStmt().get(0);
			PreparedStatement ps = ((MysqlStatement) sqlStmt[ii]).prepare(conn, sql);
			try {
				rc += conn.executeUpdate(ps, sql);
			}
			finally {
				// Closed even when execution throws; an exception stops the later statements, and
				// the counts already summed are not returned.
				conn.closeStatement(ps);
			}
		}
		return rc;
	}
}
