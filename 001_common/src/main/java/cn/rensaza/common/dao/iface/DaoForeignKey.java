/*
 * Holds one foreign-key definition of a table, filled in by init from a DataBus: the foreign table
 * name, the relation type, the on-delete and on-update actions, a description, and paired column
 * lists turned into DaoReferenceColumn objects. The foreign table object is looked up through
 * TableFactory on the first getForeignTable call and then kept. init builds the references from
 * the table field, so setTable has to be called before init. Subclasses supply the filter text for
 * the link and the copying of key values into an input node.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

/**
 * 外键管理
 */
public abstract class DaoForeignKey {
	//外键类型
	public static final int		FKEY_ONE2ONE	= 1;	//一对一关联
	/**
	 * Each *_STR string is the config text that init compares against; one-to-one is never
	 * compared directly, because any value other than the two below falls back to one-to-one.
	 */
	public static final String 	FKEY_ONE2ONE_STR= "one-to-one"; 
	public static final int		FKEY_ONE2MANY	= 2;	//一对多关联，以主表为主
	public static final String 	FKEY_ONE2MANY_STR= "one-to-many";
	public static final int		FKEY_MANY2ONE	= 3;	//多对一关联
	public static final String 	FKEY_MANY2ONE_STR= "many-to-one"; 
	
	//删除或更新时的操作
	public static final int 	RTYPE_CASCADE	= 1;	//cascade delete the child，级联删除
	/**
	 * Config text for on-delete and on-update; a missing or unknown value gives RTYPE_NONE, so
	 * "none" is reached without its string being compared.
	 */
	public static final String  RTYPE_CASCADE_STR= "cascade";
	public static final int 	RTYPE_SETNULL	= 2;	//set the foreign key to null 将外键的值设为空值
	public static final String 	RTYPE_SETNULL_STR= "setnull";
	public static final int 	RTYPE_RESTRICT	= 3;	//prohibit delete if has child 禁止删除包含的子表
	public static final String 	RTYPE_RESTRICT_STR= "restrict";
	public static final int 	RTYPE_NONE		= 4;	//not action.
	public static final String 	RTYPE_NONE_STR	= "none";
	
	/**
	 * The declaring table; init passes it to each DaoReferenceColumn, which looks up its local
	 * column in it.
	 */
	protected DaoTable			table		 = null;//定义的表对象
	protected String			foreignName	 = null;//关联的表名
	protected int				foreignType	 = FKEY_ONE2ONE;//关联类型
	protected int				onDelete	 = RTYPE_NONE;//删除时操作
	protected int				onUpdate	 = RTYPE_NONE;//更新时操作
	protected String			description	 = null;
	
	//引用字段表
	protected DaoReferenceColumn[] references= null;
	
	//关联表
	protected DaoTable			foreignTable= null;
	
	/**
	 * @return 取关联的表名
	 */
	public String getForeignName() {
		return foreignName;
	}
	/**
	 * @param foreignName 设置关联的表名
	 */
	public void setForeignName(String foreignName) {
		this.foreignName = foreignName;
	}
	/**
	 * @return 取关联类型
	 */
	public int getForeignType() {
		return foreignType;
	}
	/**
	 * @param foreignType 设置关联表类型
	 */
	public void setForeignType(int foreignType) {
		this.foreignType = foreignType;
	}
	/**
	 * @return 取删除的操作
	 */
	public int getOnDelete() {
		return onDelete;
	}
	/**
	 * @param onDelete 设置删除的操作
	 */
	public void setOnDelete(int onDelete) {
		this.onDelete = onDelete;
	}
	/**
	 * @return 更新时操作
	 */
	public int getOnUpdate() {
		return onUpdate;
	}
	/**
	 * @param onUpdate 设置外键更新时操作
	 */
	public void setOnUpdate(int onUpdate) {
		this.onUpdate = onUpdate;
	}
	/**
	 * @return 取描述信息
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description 设置描述信息
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return 取关联的表对象
	 */
	public DaoTable getForeignTable() {
		// Resolved on the first call and kept; if the lookup throws, the error is logged and null
		// is returned, and because the field stays null the lookup is tried again on the next
		// call.
		if(foreignTable==null){
			try{
				foreignTable = TableFactory.getInstance().getTableConfig(foreignName);
			}
			catch(TxnException th){
				
				Logger log = TxnLogger.getLogger(DaoForeignKey.class.getName());
				log.error("取连接表["+foreignName+"]时错误，没有找到配置信息",th);
				
				foreignTable = null;
			}
		}
		return foreignTable;
	}
	/**
	 * @param foreignTable 设置关联的表对象
	 */
	public void setForeignTable(DaoTable foreignTable) {
		this.foreignTable = foreignTable;
	}
	/**
	 * @return 返回定义外键的表对象
	 */
	public DaoTable getTable() {
		return table;
	}
	/**
	 * 设置表对象
	 * @param table
	 */
	public void setTable(DaoTable table) {
		this.table = table;
	}
	/**
	 * @return 返回外键对应字段的清单
	 */
	public DaoReferenceColumn[] getReferences() {
		return references;
	}
	/**
	 * @param referenceList 设置外键对应字段的清单
	 */
	public void setReferences(DaoReferenceColumn[] referenceList) {
		this.references = referenceList;
	}
	/**
	 * 初始化
	 * @param data
	 * @throws TxnException
	 */
	public void init(DataBus data) throws TxnException{
		// Every field is overwritten here, so a second init replaces the earlier definition rather
		// than merging with it; foreign-table may come back null.
		foreignName = data.getValue("foreign-table");
		
		// Matching is exact and case-sensitive, so for example "One-to-Many" is treated as
		// one-to-one.
		String value = data.getValue("foreign-type");
		if(value==null){
			foreignType = FKEY_ONE2ONE;
		}
		else if(value.compareTo(FKEY_ONE2MANY_STR) == 0){
			foreignType = FKEY_ONE2MANY;
		}
		else if(value.compareTo(FKEY_MANY2ONE_STR) == 0){
			foreignType = FKEY_MANY2ONE;
		}
		else{
			foreignType = FKEY_ONE2ONE;
		}
		
		value = data.getValue("on-delete");
		if(value==null){
			onDelete = RTYPE_NONE;
		}
		else if(value.compareTo(RTYPE_CASCADE_STR)==0){
			onDelete = RTYPE_CASCADE;
		}
		else if(value.compareTo(RTYPE_SETNULL_STR)==0){
			onDelete = RTYPE_SETNULL;
		}
		else if(value.compareTo(RTYPE_RESTRICT_STR)==0){
			onDelete = RTYPE_RESTRICT;
		}
		else{
			onDelete = RTYPE_NONE;
		}
		
		value = data.getValue("on-update");
		if(value==null){
			onUpdate = RTYPE_NONE;
		}
		else if(value.compareTo(RTYPE_CASCADE_STR)==0){
			onUpdate = RTYPE_CASCADE;
		}
		else if(value.compareTo(RTYPE_SETNULL_STR)==0){
			onUpdate = RTYPE_SETNULL;
		}
		else if(value.compareTo(RTYPE_RESTRICT_STR)==0){
			onUpdate = RTYPE_RESTRICT;
		}
		else{
			onUpdate= RTYPE_NONE;
		}
		
		description = data.getValue("description");
		
		String columnNames = data.getValue("column-names");
		String foreignNames = data.getValue("foreign-names");
		// references stays null unless both lists are non-empty and split into the same count;
		// e.g. column-names "a,b" with foreign-names "x;y" gives the pairs a-x and b-y, while
		// "a,b" with "x" leaves null without any error.
		references = null;
		if(columnNames!=null && columnNames.length()!=0 && 
				foreignNames != null && foreignNames.length()!=0){
			// Commas are turned into semicolons so that either separator works; spaces around
			// names are trimmed by DaoReferenceColumn, so "a, b" also works.
			columnNames = columnNames.replace(',',';');
			String[] columnList = columnNames.split(";");
			foreignNames = foreignNames.replace(',',';');
			String[] foreignList = foreignNames.split(";");
			if(columnList.length == foreignList.length){//分割出来的列表一致
				references = new DaoReferenceColumn[foreignList.length];
				//生成外键对应字段列表
				for(int ii=0;ii<columnList.length;ii++){
					// Pairs are matched by position: the local column is resolved in table, and
					// the foreign column is kept only as a name.
					references[ii] = new DaoReferenceColumn(table,columnList[ii],foreignList[ii]);
				}
			}
		}
	}
	
	/**
	 * 取外码过滤条件
	 * @return
	 */
	public abstract String getRefrenceLink();
	
	/**
	 * 设置外码主键的值
	 * @param data
	 * @param inputNode
	 * @return
	 */
	public abstract String setKeyValue2InputNode(DataBus data,DataBus inputNode);
}
