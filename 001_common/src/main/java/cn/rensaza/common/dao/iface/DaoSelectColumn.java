/*
 * Parses one select-list entry such as "max(table1.column2) as max_column8" into a function
 * prefix, an optional table qualifier, a column name, a closing suffix and an alias. It then
 * rebuilds the SQL fragment into selectColumn. An init method must run first: init(String) reads
 * funcInfo's main table, and toSelectItem reads the rebuilt selectColumn. Column metadata is
 * resolved during init, and getColumnInfo retries lazily through funcInfo when that lookup left it
 * null. getItemName and getDataType derive the mapped name and the type from that metadata, with
 * fallbacks when it is missing.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

/**
 * 查询字段配置定义，即需要查询的字段的配置定义
 *
 */
public class DaoSelectColumn
{
	/** 日志对象 */
	protected static Logger log = TxnLogger.getLogger(DaoSelectColumn.class.getName());
	
    /** 目标字段原始配置串 */
    protected String selectColumn = null;

    /** 外部表名称 */
    protected String foreignName = null;

    /** 查询字段名称 */
    protected String columnName = null;

    /** 字段配置定义 */
    protected DaoColumn columnInfo = null;

    /** 映像程序内部名称 */
    protected String itemName = null;

    /** 独立查询配置对象 */
    protected DaoConfigFunction funcInfo = null;

    /**
     * 默认构造函数
     */
    public DaoSelectColumn()
    {
        super();
    }

    /**
     * 获得外部表名称
     *
     */
    public String getForeignName()
    {
        return this.foreignName;
    }

    /**
     * 设置外部表名称
     *
     * @param foreignName
     */
    public void setForeignName(String foreignName)
    {
        this.foreignName = foreignName;
    }

    /**
     * 获得查询目标字段名称
     *
     */
    public String getColumnName()
    {
        return this.columnName;
    }

    /**
     * 设置查询目标字段名称
     *
     * @param columnName
     */
    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    /**
     * 获得数据表的字段对象
     *
     */
    public DaoColumn getColumnInfo()
    {
        // Resolves the column once and caches it. An unqualified column is looked up on funcInfo's
        // main table and a qualified one among funcInfo's reference tables. An unknown reference
        // table leaves the result null, so the next call tries again.
        if(this.columnInfo == null)
        {
            if(this.foreignName == null)
            {
                this.columnInfo = this.funcInfo.getTable().getColumn(this.columnName);
            }
            else
            {
                DaoTable ft = this.funcInfo.getRefrenceTable(this.foreignName);
                if(ft != null)
                {
                    this.columnInfo = ft.getColumn(this.columnName);
                }
            }
        }
        return this.columnInfo;
    }

    /**
     * 设置数据表的字段对象
     *
     * @param columnInfo
     */
    public void setColumnInfo(DaoColumn columnInfo)
    {
        this.columnInfo = columnInfo;
    }

    /**
     * 获得映像程序内部名称
     *
     */
    public String getItemName()
    {
        if(this.itemName != null)
        {
            return this.itemName;
        }

        // Reads the field directly rather than calling getColumnInfo, so a column that was never
        // resolved falls through to the raw columnName.
        if(this.columnInfo != null)
        {
            String name = this.columnInfo.getJavaName();
            if(name != null)
            {
                return name;
            }
        }

        return this.columnName;
    }

    /**
     * 设置映像程序内部名称
     *
     * @param itemName
     */
    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    /**
     * 获得独立查询配置对象
     *
     */
    public DaoConfigFunction getFuncInfo()
    {
        return this.funcInfo;
    }

    /**
     * 设置独立查询配置对象
     *
     * @param funcInfo
     */
    public void setFuncInfo(DaoConfigFunction funcInfo)
    {
        this.funcInfo = funcInfo;
    }

    /**
     * 获得字段的数据类型
     *
     */
    public int getDataType()
    {
        DaoColumn column = this.getColumnInfo();
        // When no column definition can be found, the method returns the fixed type code 5 instead
        // of failing.
        if(column == null)
        {
            return 5;
        }
        return column.getDataType();
    }

    /**
     * 生成select语句的一个字段部分
     *
     */
    public String toSelectItem()
    {
		/*　举例：select column1, table1.column2 from table1 where ...　*/
		if(this.selectColumn.indexOf(".") <= 0 && this.funcInfo.getRefrence() != null)
        {
            // Reached only when the stored item has no '.' after its first character and funcInfo
            // has a reference set. The prefixed text is written back into selectColumn, so a
            // second call finds the '.' and adds nothing: with main table t0, "column2 as x"
            // becomes "t0.column2 as x". selectColumn stays null until init has run.
            DaoTable table = this.funcInfo.getTable();
            // 加入主表名称
            this.selectColumn = table.getTableName() + "." + this.selectColumn;
        }
        return this.selectColumn;
    }

    /**
     * 初始化对象
     *
     * @param func 函数配置
     * @param name 字段配置定义
     * @throws TxnException
     */
    protected void init(DaoConfigFunction func, String name) throws TxnException
    {
        // funcInfo must be assigned before init(String), which reads the main table from it.
        this.funcInfo = func;

        // 初始化字段定义
        this.init(name);
    }

    /**
     * 初始化对象
     *
     * @param name 字段配置定义
     * @throws TxnException
     */
    protected void init(String name) throws TxnException
    {
        int ptr;
        String pre = null;
        String post = null;
        DaoTable table = this.funcInfo.getTable();
		
		/* 举例：max(table1.column2) as max_column8 */
		name = name.replace('"', '\'');
		
        // Double quotes have already been turned into single quotes. Only a lowercase " as " with
        // a space on each side splits off the alias: "max(t.c) as m" gives columnName "max(t.c)"
        // and itemName "m". The alias is not trimmed, and an empty alias becomes null.
        ptr = name.indexOf(" as ");
        if(ptr > 0)
        {
        	/* max(table1.column2) */
            this.columnName = name.substring(0, ptr).trim();
            
            /* 　max_column8 */
            this.itemName = name.substring(ptr + 4);
            if(this.itemName != null && this.itemName.length() == 0)
            {
                this.itemName = null;
            }
        }
        else
        {
            this.columnName = name;
        }

        // 判断是否有特殊字段处理函数
        ptr = this.columnName.indexOf(")");
        // Text from the first ')' onward becomes the suffix, and text up to and including the last
        // '(' before it becomes the prefix. For "max(table1.column2)" this gives pre "max(", post
        // ")" and columnName "table1.column2". A '(' at index 0 is not split off.
        if(ptr > 0)
        {
        	/* ) */
            post = this.columnName.substring(ptr);
            
            /* max(table1.column2  */
            this.columnName = this.columnName.substring(0, ptr);
            
            /* max( */
            ptr = this.columnName.lastIndexOf("(");
            if(ptr > 0)
            {
                pre = this.columnName.substring(0, (ptr + 1));
                
                /* table1.column2  */
                this.columnName = this.columnName.substring(ptr + 1);
            }
            this.columnName = this.columnName.trim();
        }

        // 判断是否有表名前缀
        ptr = this.columnName.indexOf('.');
        // A qualifier that names the main table itself is dropped, so foreignName is set only for
        // another table. With main table t0, "table1.column2" gives foreignName "table1" and
        // columnName "column2".
        if(ptr > 0)
        {
        	/* table1 */
            this.foreignName = this.columnName.substring(0, ptr);
            
            /* column2 */
            this.columnName = this.columnName.substring(ptr + 1).trim();
			
            String tableName = table.getTableName();
            if(this.foreignName.length() == 0 || this.foreignName.compareTo(tableName) == 0)
            {
                this.foreignName = null;
            }
        }

        // 确定表字段的配置对象
        if(this.foreignName == null)
        {
            this.columnInfo = table.getColumn(this.columnName);
        }
        else
        {
            // A TxnDataException from TableFactory is swallowed and leaves columnInfo null, so an
            // unknown foreign table does not stop initialization.
            try
            {
                // 读取外部表的对象
                DaoTable ft = TableFactory.getInstance().getTableConfig(this.foreignName);

                this.columnInfo = ft.getColumn(this.columnName);
            }
            catch(TxnDataException ex)
            {
                // 发生错误可以不处理
                this.columnInfo = null;
            }
        }

        // 生成查询的字段配置信息
        this.selectColumn = this.createSelectColumn(pre, post);
    }

    /**
     * 生成查询的字段配置信息
     *
     * @param pre 字段前缀
     * @param post 字段后缀
     * @return
     */
    private String createSelectColumn(String pre, String post)
    {
        StringBuffer result = new StringBuffer();
        // Reassembles the split pieces in this order: prefix, qualifier, column, suffix, then " as
        // alias" when the alias is not blank. An unqualified column inside a function gets the
        // main table name, so "max(column2)" becomes "max(t0.column2)", while a bare "column2"
        // stays unqualified.
        if(pre != null)
        {
            result.append(pre);
        }

        // 拼接表名
        if(this.foreignName != null)
        {
            result.append(this.foreignName);
            result.append(".");
        }
        else if(pre != null)
        {
            result.append(this.funcInfo.getTable().getTableName());
            result.append(".");
        }

        // 拼接字段名
        result.append(this.columnName);
        if(post != null)
        {
            result.append(post);
        }

        // 拼接内部名称
        if(this.itemName != null && this.itemName.trim().length() != 0)
        {
            result.append(" as ");
            result.append(this.itemName);
        }

        return result.toString();
    }

}
