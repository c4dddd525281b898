/*
 * Forms a record's key string from its primary-key column values in column order. A missing value
 * counts as empty, so key id=5 with seq absent gives 5, and a key with no column list gives null.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoPrimaryKey;

/**
 * <p>Description: 主键：记录的主键值为各主键字段的值，多个字段时用逗号连接</p>
 */
public class MysqlPrimaryKey extends DaoPrimaryKey
{
	public String getKeyValue(DataBus data)
	{
		if (columnList == null)
			return null;
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < columnList.length; ii++) {
			if (ii > 0)
				result.append(",");
			String value = data.getValue(columnList[ii].getJavaName());
			result.append(value == null ? "" : value);
		}
		return result.toString();
	}
}
