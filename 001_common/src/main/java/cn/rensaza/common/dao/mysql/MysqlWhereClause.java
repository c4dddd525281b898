/*
 * Builds a function's where clause from its filter columns, either with SQL literals or with ?
 * placeholders. Each public method turns every column into one item string, and compose joins the
 * items. With a template in whereRules, the items are interleaved with the template pieces and a
 * skipped item becomes 1=1. Without a template, the non-null items are joined with and. The
 * default filter is then added with and, and an empty result becomes 1=1.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoWhereColumn;
import cn.rensaza.common.dao.iface.DaoWhereClause;

/**
 * <p>Description: 函数的查询条件。where-define是条件模板，其中的%依次代表各个filter-column的条件，
 * 如"% and (% or %)"，被跳过的条件为1=1；没有模板时各条件用and连接。缺省过滤条件用and附加在后面</p>
 */
public class MysqlWhereClause extends DaoWhereClause
{
	/**
	 * getWhereClause casts every stored column to MysqlWhereColumn, and both factory methods
	 * guarantee that type for the columns they add.
	 */
	public DaoWhereColumn addWhereColumn(DaoConfigFunction func, DataBus data) throws TxnException
	{
		MysqlWhereColumn item = new MysqlWhereColumn();
		item.init(func, data);
		addWhereColumn(item);
		return item;
	}

	public DaoWhereColumn addWhereColumn(DaoConfigFunction func, DaoColumn column) throws TxnException
	{
		MysqlWhereColumn item = new MysqlWhereColumn();
		item.init(func, column);
		addWhereColumn(item);
		return item;
	}

	/**
	 * 条件值写成SQL常量的条件，没有条件时为1=1
	 */
	public String getWhereClause(TxnContext ctx, DataBus data) throws TxnException
	{
		return getWhereClause(ctx, data, null);
	}

	/**
	 * 全部条件都带?的条件
	 */
	public String getPrepareWhereClause()
	{
		// A null column array gives zero items, so compose returns only the trailing template
		// piece, the default filter or 1=1.
		String[] items = new String[whereColumns == null ? 0 : whereColumns.length];
		for (int ii = 0; ii < items.length; ii++)
			items[ii] = whereColumns[ii].prepareWhereItem();
		return compose(items);
	}

	/**
	 * 按输入数据生成条件；params不为null时条件带?并把参数加入params
	 */
	public String getWhereClause(TxnContext ctx, DataBus data, MysqlStatement params) throws TxnException
	{
		String[] items = new String[whereColumns == null ? 0 : whereColumns.length];
		for (int ii = 0; ii < items.length; ii++)
			items[ii] = ((MysqlWhereColumn) whereColumns[ii]).getWhereItem(ctx, data, params);
		return compose(items);
	}

	private String compose(String[] items)
	{
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < items.length; ii++) {
			// Template piece ii goes before item ii, and a piece at index items.length goes after
			// the last item. With pieces "", "and (", "or", ")" and items a, null, c, the result
			// is "a and ( 1=1 or c )" after trimming.
			if (whereRules != null) {
				if (ii < whereRules.length)
					result.append(whereRules[ii]).append(" ");
				// A skipped condition is written as 1=1, so the template's and/or structure stays
				// valid.
				result.append(items[ii] == null ? "1=1" : items[ii]).append(" ");
			}
			else if (items[ii] != null) {
				// Without a template, skipped (null) items are dropped, so items a, null, b give
				// "a and b".
				result.append(result.length() > 0 ? " and " : "").append(items[ii]);
			}
		}
		if (whereRules != null && whereRules.length > items.length)
			result.append(whereRules[items.length]);
		String clause = result.toString().trim();
		if (defaultFilter != null && defaultFilter.length() != 0)
			clause = clause.length() == 0 ? defaultFilter : "(" + clause + ") and (" + defaultFilter + ")";
		// An empty clause becomes 1=1, so callers can always place the result after "where".
		return clause.length() == 0 ? "1=1" : clause;
	}
}
