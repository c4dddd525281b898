/*
 * Shared helpers for query functions that map result-set columns onto data-bus items. Each column
 * name is lowercased and, when the table knows that column, replaced by its Java name. The value
 * is then read as a string and stored under that name.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoColumn;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: Select类的方法</p>
 */

public abstract class SelectFunction extends  RegisterFunction {
    /**
     * Filled on the first getResultSetFieldList call and reused afterwards, so one instance must
     * only ever see result sets with the same column layout.
     */
    private String[]  itemNames = null;

    protected String[] getResultSetFieldList(ResultSet row) throws TxnException {
        //取表的字段列表
        DaoColumn   itemInfo = null;
        String      fieldName = null;

        if (itemNames == null) {
            try {
                ResultSetMetaData recordInfo = row.getMetaData();
                int  itemNumber = recordInfo.getColumnCount();
                itemNames = new String[itemNumber];

                for (int i = 0; i < itemNumber; i++) {
                    // JDBC columns are numbered from 1, hence i + 1. For example, a column CUST_ID
                    // becomes cust_id, and if table.getColumn knows it, that column's Java name is
                    // used instead.
                    fieldName = recordInfo.getColumnName(i + 1).toLowerCase();
                    itemInfo = table.getColumn(fieldName);
                    if (itemInfo == null) {
                        itemNames[i] = fieldName;
                    } else {
                        itemNames[i] = itemInfo.getJavaName();
                    }
                }
            } catch (SQLException ex) {
                throw new TxnDataException("SQL110:执行查询语句返回的结果集错误", "从记录集中获取字段列表时错误", ex);
            }
        }
        return itemNames;
    }

    protected void getValueFromResultSet(DataBus data, String itemName, ResultSet row, int itemIndex) throws TxnException {
        //从表中某字段取数据
        String value;
        try {
            value = row.getString(itemIndex);
        } catch (SQLException ex) {
            throw new TxnDataException("SQL119:从记录中取数据时错误", "取字段[" + itemName + "]的数据时错误", ex);
        }
        //去掉字段后边的空格
        if (value != null) {
            value = value.trim();
        } else {
            value = "";
        }        
        //将取到的字段放入数据区中
        data.setValue(itemName, value);
    }
}
