/*
 * Converts a column's string value three ways for MariaDB: into a SQL literal, into a
 * PreparedStatement parameter, and out of a ResultSet row. It also picks the value an insert uses.
 * Numeric columns follow one rule in both formatValue and setColumnValue: an empty or null value
 * becomes SQL NULL, and anything else must parse as a BigDecimal or a TxnDataException with
 * SQL_DATA_INVALID is raised. getItemValue takes generated and sequence values from the owning
 * table's value object and connection.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.UUIDGenerator;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.iface.DaoColumn;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>Description: MariaDB的字段：取值、读取和设置参数；数值类型(int、long、decimal)的空值作为NULL</p>
 */
public class MysqlColumn extends DaoColumn
{
	/**
	 * 字段值的SQL常量形式
	 */
	public String formatValue(String data) throws TxnException
	{
		// For a numeric column an empty string gives the literal null, while for a text column it
		// falls through and becomes ''.
		if (data == null || (data.length() == 0 && isNumber()))
			return "null";
		if (isNumber()) {
			// The value is parsed only to check it; the trimmed text is what goes into the SQL,
			// e.g. " 12.50 " gives 12.50.
			toNumber(data);
			return data.trim();
		}
		return quote(data);
	}

	/**
	 * 按取值方式取字段的值：录入的值(为空时用缺省值)，或由函数、序列、UUID生成；生成的值写回输入数据
	 */
	public String getItemValue(TxnContext request, DataBus inputData) throws TxnException
	{
		String value;
		// Generated, sequence and UUID values are written back into inputData below, so later
		// steps see the same value; entered values return early with no write-back.
		if (valueFrom == VF_GENERATE) {
			if (table.getValueObject() == null)
				throw new TxnDataException(DaoErrorConstants.SQL_VALUEFROM_ERROR, "字段[" + columnName + "]没有取值函数类");
			value = table.getValueObject().callMethod(funcName, request, inputData, table, this);
		}
		else if (valueFrom == VF_SEQUENCE) {
			value = table.getConnection().getNextString(funcName);
		}
		else if (valueFrom == VF_UUID) {
			value = UUIDGenerator.getUUID();
		}
		else {
			value = inputData.getValue(javaName);
			// The default replaces both a missing and an empty value, and emptyIsNull then applies
			// to whatever remains, including an empty default.
			if ((value == null || value.length() == 0) && defaultValue != null)
				value = defaultValue;
			if (value != null && value.length() == 0 && emptyIsNull)
				value = null;
			return value;
		}
		inputData.setValue(javaName, value);
		return value;
	}

	/**
	 * 读取记录中的字段，NULL为空串，去掉尾部空格
	 */
	public String getColumnValue(ResultSet rs, int colNo) throws TxnException
	{
		try {
			String value = rs.getString(colNo);
			return value == null ? "" : value.trim();
		}
		catch (SQLException e) {
			throw new TxnDataException(DaoErrorConstants.SQL_GETVALUE_ERROR, "取字段[" + columnName + "]的数据时错误", e);
		}
	}

	public void setColumnValue(PreparedStatement ps, int psIndex, String itemValue) throws TxnException
	{
		try {
			// A numeric NULL is bound with Types.VARCHAR as its declared type; a text column binds
			// "" as an empty string, not as NULL.
			if (itemValue == null || (itemValue.length() == 0 && isNumber()))
				ps.setNull(psIndex, Types.VARCHAR);
			else if (isNumber())
				ps.setBigDecimal(psIndex, toNumber(itemValue));
			else
				ps.setString(psIndex, itemValue);
		}
		catch (SQLException e) {
			throw new TxnDataException(DaoErrorConstants.SQL_SETVALUE_ERROR, "设置字段[" + columnName + "]的数据时错误", e);
		}
	}

	/**
	 * 字符串常量：加单引号，转义单引号和反斜杠
	 */
	public static String quote(String value)
	{
		if (value == null)
			return "null";
		// Example: it's becomes 'it''s' and a\b becomes 'a\\b'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	private boolean isNumber()
	{
		// These three dataType codes are treated as numbers; every other type is bound and quoted
		// as text.
		return dataType == 1 || dataType == 2 || dataType == 3;
	}

	private BigDecimal toNumber(String value) throws TxnException
	{
		try {
			return new BigDecimal(value.trim());
		}
		catch (NumberFormatException e) {
			throw new TxnDataException(DaoErrorConstants.SQL_DATA_INVALID, "字段[" + columnName + "]的内容[" + value + "]不是数字", e);
		}
	}
}
