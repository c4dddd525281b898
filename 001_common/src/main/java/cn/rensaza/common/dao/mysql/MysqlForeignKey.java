/*
 * Turns a foreign key's reference pairs into a join condition for select statements. It also
 * copies a record's referencing values into the input data of the related table, under that
 * table's names for the columns.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoTable;

/**
 * <p>Description: 外键：关联条件，以及把本表记录的关联值写到关联表的输入数据中</p>
 */
public class MysqlForeignKey extends DaoForeignKey
{
	/**
	 * 关联条件，如 t.a = f.b and t.c = f.d；没有引用字段时为null
	 */
	public String getRefrenceLink()
	{
		// Example: table orders, foreignName c and one pair cust_id to id give orders.cust_id =
		// c.id; further pairs are joined with and.
		if (references == null)
			return null;
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < references.length; ii++) {
			if (ii > 0)
				result.append(" and ");
			result.append(table.getTableName()).append(".").append(references[ii].getColumnName());
			result.append(" = ").append(foreignName).append(".").append(references[ii].getForeignColumn());
		}
		return result.toString();
	}

	/**
	 * 本表记录data的引用字段值写入关联表的输入数据inputNode，返回写入的值(逗号连接)
	 */
	public String setKeyValue2InputNode(DataBus data, DataBus inputNode)
	{
		if (references == null)
			return null;
		DaoTable ft = getForeignTable();
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < references.length; ii++) {
			DaoColumn col = references[ii].getColumn();
			// Falls back to the raw column names when a column or the foreign table cannot be
			// resolved, so the value is still read and written under some key.
			String value = data.getValue(col == null ? references[ii].getColumnName() : col.getJavaName());
			DaoColumn fcol = ft == null ? null : ft.getColumn(references[ii].getForeignColumn());
			inputNode.setValue(fcol == null ? references[ii].getForeignColumn() : fcol.getJavaName(), value);
			if (ii > 0)
				result.append(",");
			// StringBuffer appends a null value as the text null; values A and 7 give A,7.
			result.append(value);
		}
		return result.toString();
	}
}
