package cn.rensaza.common.dao.iface;

/**
 * 外键引用字段
 */
public class DaoReferenceColumn {
	protected DaoTable table = null;//定义的表对象
	protected DaoColumn column = null;//关联字段
	protected String columnName	 = null;//关联字段名
	protected String foreignColumn	 = null;//外键名
	
	

	/**
	 * 
	 * @param table
	 * @param columnName
	 * @param foreignColumn
	 */
	public DaoReferenceColumn(DaoTable table,String columnName,String foreignColumn) {
		// Names are trimmed, and the column is resolved against the given table straight away, so
		// table must not be null.
		super();
		this.table = table;
		
		//关联字段
		this.columnName = columnName.trim();
		this.column = table.getColumn(this.columnName);
		
		//外键字段
		this.foreignColumn = foreignColumn.trim();
	}
	/**
	 * @return 关联字段对象
	 */
	public DaoColumn getColumn() {
		return column;
	}
	/**
	 * @param column 设置关联字段对象
	 */
	public void setColumn(DaoColumn column) {
		this.column = column;
	}
	/**
	 * @return 关联字段名
	 */
	public String getColumnName() {
		return columnName;
	}
	/**
	 * @param columnName 设置关联字段名
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * @return 返回外键字段名
	 */
	public String getForeignColumn() {
		return foreignColumn;
	}
	/**
	 * @param foreignColumn  设置外键字段名
	 */
	public void setForeignColumn(String foreignColumn) {
		this.foreignColumn = foreignColumn;
	}
	/**
	 * @return 包含外键字段的表对象
	 */
	public DaoTable getTable() {
		return table;
	}
	/**
	 * @param table 设置表对象
	 */
	public void setTable(DaoTable table) {
		this.table = table;
	}
}
