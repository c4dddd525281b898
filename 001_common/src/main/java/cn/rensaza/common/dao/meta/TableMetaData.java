/*
 * Reads one table's primary key, columns and indexes through JDBC DatabaseMetaData, caches them,
 * and runs DDL to create or drop indexes. The constructor loads the primary key first, because
 * getColumns uses it to flag key columns, then the columns, then the indexes; the index scan also
 * fills pages and rows. Lookups pass the table name in upper case, and every name read back is
 * stored in lower case. On a metadata error the problem is logged, and the result is an empty
 * array for columns or indexes, or null for the primary key. The index DDL methods check existence
 * through getIndex, against the indexes loaded at construction.
 */
package cn.rensaza.common.dao.meta;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.ds.source.DBController;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 数据库表的定义
 * 
 *  
 */
public class TableMetaData {
	protected static Logger log = TxnLogger.getLogger(TableMetaData.class
			.getName());
	private String tableName = null;

	private DBController conn = null;
	private DatabaseMetaData metaData = null;
	/**
	 * Both stay -1 unless getIndexInfo returns a statistic row.
	 */
	private long pages = -1;
	private long rows = -1;

	private String primaryKeyName = null;
	private String primaryKeyString = null;
	private String[] primaryKeyColumns = null;

	private TableColumn[] colunms = null;
	private TableIndex[] indexes = null;

	public TableMetaData(String tableName, DBController conn)
			throws TxnException {
		// A null or empty name is rejected before any metadata call.
		if (tableName == null || tableName.length() == 0) {
			throw new TxnDataException("SQL111:输入数据错误", "没有输入数据表名称");
		}
		
		this.tableName = tableName;
		this.conn = conn;
		try {
			this.metaData = this.conn.getConnection().getMetaData();
		} catch (Exception e) {
			throw new TxnDataException("SQL305:取数据库的元数据错误", "取数据库的元数据时错误");
		}

		this.getPrimaryKeyColumns(); // 探测主键信息
		this.getColumns(); // 探测数据列信息
		this.getTableIndexes(); // 探测索引信息
	}

	private DatabaseMetaData getMetaData()
	{
		return metaData;
	}
	/**
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            The tableName to set.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public long getPages() {
		return pages;
	}

	public long getRows() {
		return rows;
	}

	/**
	 * @return Returns the primaryKeyName.
	 */
	public String getPrimaryKeyName() {
		return primaryKeyName;
	}

	/**
	 * @param primaryKeyName
	 *            The primaryKeyName to set.
	 */
	public void setPrimaryKeyName(String primaryKeyName) {
		this.primaryKeyName = primaryKeyName;
	}

	/**
	 * These setters overwrite the cached values directly; setting the columns to null makes the
	 * next getPrimaryKeyColumns query the database again.
	 */
	public void setPrimaryKeyColumns(String[] primaryKeyColumns) {
		this.primaryKeyColumns = primaryKeyColumns;
	}

	/**
	 * @return Returns the primaryKeyString.
	 */
	public String getPrimaryKeyString() {
		return primaryKeyString;
	}

	/**
	 * @param primaryKeyString
	 *            The primaryKeyString to set.
	 */
	public void setPrimaryKeyString(String primaryKeyString) {
		this.primaryKeyString = primaryKeyString;
	}

	public TableColumn[] getColumns() {
		if (colunms != null) {
			return colunms;
		}

		String[] primaryKeys = this.getPrimaryKeyColumns();
		ArrayList columnList = new ArrayList();
		try {
			DatabaseMetaData dma = this.getMetaData();
			// catalog, schemaPattern, tableNamePattern, columnNamePattern
			ResultSet results = dma.getColumns(null, null, this.tableName
					.toUpperCase(), null);

			while (results.next()) {
				TableColumn column = new TableColumn();
				
				String columnName = results.getString("COLUMN_NAME")
						.toLowerCase();
				column.setColumnName(columnName);

				column.setDataType(results.getInt("DATA_TYPE"));
				column.setColumnLength(results.getInt("COLUMN_SIZE"));
				column.setFractionLength(results.getInt("DECIMAL_DIGITS"));

				// Only columnNoNulls gives false; columnNullableUnknown is treated as nullable.
				int nullable = results.getInt("NULLABLE");
				if (nullable == DatabaseMetaData.columnNoNulls) {
					column.setNullable(false);
				} else {
					column.setNullable(true);
				}
				
				if (primaryKeys != null) {
					for (int ii = 0; ii < primaryKeys.length; ii++) {
						// Both sides are lower case, because primary-key column names are
						// lowercased when read.
						if (primaryKeys[ii].compareTo(columnName) == 0) {
							column.setPrimaryKey(true);
							break;
						}
					}
				}
				columnList.add(column);
			}
		} catch (Exception e) {
			log.warn("取数据表的字段信息时错误", e);
			// A partial list is dropped, and the empty array is cached, so later calls do not
			// retry.
			columnList.clear();
		}
		this.colunms = new TableColumn[columnList.size()];
        columnList.toArray(this.colunms);
		return this.colunms;
	}

	public String[] getPrimaryKeyColumns() {
		if (this.primaryKeyColumns != null) {
			return this.primaryKeyColumns;
		}

		int columnNumber = 0;
		HashMap columns = new HashMap();

		try {
			DatabaseMetaData dma = this.getMetaData();
			// catalog, schemaPattern, tableNamePattern
			ResultSet results = dma.getPrimaryKeys(null, null, this.tableName
					.toUpperCase());
			while (results.next()) {
				// The key name comes from the first row only; a driver that reports no PK_NAME
				// gives "N/A".
				if (columnNumber == 0) {
					this.primaryKeyName = results.getString("PK_NAME");
					if (this.primaryKeyName == null) {
						this.primaryKeyName = "N/A";
					} else {
						this.primaryKeyName = this.primaryKeyName.toLowerCase();
					}
				}

				String id = results.getString("KEY_SEQ");
				String columnName = results.getString("COLUMN_NAME")
						.toLowerCase();
				// Rows are stored by their KEY_SEQ text, so they can be put back in key order
				// whatever order the driver returns them in.
				columns.put(id, columnName);
				columnNumber++;
			}
		} catch (Exception e) {
			log.warn("取数据表的主键时错误", e);
			this.primaryKeyName = null;
		}

		// A null result is not cached, so every later call queries the driver again.
		if (this.primaryKeyName == null || columnNumber == 0) {
			return null;
		}

		this.primaryKeyColumns = new String[columnNumber];
		// Rows (KEY_SEQ 2, "b") and (1, "a") give ["a","b"] and primaryKeyString "a,b".
		for (int ii = 1; ii < columnNumber + 1; ii++) {
			String columnName = (String) columns.get(String.valueOf(ii));
			this.primaryKeyColumns[ii - 1] = columnName;

			if (ii == 1) {
				this.primaryKeyString = columnName;
			} else {
				this.primaryKeyString = new StringBuffer().append(
						this.primaryKeyString).append(",").append(columnName)
						.toString();
			}
		}
		
		return this.primaryKeyColumns;
	}

	public TableIndex[] getTableIndexes() {
		if (this.indexes != null) {
			return this.indexes;
		}

		ArrayList indexList = new ArrayList();

		try {
			DatabaseMetaData dma = this.getMetaData();
			// all indexes, and all index type
			ResultSet results = dma.getIndexInfo(null, null, this.tableName
					.toUpperCase(), false, false);

			while (results.next()) {
				int indexType = results.getInt("TYPE");

				// A statistic row describes the table, not an index: it carries the page count and
				// row count, and no index name.
				if (indexType == DatabaseMetaData.tableIndexStatistic) {
					this.pages = results.getLong("PAGES");
					this.rows = results.getLong("CARDINALITY");
					continue;
				}

				String indexName = results.getString("INDEX_NAME")
						.toLowerCase();

				TableIndex index = null;
				// The driver returns one row per index column, so rows with the same name are
				// grouped into one TableIndex.
				for (int ii = 0; ii < indexList.size(); ii++) {
					TableIndex idx = (TableIndex) indexList.get(ii);
					if (idx.getIndexName().compareTo(indexName) == 0) {
						index = idx;
						break;
					}
				}
				// The first row of an index sets its type and uniqueness. A type that is neither
				// clustered nor hashed keeps the default "other".
				if (index == null) {
					index = new TableIndex();
					indexList.add(index);

					index.setIndexName(indexName.toLowerCase());
					if (indexType == DatabaseMetaData.tableIndexClustered) {
						index.setIndexType(TableIndex.ClusteredIndexType);
					} else if (indexType == DatabaseMetaData.tableIndexHashed) {
						index.setIndexType(TableIndex.HashedIndexType);
					}
					index.setUnique(!results.getBoolean("NON_UNIQUE"));
				}

				int position = results.getInt("ORDINAL_POSITION");
				String columnName = results.getString("COLUMN_NAME");
				index.addColumn(position, columnName.toLowerCase());
			}
		} catch (Exception e) {
			// The indexes grouped before the error are kept and cached.
			log.warn("取数据表的索引信息时错误", e);
		}

		this.indexes = new TableIndex[indexList.size()];
        indexList.toArray(this.indexes);
		return this.indexes;
	}
	
	/**
	 * Drops oldName if it is known, drops the new name if it already exists, then creates the
	 * index. All of this goes to the database as a single executeDDL text joined by "; ", for
	 * example "drop index i1; drop index i2; create index i2 on t(a,b)". The cached indexes are
	 * not reloaded afterwards.
	 */
	public void updateIndex2Database(String oldName, TableIndex index) throws TxnException
	{
		String stmt = null;
		if (this.getIndex(oldName) != null)
		{
			stmt = new StringBuffer().append("drop index ").append(oldName).toString();
		}
		if (this.getIndex(index.getIndexName()) != null)
		{
			if (stmt == null)
			{
				stmt = new StringBuffer().append("drop index ").append(index.getIndexName()).toString();
			}
			else
			{
				stmt = new StringBuffer().append(stmt).append("; drop index ").append(index.getIndexName()).toString();
			}
		}
		if (stmt == null)
		{
			stmt = getCreateIndexStmt(index);
		}
		else
		{
			stmt = new StringBuffer().append(stmt).append("; ").append(getCreateIndexStmt(index)).toString();
		}
		this.conn.executeDDL(stmt.toString());
	}
	
	public void addIndex2Database(TableIndex index) throws TxnException
	{
		// getIndex(null) returns null, so only an existing index with the same name is dropped
		// first.
		updateIndex2Database(null, index);
	}
	
	public void deleteIndex2Database(String indexName) throws TxnException
	{
		// A name not among the loaded indexes is ignored, and no DDL runs.
		if (this.getIndex(indexName) == null)
		{
			return;
		}
		String stmt = new StringBuffer().append("drop index ").append(indexName).toString();
		this.conn.executeDDL(stmt);
	}
	
	/**
	 * A unique index "u1" on "a,b" of table "t" gives "create unique index u1 on t(a,b)".
	 */
	private String getCreateIndexStmt(TableIndex index)
	{
		StringBuffer stmt = new StringBuffer();
		
		stmt.append("create");
		if (index.isUnique())
		{
			stmt.append(" unique");
		}
		stmt.append(" index ");
		stmt.append(index.getIndexName());
		stmt.append(" on ");
		stmt.append(this.tableName);
		stmt.append("(");
		stmt.append(index.getColumnString());
		stmt.append(")");
		
		return stmt.toString();
	}
	
	public TableIndex getIndex(String indexName) {
		if (indexName == null) {
			return null;
		}
		if (this.indexes == null) {
			return null;
		}
		for (int ii = 0; ii < indexes.length; ii++) {
			// The match is exact and case-sensitive against the lowercased names read from the
			// driver.
			if (indexes[ii].getIndexName().compareTo(indexName) == 0) {
				return indexes[ii];
			}
		}
		return null;
	}
}
