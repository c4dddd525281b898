/*
 * Runs a paged query. getSqlClause produces the unsorted select plus a count query that shares its
 * parameters. executeSql then settles the page attributes, counts rows when needed, appends the
 * order and LIMIT, and reads the page into a Recordset. The paging state is read from the request
 * attributes under the output node and written back there, so a later call starts from the
 * adjusted values.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <p>Description: rowset函数：分页查询多条记录，分页属性start-row、page-row、record-number(总数)
 * 与sort-column(运行时的排序字段)</p>
 */
public class MysqlRowset extends MysqlFunction
{
	/**
	 * 不含排序的查询语句与计算总数的语句，排序在执行时确定
	 */
	protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException
	{
		MysqlStatement stmt = new MysqlStatement();
		String sql = getSelectSql(request, data, stmt);
		stmt.addSqlStmt(sql);
		// The select becomes a derived table, which MariaDB requires to have an alias; both texts
		// use the same bound parameters.
		stmt.setCountStmt("select count(*) from (" + sql + ") t_count_");
		return stmt;
	}

	/**
	 * 与SqlRowset的分页规则相同：缺省每页10条(临时节点不分页)，起始行超过总数时退回到最后一页
	 */
	protected int executeSql(SqlStatement[] sqlStmt, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException
	{
		if (outputNode == null || outputNode.length() == 0)
			outputNode = table.getTableName();
		Recordset list = new Recordset();
		// The list is stored before the query so the node exists even when no rows come back.
		request.setValue(outputNode, list);

		MysqlStatement stmt = (MysqlStatement) sqlStmt[0];
		DBController conn = table.getConnection();
		int startRow = Attribute.getStartRow(request, outputNode);
		// The default page size is 10, or 0 for the temp node, which means no paging.
		int pageRow = Attribute.getPageRow(request, outputNode, outputNode.compareTo(TEMP_OUTPUTNODE) == 0 ? 0 : 10);
		if (pageRow > 0 && pageRow < 10000) {
			int totalRow = Attribute.getTotalRow(request, outputNode);
			// A total already held in the attributes is reused; only a missing or zero total
			// triggers the count query.
			if (totalRow <= 0)
				totalRow = getTotalRow(conn, stmt);
			Attribute.setTotalRow(request, outputNode, totalRow);
			// Steps back one page at a time: startRow 31, pageRow 10 and a total of 25 give 21. A
			// total of 0 can drive it below 1, and it is then reset to 1.
			while (startRow > totalRow && startRow > 1)
				startRow = startRow - pageRow;
			if (startRow < 1)
				startRow = 1;
		}
		Attribute.setStartRow(request, outputNode, startRow);
		Attribute.setPageRow(request, outputNode, pageRow);
		if (table.getPrimaryKey() != null)
			Attribute.setPrimaryKey(request, outputNode, table.getPrimaryKey().getPrimaryJavaName());

		String sql = stmt.getSqlStmt().get(0) + getOrderBy(Attribute.getSortColumn(request, outputNode));
		// Page sizes outside 1..100000 read at most 100000 rows; sizes of 10000 and more skip the
		// count but still limit the rows.
		int maxRows = (pageRow < 1 || pageRow > 100000) ? 100000 : pageRow;
		sql = conn.getPageSqlStmt(sql, startRow, startRow + maxRows - 1).getSqlStmt();
		PreparedStatement ps = stmt.prepare(conn, sql);
		// fromRow is 1 because LIMIT has already applied the offset; readRows closes ps.
		return ((MysqlTable) table).readRows(conn, ps, sql, list, 1, maxRows);
	}

	private int getTotalRow(DBController conn, MysqlStatement stmt) throws TxnException
	{
		PreparedStatement ps = stmt.prepare(conn, stmt.getCountStmt());
		try {
			ResultSet rs = conn.executeSelect(ps, stmt.getCountStmt());
			try {
				// Reads column 1 of the row the result set is on when executeSelect returns it.
				return rs.getInt(1);
			}
			catch (java.sql.SQLException e) {
				throw new TxnDataException(DaoErrorConstants.SQL_GETVALUE_ERROR, "取记录数量时错误", e);
			}
			finally {
				conn.closeResultSet(rs);
			}
		}
		finally {
			conn.closeStatement(ps);
		}
	}

	/**
	 * 排序子句：有sort-column时按它排序(只能是本表字段，可带asc/desc)，否则按配置的sort-columns
	 */
	private String getOrderBy(String sortColumn) throws TxnException
	{
		if (sortColumn == null || sortColumn.trim().length() == 0)
			return orderbyClause == null ? "" : " order by" + orderbyClause;
		StringBuffer result = new StringBuffer(" order by ");
		// Example: t.Name DESC gives order by tableName.name desc; any prefix up to the dot is
		// dropped and the name is lower-cased.
		String[] items = sortColumn.trim().split("\\s*,\\s*");
		for (int ii = 0; ii < items.length; ii++) {
			String[] words = items[ii].split("\\s+");
			String name = words[0].substring(words[0].indexOf('.') + 1).toLowerCase();
			// Only a column of this table, with an optional asc or desc, reaches the SQL text;
			// anything else raises SQL_DATA_INVALID.
			boolean valid = table.getColumn(name) != null && words.length <= 2
				&& (words.length == 1 || words[1].equalsIgnoreCase("asc") || words[1].equalsIgnoreCase("desc"));
			if (!valid)
				throw new TxnDataException(DaoErrorConstants.SQL_DATA_INVALID, "排序字段格式错误[" + sortColumn + "]");
			result.append(ii > 0 ? ", " : "").append(table.getTableName()).append(".").append(name);
			result.append(words.length > 1 ? " " + words[1].toLowerCase() : "");
		}
		return result.toString();
	}
}
