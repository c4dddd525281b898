/*
 * Holds one MariaDB data source's settings, builds its driver data source, and hands out a new
 * MysqlController on each getConnection call. setConfig must run before init, and init before
 * getConnection: init reads url, user and password, and getConnection uses the data source that
 * init stores. It also creates MysqlTable objects bound to this source's name and supplies the
 * column definitions for create table statements.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.util.DaoConstants;

import java.sql.Connection;
import java.sql.SQLException;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * <p>Description: MariaDB(mysql类型)的连接源，按url、user、password建立数据源</p>
 */
public class MysqlSource extends ConnectSource
{
	private String url = null;
	private String user = null;
	private String password = null;

	/**
	 * 读取rensaza-config中database记录的连接信息
	 */
	public void setConfig(DataBus conf)
	{
		url = conf.getValue("url");
		user = conf.getValue("user");
		password = conf.getValue("password");
	}

	public void init() throws TxnException
	{
		// A null or empty url fails here; user and password may be null.
		if (url == null || url.length() == 0)
			throw new TxnDataException(DaoErrorConstants.JDBC_CONFIG_ERROR, "数据源[" + getDbName() + "]没有配置url");
		try {
			MariaDbDataSource source = new MariaDbDataSource(url);
			source.setUser(user);
			source.setPassword(password);
			setDs(source);
		}
		catch (SQLException e) {
			// This is where a url the driver rejects while building the data source is reported.
			throw new TxnDataException(DaoErrorConstants.JDBC_CONFIG_ERROR, "数据源[" + getDbName() + "]的url错误", e);
		}
	}

	/**
	 * 新的数据库连接；jdbc事务时关闭自动提交
	 */
	public DBController getConnection() throws TxnException
	{
		Connection conn;
		try {
			conn = getDs().getConnection();
			// With JDBC transactions the connection starts with autocommit off, so changes stay
			// uncommitted until the controller commits them.
			if (getTransactionType() == DaoConstants.TRANS_JDBC)
				conn.setAutoCommit(false);
		}
		catch (SQLException e) {
			throw new TxnDataException(DaoErrorConstants.SQL_GETCONN_ERROR, "取数据库[" + getDbName() + "]的连接时错误", e);
		}
		// Each call returns a new controller around a new connection, carrying this source's
		// transaction type.
		DBController controller = new MysqlController(getDbName(), conn);
		controller.setTransactionType(getTransactionType());
		return controller;
	}

	public DaoTable createDaoTableObject(DataBus record) throws TxnException
	{
		MysqlTable table = new MysqlTable();
		table.setDbName(getDbName());
		// dbName is set before init so the table can look up its connection by name.
		table.init(record);
		return table;
	}

	/**
	 * 建表语句中一个字段的定义；日期时间按框架的字符串格式存放
	 */
	public String getColumnStmt(String columnName, int type, int iLen, int iDec, boolean isNull)
	{
		String result;
		switch (type) {
			case TxnConstants.SQLTYPE_INT:
				result = "int";
				break;
			case TxnConstants.SQLTYPE_LONG:
				result = "bigint";
				break;
			case TxnConstants.SQLTYPE_DECIMAL:
				// Decimal precision defaults to 18: iLen 0 and iDec 2 give decimal(18,2).
				result = "decimal(" + (iLen > 0 ? iLen : 18) + "," + iDec + ")";
				break;
			case TxnConstants.SQLTYPE_DATE:	// yyyyMMdd
				result = "char(8)";
				break;
			case TxnConstants.SQLTYPE_TIME:	// HHmmss
				result = "char(6)";
				break;
			case TxnConstants.SQLTYPE_TIMESTAMP:	// yyyyMMddHHmmss
				result = "char(14)";
				break;
			case TxnConstants.SQLTYPE_BINARY:
				result = "longblob";
				break;
			case TxnConstants.SQLTYPE_DATE10:	// yyyy-MM-dd
				result = "char(10)";
				break;
			default:
				// Any other type is stored as text; iLen 0 gives varchar(255).
				result = "varchar(" + (iLen > 0 ? iLen : 255) + ")";
		}
		// isNull false adds not null, e.g. amt decimal(18,2) not null.
		return columnName + " " + result + (isNull ? "" : " not null");
	}
}
