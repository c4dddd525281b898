/*
 * Turns one configured filter column into a SQL condition. getItemValue picks the value from a
 * generator function, a default, or input data. getWhereItem expands that value for the operator:
 * like patterns, a between pair or an in list. It then either adds each value to a MysqlStatement
 * and returns placeholders, or formats the values as literals, and compose writes the condition
 * with the table-qualified column name. setColumnValue binds such a parameter later, using the
 * column's own typing except for like operators, which are bound as strings.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p>Description: 一个查询条件：取条件值，生成带?的条件或常量条件</p>
 */
public class MysqlWhereColumn extends DaoWhereColumn
{
	/**
	 * 条件值：录入的值(为空时用缺省值)、取值函数生成的值或缺省值
	 */
	public String getItemValue(TxnContext ctx, DataBus data) throws TxnException
	{
		if (valueFrom == VF_GENERATE)
			return getTable().getValueObject().callMethod(valueFunc, ctx, data, getTable(), getColumnInfo());
		if (valueFrom == VF_DEFAULT)
			return defaultValue;
		// 先确定字段，内容项缺省为字段的java名
		getColumnInfo();
		String value = data.getValue(getValueItem());
		// An empty input, not only a missing one, falls back to the default value when one is
		// configured.
		if ((value == null || value.length() == 0) && defaultValue != null)
			value = defaultValue;
		return value;
	}

	public void setColumnValue(PreparedStatement stmt, int column, String value) throws TxnException
	{
		DaoColumn col = getColumnInfo();
		// Like patterns carry % wildcards, so they are bound as plain strings instead of through
		// the column's type conversion.
		if (col != null && !isLike()) {
			col.setColumnValue(stmt, column, value);
			return;
		}
		try {
			stmt.setString(column, value);
		}
		catch (SQLException e) {
			throw new TxnDataException(DaoErrorConstants.SQL_SETVALUE_ERROR, "设置条件[" + columnName + "]的数据时错误", e);
		}
	}

	/**
	 * 值为opt时带?的条件：opt为null时是is null，in按逗号分隔的值个数生成?
	 */
	public String prepareWhereItem(DataBus data, String opt) throws TxnException
	{
		if (opt == null)
			return getName() + " is null";
		// The placeholder count must match the parameters getWhereItem added for the same value.
		// For in it is one per comma-separated value, so "a,b,c" gives three ?; between gives two
		// and every other operator one.
		int num = operator == OP_IN ? opt.split(",").length : (operator == OP_BETWEEN ? 2 : 1);
		String[] items = new String[num];
		for (int ii = 0; ii < num; ii++)
			items[ii] = "?";
		return compose(items);
	}

	/**
	 * 带?的条件
	 */
	public String prepareWhereItem()
	{
		// Without input data the count of in values is unknown, so in gets a single ?.
		return compose(operator == OP_BETWEEN ? new String[] { "?", "?" } : new String[] { "?" });
	}

	/**
	 * 按输入数据生成本条件；params不为null时条件带?并把参数加入params，否则条件中是SQL常量。
	 * 值为空且empty-flag为skip时返回null
	 */
	public String getWhereItem(TxnContext ctx, DataBus data, MysqlStatement params) throws TxnException
	{
		String value = getItemValue(ctx, data);
		// An empty value returns null under skip, which the clause drops or turns into 1=1. Under
		// null it returns an "is null" test. Otherwise the comparison runs against an empty
		// string.
		if (value == null || value.length() == 0) {
			if (emptyFlag == EMPTY_SKIP)
				return null;
			if (emptyFlag == EMPTY_NULL)
				return getName() + " is null";
			value = "";
		}
		String[] values;
		switch (operator) {
			case OP_BETWEEN:
				// The upper bound of between is read from valueItem2 in the input, and no default
				// value is applied to it.
				values = new String[] { value, data.getValue(valueItem2) };
				break;
			case OP_LIKE:
				values = new String[] { "%" + value + "%" };
				break;
			case OP_START:
				values = new String[] { value + "%" };
				break;
			case OP_END:
				values = new String[] { "%" + value };
				break;
			case OP_IN:
				values = value.split(",");
				break;
			default:
				values = new String[] { value };
		}
		for (int ii = 0; ii < values.length; ii++) {
			// In values are trimmed, so "a, b" yields the two values a and b.
			if (operator == OP_IN)
				values[ii] = values[ii].trim();
			// With params, each value becomes a bound parameter and placeholders are written
			// later. Otherwise, like values and values with no column info are quoted, and the
			// rest are formatted by the column's type.
			if (params != null)
				params.addParam(this, values[ii]);
			else if (getColumnInfo() == null || isLike())
				values[ii] = MysqlColumn.quote(values[ii]);
			else
				values[ii] = getColumnInfo().formatValue(values[ii]);
		}
		// value is never null at this point, so prepareWhereItem never returns the "is null" form
		// here, and its in count matches the split above.
		return params != null ? prepareWhereItem(data, value) : compose(values);
	}

	/**
	 * 由各个值(?或常量)组成条件
	 */
	private String compose(String[] items)
	{
		String name = getName();
		switch (operator) {
			case OP_BETWEEN:
				return name + " between " + items[0] + " and " + items[1];
			case OP_LIKE:
			case OP_START:
			case OP_END:
				return name + " like " + items[0];
			case OP_IN:
				StringBuffer result = new StringBuffer(name).append(" in (");
				for (int ii = 0; ii < items.length; ii++)
					result.append(ii > 0 ? ", " : "").append(items[ii]);
				return result.append(")").toString();
			default:
				return name + " " + getSymbol() + " " + items[0];
		}
	}

	private boolean isLike()
	{
		return operator == OP_LIKE || operator == OP_START || operator == OP_END;
	}

	/**
	 * 带表名的字段名
	 */
	private String getName()
	{
		// The explicit tableName wins; without it the function's own table qualifies the column.
		return (tableName == null ? getTable().getTableName() : tableName) + "." + columnName;
	}

	private String getSymbol()
	{
		switch (operator) {
			case OP_NE:
				return "<>";
			case OP_LT:
				return "<";
			case OP_LE:
				return "<=";
			case OP_GT:
				return ">";
			case OP_GE:
				return ">=";
			default:
				// Any operator not listed here, including plain equality, uses =.
				return "=";
		}
	}
}
