/*
 * Describes a table's primary key: a name, a comma-separated column string resolved into DaoColumn
 * objects of the associated table, and the matching comma-joined Java names. init reads name,
 * column-list and description from a DataBus and hands the column list to setColumnString, which
 * does the resolving, so table must be set before init or setColumnString. Subclasses turn a
 * DataBus into a key value string.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * 主键管理
 */
public abstract class DaoPrimaryKey {
	protected String keyName = null;//主键的名称
	/**
	 * Raw comma-separated column list as given; null when empty.
	 */
	protected String columnString = null;
	protected String primaryJavaName = null;//字段对应java对象名称
	protected DaoColumn[] columnList = null;//字段
	protected String description = null;//描述信息
	
	protected DaoTable table = null;//相关联表的对象

	/**
	 * @return 返回主键的名称
	 */
	public String getKeyName() {
		return keyName;
	}
	/**
	 * @param keyName 设置主键的名称
	 */
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	/**
	 * @return 主键包含的字段列表
	 */
	public DaoColumn[] getColumnList() {
		return columnList;
	}
	/**
	 * @param columnList 设置组成主键的字段列表
	 */
	public void setColumnList(DaoColumn[] columnList) {
		this.columnList = columnList;
	}
	/**
	 * @return 取主键的描述信息
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description 设置主键的描述信息
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return 返回相关联表的对象
	 */
	public DaoTable getTable() {
		return table;
	}
	/**
	 * @param daoConfig 设置相关联表的对象
	 */
	public void setTable(DaoTable daoConfig) {
		this.table = daoConfig;
	}
	/**
	 * @return 返回关键字列表，逗点分割
	 */
	public String getColumnString() {
		return columnString;
	}
	/**
	 * @param columnString 设置关键字列表，逗点分割
	 */
	public void setColumnString(String columnString) {
		if(columnString==null || columnString.length()==0){
			// A null or empty value clears only the string; columnList and primaryJavaName keep
			// what they had.
			this.columnString = null;
			return;
		}
		
		this.columnString = columnString;
		
		if(columnString==null || columnString.length()==0){
			return;
		}
		
		// e.g. "id, code" splits into "id" and " code", trimmed to "code"; if those columns have
		// Java names id and code, primaryJavaName becomes "id,code".
		String[] colNames = columnString.split(",");
		
		int num = colNames.length;
		//循环取字段数据
		if(num>0){
			columnList = new DaoColumn[num];
			for(int ii=0;ii<num;ii++){
				colNames[ii] = colNames[ii].trim();
				columnList[ii] = table.getColumn(colNames[ii]);
				
				// primaryJavaName is appended to and never reset here, so a later call extends the
				// value left by an earlier one.
				if(primaryJavaName != null){
					primaryJavaName += ","+columnList[ii].getJavaName();
				}
				else{
					primaryJavaName = columnList[ii].getJavaName();
				}
			}
		}
	}
	/**
	 * @return 返回主键对应的java对象，逗点分割
	 */
	public String getPrimaryJavaName() {
		return primaryJavaName;
	}
	/**
	 * @param primaryJavaName 设置主键对应的java对象，逗点分割
	 */
	public void setPrimaryJavaName(String primaryJavaName) {
		this.primaryJavaName = primaryJavaName;
	}
	
	/**
	 * 初始化
	 * @param data
	 * @throws TxnException
	 */
	public void init(DataBus data) throws TxnException{
		keyName = data.getValue("name");
		// An empty name is normalised to null.
		if(keyName == null || keyName.length()==0) keyName = null;
		
		setColumnString(data.getValue("column-list"));
		
		description = data.getValue("description");
	}
	
	/**
	 * 取变量名称字符串
	 * @param data
	 * @return
	 */
	public abstract String getKeyValue(DataBus data);
}
