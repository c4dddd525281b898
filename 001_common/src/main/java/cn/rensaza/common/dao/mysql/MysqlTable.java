/*
 * Represents a MariaDB table. It runs plain and prepared statements on a connection looked up by
 * dbName, copies result rows into DataBus records, and reads, deletes and lists history by primary
 * key through cached functions. It is also the factory for the table's MariaDB columns, keys,
 * functions and where clauses, and it builds the create table and index statements. readRows,
 * readRecords and readRecord form the common read path: readRows executes and always closes the
 * statement, readRecords walks the rows from the current one, and readRecord maps each column to
 * its java name or lower-cased label.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoFunction;
import cn.rensaza.common.dao.iface.DaoIndex;
import cn.rensaza.common.dao.iface.DaoPrimaryKey;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereClause;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>Description: MariaDB(mysql类型)的数据表：SQL的执行、按主键读取和删除、历史记录、建表语句</p>
 */
public class MysqlTable extends DaoTable
{
	/** 按主键读取和删除记录的函数，首次使用时生成 */
	private DaoConfigFunction selectByKey = null;
	/**
	 * Both fields start null; each is created once, inside the synchronized getKeyFunction, and
	 * then reused on every later call.
	 */
	private DaoConfigFunction deleteByKey = null;

	public DBController getConnection() throws TxnException
	{
		// Each call asks the connect factory for the connection of this table's database.
		return ConnectFactory.getInstance().getConnection(dbName);
	}

	/**
	 * 执行查询语句，第一条记录写入data(outName不为空时写入data下的outName记录)
	 */
	public int executeSelect(String sql, DataBus data, String outName) throws TxnException
	{
		DBController conn = getConnection();
		Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			ResultSet rs = conn.executeSelect(stmt, sql);
			try {
				// With outName set, a new record is filled and stored under that name; otherwise
				// the columns go into data itself.
				DataBus record = readRecord(rs, outName == null ? data : new DataBus());
				if (outName != null)
					data.setValue(outName, record);
			}
			finally {
				conn.closeResultSet(rs);
			}
			return 1;
		}
		finally {
			conn.closeStatement(stmt);
		}
	}

	public int executeUpdate(String sql) throws TxnException
	{
		return getConnection().executeUpdate(sql);
	}

	/**
	 * 依次执行各语句：已生成PreparedStatement的直接执行，其余的SQL文本批量执行；返回修改的记录数
	 */
	public int executeBatch(SqlStatement[] sqlList) throws TxnException
	{
		DBController conn = getConnection();
		StringArray sqls = new StringArray();
		int rc = 0;
		for (int ii = 0; ii < sqlList.length; ii++) {
			// Prepared statements run at once in list order; text statements are held back and
			// sent together as one batch after the loop.
			if (sqlList[ii].getPreparedStmt() != null)
				rc += conn.executeUpdate(sqlList[ii].getPreparedStmt(), sqlList[ii].getSqlStmt().get(0));
			else
				sqls.add(sqlList[ii].getSqlStmt());
		}
		if (sqls.size() > 0) {
			int[] num = conn.executeBatch(sqls.toArray());
			// Negative counts, which JDBC uses for success without a row count or for failure, add
			// nothing: counts 2, -2 and 1 give 3.
			for (int ii = 0; ii < num.length; ii++)
				rc += num[ii] > 0 ? num[ii] : 0;
		}
		return rc;
	}

	/**
	 * 执行查询语句，全部记录写入data下的outName记录集
	 */
	public int executeRowset(String sql, DataBus data, String outName) throws TxnException
	{
		Recordset list = new Recordset();
		// Stored under outName before reading, so a query with no rows leaves an empty list.
		data.setValue(outName, list);
		return executeRowset(sql, list, 1, 0);
	}

	/**
	 * 执行查询语句，从fromRow行起的countRow条记录写入request下的outName记录集
	 */
	public int executeRowset(String sql, TxnContext request, String outName, int fromRow, int countRow) throws TxnException
	{
		Recordset list = new Recordset();
		request.setValue(outName, list);
		return executeRowset(sql, list, fromRow, countRow);
	}

	private int executeRowset(String sql, Recordset list, int fromRow, int countRow) throws TxnException
	{
		DBController conn = getConnection();
		Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		// readRows takes over stmt from here and closes it.
		return readRows(conn, stmt, sql, list, fromRow, countRow);
	}

	/**
	 * 执行查询(预编译的语句带着参数)，从fromRow行起最多countRow条记录(0不限)写入list，关闭stmt；没有记录时返回0
	 */
	int readRows(DBController conn, Statement stmt, String sql, Recordset list, int fromRow, int countRow) throws TxnException
	{
		try {
			// A prepared statement gets only fromRow; countRow limits the rows later, in
			// readRecords.
			ResultSet rs = stmt instanceof PreparedStatement ? conn.executeRowset((PreparedStatement) stmt, sql, fromRow)
					: conn.executeRowset(stmt, sql, fromRow, countRow);
			try {
				return readRecords(rs, list, countRow);
			}
			finally {
				conn.closeResultSet(rs);
			}
		}
		catch (TxnException e) {
			// A not-found result is treated as zero rows rather than as an error.
			if (BaseTable.sqlNotFound(e))
				return 0;
			throw e;
		}
		finally {
			// Closed in every case, including the not-found return.
			conn.closeStatement(stmt);
		}
	}

	/**
	 * 读取当前行：本表字段以java名保存，其它列以小写的列名(或别名)保存
	 */
	public DataBus readRecord(ResultSet rs, DataBus data) throws TxnException
	{
		try {
			ResultSetMetaData meta = rs.getMetaData();
			for (int ii = 1; ii <= meta.getColumnCount(); ii++) {
				// Labels are lower-cased before matching, so an alias such as Total is stored as
				// total, and an alias equal to a table column name gets that column's java name
				// and conversion.
				String name = meta.getColumnLabel(ii).toLowerCase();
				DaoColumn col = getColumn(name);
				if (col != null) {
					// Table columns go through getColumnValue, which turns NULL into an empty
					// string.
					data.setValue(col.getJavaName(), col.getColumnValue(rs, ii));
				}
				else {
					String value = rs.getString(ii);
					data.setValue(name, value == null ? "" : value.trim());
				}
			}
			return data;
		}
		catch (SQLException e) {
			throw new TxnDataException(DaoErrorConstants.SQL_SELECT_ERROR, "从记录集中取数据时错误", e);
		}
	}

	/**
	 * 从当前行起读取最多maxRows条记录(maxRows小于1时读完)，每条记录加上primary-key，返回记录数
	 */
	public int readRecords(ResultSet rs, Recordset list, int maxRows) throws TxnException
	{
		int num = 0;
		try {
			// The do-while reads the current row before calling next, so the result set must
			// already be on a row when it is passed in.
			do {
				DataBus record = readRecord(rs, new DataBus());
				// primary-key holds the comma-joined key values, e.g. 5,2 for two key columns.
				if (primaryKey != null)
					record.setValue("primary-key", primaryKey.getKeyValue(record));
				list.add(record);
				// With maxRows 20, the loop stops after the twentieth record without calling next,
				// so any later rows stay unread.
				num++;
			}
			while ((maxRows < 1 || num < maxRows) && rs.next());
		}
		catch (SQLException e) {
			throw new TxnDataException(DaoErrorConstants.SQL_SELECT_ERROR, "查询到的记录集有错误", e);
		}
		return num;
	}

	public DataBus getRecord(String prikey) throws TxnException
	{
		return getRecord(getKeyData(prikey));
	}

	/**
	 * 按data中的主键读取记录，没有记录时抛出SQL000
	 */
	public DataBus getRecord(DataBus data) throws TxnException
	{
		TxnContext ctx = new TxnContext();
		DataBus[] input = new DataBus[] { data };
		DaoFunction func = getKeyFunction(false);
		// A new context per call keeps the result apart from other requests; the cached select
		// writes the row into its record node.
		func.execute(func.getSqlStatement(ctx, input), ctx, input, "record");
		return ctx.getRecord("record");
	}

	public int deleteRecord(String prikey) throws TxnException
	{
		return deleteRecord(getKeyData(prikey));
	}

	/**
	 * 按data中的主键删除记录；有备份表时先备份
	 */
	public int deleteRecord(DataBus data) throws TxnException
	{
		TxnContext ctx = new TxnContext();
		DataBus[] input = new DataBus[] { data };
		DaoFunction func = getKeyFunction(true);
		// Returns the number of rows deleted by the cached delete function.
		return func.execute(func.getSqlStatement(ctx, input), ctx, input, null);
	}

	/**
	 * 主键值对应的历史记录(按备份时间排序)
	 */
	public Recordset getHistoryLog(String recordId) throws TxnException
	{
		return getHistory(getKeyData(recordId));
	}

	/**
	 * 按request中inputNode的主键取历史记录，写入outputNode记录集(BaseTable传入的是输入与输出节点)
	 */
	public int getHistoryLog(TxnContext request, String inputNode, String outputNode) throws TxnException
	{
		// Only the first input record under inputNode supplies the key.
		Recordset list = getHistory(request.getInputData(inputNode)[0]);
		request.setValue(outputNode, list);
		return list.size();
	}

	private Recordset getHistory(DataBus key) throws TxnException
	{
		// History needs both a backup table and a primary key.
		if (!backupFlag || primaryKey == null)
			throw new TxnDataException(DaoErrorConstants.SQL_CONFIG_ERROR, "数据表[" + tableName + "]没有备份表");
		MysqlStatement stmt = new MysqlStatement();
		// History rows are read from the table named hi_ plus the table name, selected on every
		// key column and sorted by backup time.
		StringBuffer sql = new StringBuffer("select * from hi_").append(tableName).append(" where ");
		DaoColumn[] keys = primaryKey.getColumnList();
		for (int ii = 0; ii < keys.length; ii++) {
			sql.append(ii > 0 ? " and " : "").append(keys[ii].getColumnName()).append(" = ?");
			stmt.addParam(keys[ii], key.getValue(keys[ii].getJavaName()));
		}
		sql.append(" order by h_back_time_");

		Recordset result = new Recordset();
		DBController conn = getConnection();
		// readRows closes the prepared statement.
		readRows(conn, stmt.prepare(conn, sql.toString()), sql.toString(), result, 1, 0);
		return result;
	}

	/**
	 * 主键值串(多个字段时逗号分隔)换成以java名保存的主键数据
	 */
	private DataBus getKeyData(String prikey) throws TxnException
	{
		if (primaryKey == null || primaryKey.getColumnList() == null)
			throw new TxnDataException(DaoErrorConstants.SQL_CONFIG_ERROR, "数据表[" + tableName + "]没有配置主键");
		DaoColumn[] keys = primaryKey.getColumnList();
		// A single-column key is not split, so its value may contain commas. With several columns,
		// split keeps trailing empties, so 5, for two keys gives 5 and an empty value.
		String[] values = keys.length == 1 ? new String[] { prikey } : prikey.split(",", -1);
		// A count mismatch, e.g. 1,2,3 for a two-column key, raises SQL_DATA_INVALID.
		if (values.length != keys.length)
			throw new TxnDataException(DaoErrorConstants.SQL_DATA_INVALID, "主键值[" + prikey + "]错误");
		DataBus data = new DataBus();
		for (int ii = 0; ii < keys.length; ii++)
			data.setValue(keys[ii].getJavaName(), values[ii]);
		return data;
	}

	/**
	 * Synchronized so that concurrent first calls build only one function of each kind.
	 */
	private synchronized DaoFunction getKeyFunction(boolean delete) throws TxnException
	{
		if (delete ? deleteByKey == null : selectByKey == null) {
			DataBus info = new DataBus();
			// The function is built from a minimal description: only a name and the select or
			// delete type.
			info.setValue("func-name", delete ? "_deleteRecord" : "_getRecord");
			info.setValue("func-type", delete ? DaoFunction.SQL_DELETE_STR : DaoFunction.SQL_SELECT_STR);
			DaoConfigFunction func = createFunction(info)[0];
			if (delete)
				deleteByKey = func;
			else
				selectByKey = func;
		}
		return delete ? deleteByKey : selectByKey;
	}

	public String getDefaultInsertClause(TxnContext request, DataBus data) throws TxnException
	{
		throw unsupported("getDefaultInsertClause");
	}

	public String getDefaultUpdateClause(TxnContext request, DataBus data) throws TxnException
	{
		throw unsupported("getDefaultUpdateClause");
	}

	public String exportSqlData(String name) throws TxnException
	{
		throw unsupported("exportSqlData");
	}

	public DaoWhereColumn newWhereColumn(DataBus info) throws TxnException
	{
		throw unsupported("newWhereColumn");
	}

	private TxnException unsupported(String name)
	{
		return new TxnDataException(DaoErrorConstants.SQL_FUNC_NOTFOUND, "mysql数据表没有实现[" + name + "]");
	}

	public DaoColumn createColumn(DataBus dinfo) throws TxnException
	{
		// Each created part gets setTable before init, so it is attached to this table before its
		// configuration is read.
		DaoColumn col = new MysqlColumn();
		col.setTable(this);
		col.init(dinfo);
		return col;
	}

	public DaoIndex createIndex(DataBus dinfo) throws TxnException
	{
		DaoIndex index = new DaoIndex();
		index.setTable(this);
		index.init(dinfo);
		return index;
	}

	public DaoPrimaryKey createPrimaryKey(DataBus info) throws TxnException
	{
		DaoPrimaryKey key = new MysqlPrimaryKey();
		key.setTable(this);
		key.init(info);
		return key;
	}

	public DaoForeignKey createForeignKey(DataBus info) throws TxnException
	{
		DaoForeignKey key = new MysqlForeignKey();
		key.setTable(this);
		key.init(info);
		return key;
	}

	protected DaoConfigFunction[] newDaoFunction(DataBus info) throws TxnException
	{
		String type = info.getValue("func-type");
		DaoConfigFunction func;
		// Any unrecognized func-type, including a missing one, becomes a MysqlSelect.
		if (DaoFunction.SQL_ROWSET_STR.equals(type))
			func = new MysqlRowset();
		else if (DaoFunction.SQL_INSERT_STR.equals(type))
			func = new MysqlInsert();
		else if (DaoFunction.SQL_UPDATE_STR.equals(type))
			func = new MysqlUpdate();
		else if (DaoFunction.SQL_DELETE_STR.equals(type))
			func = new MysqlDelete();
		else if (DaoFunction.SQL_PROCEDURE_STR.equals(type))
			func = new MysqlProcedure();
		else if (DaoFunction.SQL_STATISTIC_STR.equals(type))
			func = new MysqlStatistic();
		else
			func = new MysqlSelect();
		return new DaoConfigFunction[] { func };
	}

	/**
	 * 由filter-column生成条件；调用者传入的是where-define与函数的default-filter
	 */
	protected DaoWhereClause createWhereFactory(DaoConfigFunction func, String whereDefine, String defaultFilter, DataBus[] input) throws TxnException
	{
		DaoWhereClause clause = new MysqlWhereClause();
		// A blank where-define becomes null; each input record adds one where column.
		clause.setWhereDefine(whereDefine == null || whereDefine.trim().length() == 0 ? null : whereDefine);
		clause.setDefaultFilter(defaultFilter);
		for (int ii = 0; ii < input.length; ii++)
			clause.addWhereColumn(func, input[ii]);
		return clause;
	}

	/**
	 * 由主键字段生成条件；调用者传入的是表的default-filter
	 */
	protected DaoWhereClause createDefaultWhereFactory(DaoConfigFunction func, String defaultFilter, DaoColumn[] columns) throws TxnException
	{
		DaoWhereClause clause = new MysqlWhereClause();
		clause.setDefaultFilter(defaultFilter);
		for (int ii = 0; ii < columns.length; ii++)
			clause.addWhereColumn(func, columns[ii]);
		return clause;
	}

	protected String getCreateTableStmt(String tableName, DaoColumn[] columns, String keyName, String keyColumns) throws TxnException
	{
		ConnectSource source = ConnectSourceFactory.lookup(dbName);
		// Key names are stripped of spaces and wrapped in commas for exact matching: id, seq gives
		// ,id,seq, so column id matches but idx does not.
		String keys = keyColumns == null ? "" : "," + keyColumns.replace(" ", "") + ",";
		StringBuffer result = new StringBuffer("create table ").append(tableName).append(" (\n");
		for (int ii = 0; ii < columns.length; ii++) {
			DaoColumn col = columns[ii];
			result.append("\t").append(source.getColumnStmt(col.getColumnName(), col.getDataType(),
				col.getLength(), col.getFractionLength(), !col.getNotNull()));
			// auto_increment is added only when the auto-increment column is part of the primary
			// key.
			if (col.getValueFrom() == DaoColumn.VF_AUTOINCREMENT && keys.indexOf("," + col.getColumnName() + ",") >= 0)
				result.append(" auto_increment");
			// Every column line ends with a comma except the last, which needs one only when a
			// primary key line follows.
			result.append(ii < columns.length - 1 || keyColumns != null ? ",\n" : "\n");
		}
		if (keyColumns != null) {
			result.append("\t").append(keyName == null ? "" : "constraint " + keyName + " ");
			result.append("primary key (").append(keyColumns).append(")\n");
		}
		// Example for table t with key column id of the int type: create table t ( id int not
		// null, primary key (id) ) engine=InnoDB default charset=utf8mb4, with line breaks between
		// the parts.
		return result.append(") engine=InnoDB default charset=utf8mb4").toString();
	}

	protected StringArray getCreateIndexsStmt()
	{
		// Null when the table has no indexes, otherwise one statement per index in array order.
		if (indexs == null)
			return null;
		StringArray result = new StringArray();
		for (int ii = 0; ii < indexs.length; ii++)
			result.add(indexs[ii].getCreateIndexStmt());
		return result;
	}
}
