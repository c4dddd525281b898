package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * 索引处理
 * 生成索引的DDL
 */
public class DaoIndex {
	public static final int INDEXTYPE_UNIQUE = 1;//unique index
	public static final int INDEXTYPE_OTHER = 0;
	
	protected String indexName = null;//索引名称
	protected int indexType = INDEXTYPE_OTHER;//索引类型
	protected boolean clusterFlag = false;//是否聚集索引
	protected DaoColumn[] columnList = null;//索引包含的字段
	protected String description = null;//索引描述信息
	
	protected DaoTable table = null;

	/**
	 * @return 返回索引的名称
	 */
	public String getIndexName() {
		return indexName;
	}
	/**
	 * @param indexName 设置索引的名称
	 */
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	/**
	 * @return 取索引的类型，INDEXTYPE_UNIQUE=唯一非空索引,其它=普通索引
	 */
	public int getIndexType() {
		return indexType;
	}
	/**
	 * @param indexType 设置索引的类型, INDEXTYPE_UNIQUE=唯一非空索引，其它=普通索引
	 */
	public void setIndexType(int indexType) {
		this.indexType = indexType;
	}
	/**
	 * @return 是否聚集索引
	 */
	public boolean getClusterFlag() {
		return clusterFlag;
	}
	/**
	 * @param clusterFlag 设置索引的聚集标志
	 */
	public void setClusterFlag(boolean clusterFlag) {
		this.clusterFlag = clusterFlag;
	}
	/**
	 * @return 取组成索引的字段列表
	 */
	public DaoColumn[] getColumnList() {
		return columnList;
	}
	/**
	 * @param columnList 设置组成索引的字段列表
	 */
	public void setColumnList(DaoColumn[] columnList) {
		this.columnList = columnList;
	}
	/**
	 * @return 取索引描述信息
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description 设置索引的描述信息
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 取组成索引的字符串
	 * @return
	 */
	public String getColumnString(){
		// Returns null for an empty list, and null columns are skipped. For columns a and b the
		// result is "a,b".
		if(columnList==null ||columnList.length<=0){
			return null;
		}
		
		int num = columnList.length;
		String result = null;
		for(int ii=0;ii<num;ii++){
			DaoColumn col = columnList[ii];
			if(col != null){
				if(result == null){
					result = col.getColumnName();
				}
				else{
					result += ","+col.getColumnName();
				}
			}
		}
		
		return result;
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
	 * 初始化
	 * @param data
	 * @throws TxnException
	 */
	public void init(DataBus data) throws TxnException{
		indexName = data.getValue("name");
		String value = data.getValue("index-type");
		// Only the exact strings "unique" and "true" switch these options on.
		if(value!=null && value.compareTo("unique")==0){
			indexType = INDEXTYPE_UNIQUE;
		}
		else{
			indexType = INDEXTYPE_OTHER;
		}
		
		value = data.getValue("cluster");
		if(value!=null && value.compareTo("true")==0)
			clusterFlag = true;
		else
			clusterFlag = false;
		
		value = data.getValue("column-list");
		if(value!=null && value.length()!=0){
			// Names are trimmed after splitting on commas, so "a, b" resolves columns a and b. The
			// table must be set before init.
			String[] colNames = value.split(",");
			if(colNames.length>0){
				//循环取字段数据
				for(int ii=0;ii<colNames.length;ii++){
					colNames[ii] = colNames[ii].trim();
				}
				
				columnList = table.getColumns(colNames);
			}
		}
		
		description = data.getValue("description");
	}
	
	/**
	 * 生成创建索引的SQL语句
	 * @return
	 */
	public String getCreateIndexStmt(){
		StringBuffer results = new StringBuffer();
		
		// The statement is a create unique index for unique indexes and a plain create index otherwise;
		// the cluster flag does not change it. If no columns are set, the text "null" appears inside the parentheses.
		if(indexType == INDEXTYPE_UNIQUE){
			results.append("create unique index ");
		}
		else{
			results.append("create index ");
		}
		results.append(getIndexName());
		results.append(" on ");
		results.append(table.getTableName());
		results.append(" (");
		results.append(getColumnString());
		results.append(")");
		
		return results.toString();
	}
}
