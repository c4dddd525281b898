/*
 * Reuses MysqlSelect's statement building and reads every result row, unpaged, into a Recordset.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;

import java.sql.PreparedStatement;

/**
 * <p>Description: statistic函数：统计查询(如max、count、sum与group-columns)，全部结果不分页写入记录集</p>
 */
public class MysqlStatistic extends MysqlSelect
{
	/**
	 * 结果写入outputNode记录集(为空时用表名)，返回记录数
	 */
	protected int executeSql(SqlStatement[] sqlStmt, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException
	{
		Recordset list = new Recordset();
		// The list is stored before the query, so an empty result still leaves an empty Recordset.
		request.setValue(outputNode == null || outputNode.length() == 0 ? table.getTableName() : outputNode, list);
		DBController conn = table.getConnection();
		String sql = sqlStmt[0].getSqlStmt().get(0);
		PreparedStatement ps = ((MysqlStatement) sqlStmt[0]).prepare(conn, sql);
		// countRow 0 means no limit; readRows closes ps and returns 0 on a not-found result.
		return ((MysqlTable) table).readRows(conn, ps, sql, list, 1, 0);
	}
}
