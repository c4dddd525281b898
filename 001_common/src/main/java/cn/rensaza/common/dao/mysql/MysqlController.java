/*
 * Wraps one JDBC connection with the MariaDB-specific SQL the base controller needs: native
 * sequences, LIMIT paging, a prefix replace done in one UPDATE, and mapping of server error
 * numbers to framework error codes. Sequence names are pasted into SQL text because they cannot be
 * bound as parameters, so they pass through checkName first. replaceValue also uses
 * getTxnException, so its failures carry the same mapped codes.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.util.DaoConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>Description: MariaDB(mysql类型)的数据库连接：分页用limit，序列用MariaDB的原生序列</p>
 */
public class MysqlController extends DBController
{
	public MysqlController(String dbName, Connection conn)
	{
		super(dbName, conn);
	}

	/**
	 * 取序列的下一个值
	 */
	public long getNextValue(String seqName) throws TxnException
	{
		// The sequence name is concatenated into the SQL, hence checkName: seq_order passes, while
		// seq-order is rejected.
		return getLongValue("select nextval(" + checkName(seqName) + ")");
	}

	/**
	 * 建立序列，已经存在时不做处理
	 */
	public void createSequence(String seqName) throws TxnException
	{
		executeUpdate("create sequence if not exists " + checkName(seqName));
	}

	/**
	 * 当前数据库中的所有序列名称，没有序列时返回空数组
	 */
	public String[] getSequences() throws TxnException
	{
		try {
			return getStrings("select table_name from information_schema.tables"
				+ " where table_schema = database() and table_type = 'SEQUENCE' order by table_name");
		}
		catch (TxnException e) {
			// A not-found result from the metadata query is reported as no sequences rather than
			// as an error.
			if (BaseTable.sqlNotFound(e))
				return new String[0];
			throw e;
		}
	}

	/**
	 * 按MariaDB的错误号换成框架的错误码，其它错误使用调用者给出的错误码
	 */
	public TxnException getTxnException(String errCode, String message, SQLException e)
	{
		String code = errCode;
		// Only the listed server error numbers are remapped; any other error keeps errCode unless
		// its SQLSTATE is in class 08, the standard class for connection failures.
		switch (e.getErrorCode()) {
			case 1062:	// ER_DUP_ENTRY
			case 1586:	// ER_DUP_ENTRY_WITH_KEY_NAME
				code = DaoErrorConstants.SQL_DUPLICATE;
				break;
			case 1406:	// ER_DATA_TOO_LONG
				code = DaoErrorConstants.SQL_DATA_TOOLONG;
				break;
			case 1048:	// ER_BAD_NULL_ERROR
			case 1364:	// ER_NO_DEFAULT_FOR_FIELD
				code = DaoErrorConstants.SQL_NOTNULL_ERROR;
				break;
			case 1451:	// ER_ROW_IS_REFERENCED_2
				code = DaoErrorConstants.CASCADE_DELETE_ERROR;
				break;
			case 1205:	// ER_LOCK_WAIT_TIMEOUT
			case 1213:	// ER_LOCK_DEADLOCK
				code = DaoErrorConstants.SQL_TRANSACTION_ERROR;
				break;
			default:
				if (e.getSQLState() != null && e.getSQLState().startsWith("08"))
					code = DaoErrorConstants.SQL_GETCONN_ERROR;
		}
		// The driver message is appended so the mapped exception still carries the server's own
		// text.
		return new TxnDataException(code, message + ":" + e.getMessage(), e);
	}

	/**
	 * 以oldValue开头的值把这个前缀换成newValue，其余部分保留，返回替换的记录数。
	 * MariaDB的驱动不能通过没有主键的结果集更新记录，所以用一条update语句
	 */
	protected int replaceValue(Statement stmt, String tableName, String fieldName,
		String oldValue, String newValue) throws TxnException
	{
		// Parameters in order: new prefix, old prefix for the length, old prefix for the length,
		// old prefix to compare. With oldValue A01 and newValue B02, A01X becomes B02X and XA01 is
		// left alone; char_length counts characters, so multibyte prefixes are cut correctly.
		String strSQL = "update " + tableName + " set " + fieldName + " = concat(?, substring("
			+ fieldName + ", char_length(?) + 1)) where left(" + fieldName + ", char_length(?)) = ?";
		log.info("替换数据的SQL:" + strSQL);
		PreparedStatement ps = getPreparedStatement(strSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			ps.setString(1, newValue);
			ps.setString(2, oldValue);
			ps.setString(3, oldValue);
			ps.setString(4, oldValue);
			return ps.executeUpdate();
		}
		catch (SQLException e) {
			throw getTxnException("SQL121:更新记录时错误", "更新记录时错误", e);
		}
		finally {
			closeStatement(ps);
		}
	}

	/**
	 * 在语句后加limit，分页后的结果从第1行读起
	 */
	public RowsetStatement getPageSqlStmt(String sqlString, int startRow, int endRow)
	{
		RowsetStatement result = new RowsetStatement();
		// Converts the 1-based inclusive row range into MariaDB's offset and count: startRow 11
		// and endRow 20 give limit 10, 10. The returned start row is 1 because the offset already
		// skips the earlier rows.
		result.setSqlStmt(sqlString + " limit " + (startRow - 1) + ", " + (endRow - startRow + 1));
		result.setStartRow(1);
		return result;
	}

	public String getDbServer()
	{
		return DaoConstants.DB_MYSQL;
	}

	/**
	 * 序列名称写在SQL文本中，只允许字母、数字和下划线
	 */
	private static String checkName(String name) throws TxnException
	{
		// The name must start with a letter or underscore; null fails.
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*"))
			throw new TxnDataException(DaoErrorConstants.SQL_DATA_INVALID, "序列名称[" + name + "]错误");
		return name;
	}
}
