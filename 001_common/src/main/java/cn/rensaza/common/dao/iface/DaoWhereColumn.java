/*
 * Describes one WHERE condition: the tested column, optionally qualified by another table, the
 * comparison operator, where the compared value comes from, how an empty value is handled, and a
 * default. It is filled either from a DaoColumn, which sets plain equality defaults, or from a
 * DataBus entry. That entry's keys "column-name", "operator", "value-from", "func-name",
 * "value-item", "value-item2", "empty-flag" and "default" map onto the fields. Subclasses supply
 * how the value is read, bound to a PreparedStatement and rendered as SQL. funcInfo must be set
 * before any column metadata is resolved.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

/**
 * 数据查询字段配置定义，即单个查询条件的配置定义
 *
 */
public abstract class DaoWhereColumn
{
	
	/** 日志对象 */
	protected static Logger log = TxnLogger.getLogger(DaoWhereColumn.class.getName());
	
    /**
     * 相关查询条件的相关操作标识(等于)
     *
     */
    public static final int OP_EQ = 1;
    /**
     * 相关查询条件的相关操作标识(不等于)
     *
     */
    public static final int OP_NE = 2;
    /**
     * 相关查询条件的相关操作标识(小于)
     *
     */
    public static final int OP_LT = 3;
    /**
     * 相关查询条件的相关操作标识(小于或等于)
     *
     */
    public static final int OP_LE = 4;
    /**
     * 相关查询条件的相关操作标识(大于)
     *
     */
    public static final int OP_GT = 5;
    /**
     * 相关查询条件的相关操作标识(大于或等于)
     *
     */
    public static final int OP_GE = 6;
    /**
     * 相关查询条件的相关操作标识(在指定数据范围内)
     *
     */
    public static final int OP_BETWEEN = 7;
    /**
     * 相关查询条件的相关操作标识(LIKE)
     *
     */
    public static final int OP_LIKE = 8;
    /**
     * 相关查询条件的相关操作标识(从...开始)
     *
     */
    public static final int OP_START = 9;
    /**
     * 相关查询条件的相关操作标识(到...结束)
     *
     */
    public static final int OP_END = 10;
    /**
     * 相关查询条件的相关操作标识(IN)
     *
     */
    public static final int OP_IN = 11;
    
    /**
     * 字段值来源(表单)
     *
     */
    public static final int VF_INPUT = 1;
    /**
     * Configuration word for VF_INPUT. init(DataBus) never compares it, because an absent or
     * unknown "value-from" word already selects input.
     */
    public static final String VF_INPUT_STR = "input";
    /**
     * 字段值来源(处理回话编号组合生成)
     *
     */
    public static final int VF_GENERATE = 2;
    public static final String VF_GENERATE_STR = "generate";
    /**
     * 字段值来源(默认值)
     *
     */
    public static final int VF_DEFAULT = 5;
    public static final String VF_DEFAULT_STR = "default";
    
    /**
     * 字段值为空的处理标识(产生空值)
     *
     */
    public static final int EMPTY_NULL = 1;
    public static final String EMPTY_NULL_STR = "null";
    /**
     * 字段值为空的处理标识(产生空字符串)
     *
     */
    public static final int EMPTY_EMPTY = 2;
    /**
     * init(DataBus) never compares this word, because any unrecognized "empty-flag" word already
     * selects EMPTY_EMPTY.
     */
    public static final String EMPTY_EMPTY_STR = "empty";
    /**
     * 字段值为空的处理标识(忽略相应的操作)
     *
     */
    public static final int EMPTY_SKIP = 3;
    public static final String EMPTY_SKIP_STR = "skip";
	
    /**
     * 查询字段相关的表名称
     *
     */
    protected String tableName = null;

    /**
     * 查询列名称
     *
     */
    protected String columnName = null;

    /**
     * 查询列定义
     *
     */
    protected DaoColumn columnInfo = null;

    /**
     * 条件表达式
     *
     */
    protected int operator = OP_EQ;

    /**
     * 条件表达式
     *
     */
    protected String operatorSymbol = "=";

    /**
     * 字段值来源(1-自表单;2-由处理回话编号组合生成)
     *
     */
    protected int valueFrom = VF_INPUT;

    /**
     * Function name read from the "func-name" key; this class only stores it.
     */
    protected String valueFunc = null;

    /**
     * 查询字段相关的内容项名称
     *
     */
    protected String valueItem = null;

    /**
     * between相关字段2的内容项名称
     *
     */
    protected String valueItem2 = null;

    /**
     * 字段值为空的处理标识(1-产生空值;2-产生空字符串;3-忽略相应的操作)
     *
     */
    protected int emptyFlag = EMPTY_EMPTY;

    /**
     * 默认值
     *
     */
    protected String defaultValue = null;

    /**
     * Owning function configuration, which supplies the main table and the reference tables used
     * to resolve columns. It must be set before getColumnInfo, getTable or init(DataBus) runs.
     */
    protected DaoConfigFunction funcInfo;

    /**
     * 默认构造函数
     */
    public DaoWhereColumn()
    {
        super();
    }

    /**
     * 获得字段相关的表名称
     *
     */
    public String getTableName()
    {
        return this.tableName;
    }

    /**
     * 设置字段相关的表名称
     *
     * @param tableName
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * 获得查询列名称
     *
     */
    public String getColumnName()
    {
        return this.columnName;
    }

    /**
     * 设置查询列名称
     *
     * @param columnName
     */
    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    /**
     * 获得查询列定义
     *
     */
    public DaoColumn getColumnInfo()
    {
        // Lazy lookup, cached after the first success. With no tableName the column comes from
        // funcInfo's main table; otherwise it comes from the reference table of that name. An
        // unknown reference table leaves the result null, and a later call retries.
        if(this.columnInfo == null)
        {
            if(this.tableName == null)
            {
                this.columnInfo = this.funcInfo.getTable().getColumn(this.columnName);
            }
            else
            {
                DaoTable ft = this.funcInfo.getRefrenceTable(this.tableName);
                if(ft != null)
                {
                    this.columnInfo = ft.getColumn(this.columnName);
                }
            }
        }
        return this.columnInfo;
    }

    /**
     * 设置查询列定义
     *
     * @param columnInfo
     */
    public void setColumnInfo(DaoColumn columnInfo)
    {
        this.columnInfo = columnInfo;
    }

    /**
     * 获得条件表达式
     *
     */
    public int getOperator()
    {
        return this.operator;
    }

    /**
     * 设置条件表达式
     *
     * @param operator
     */
    public void setOperator(int operator)
    {
        this.operator = operator;
    }

    /**
     * 获得条件表达式配置符号
     *
     */
    public String getOperatorSymbol()
    {
        return this.operatorSymbol;
    }

    /**
     * 获得字段值来源(1-自表单;2-由处理回话编号组合生成)
     *
     */
    public int getValueFrom()
    {
        return this.valueFrom;
    }

    /**
     * 设置字段值来源
     *
     * @param valueFrom
     */
    public void setValueFrom(int valueFrom)
    {
        this.valueFrom = valueFrom;
    }

    public String getValueFunc()
    {
        return this.valueFunc;
    }

    public void setValueFunc(String valueFunc)
    {
        this.valueFunc = valueFunc;
    }

    /**
     * 获得查询字段相关的内容项名称
     *
     */
    public String getValueItem()
    {
    	String name;
    	
        // Fallback order: a non-empty valueItem, then the resolved column's Java name, then that
        // column's database name (which is logged), and only when no column was resolved the raw
        // columnName. The field is read directly, so a column not yet resolved through
        // getColumnInfo counts as missing.
        if(this.valueItem != null && this.valueItem.length() != 0)
        {
        	name = this.valueItem;
        }
        else if(this.columnInfo != null)
        {
        	name = this.columnInfo.getJavaName();
            if(name == null || name.length() == 0)
            {
            	name = this.columnInfo.getColumnName();
            	
  	          	log.info("name=" + name);
            }           
        }
        else
        {
        	name = this.columnName;
        }  
        
        return name;
    }

    /**
     * 设置查询字段相关的内容项名称
     *
     * @param valueItem
     */
    public void setValueItem(String valueItem)
    {
        this.valueItem = valueItem;
    }

    /**
     * 获得between相关字段2的内容项名称
     *
     */
    public String getValueItem2()
    {
        return this.valueItem2;
    }

    /**
     * 设置between相关字段2的内容项名称
     *
     * @param valueItem2
     */
    public void setValueItem2(String valueItem2)
    {
        this.valueItem2 = valueItem2;
    }

    /**
     * 获得字段值为空的处理标识(1-产生空值;2-产生空字符串;3-忽略相应的操作)
     *
     */
    public int getEmptyFlag()
    {
        return this.emptyFlag;
    }

    /**
     * 设置字段值为空的处理标识
     *
     * @param emptyFlag
     */
    public void setEmptyFlag(int emptyFlag)
    {
        this.emptyFlag = emptyFlag;
    }

    /**
     * 获得默认值
     *
     */
    public String getDefaultValue()
    {
        return this.defaultValue;
    }

    /**
     * 设置默认值
     *
     * @param defaultValue
     */
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    /**
     * 获得函数配置对象
     *
     */
    public DaoConfigFunction getFuncInfo()
    {
        return this.funcInfo;
    }

    /**
     * 设置函数配置对象
     *
     * @param func
     */
    public void setFuncInfo(DaoConfigFunction func)
    {
        this.funcInfo = func;
    }

    /**
     * 获得字段所属的数据表对象
     *
     */
    public DaoTable getTable()
    {
        // Always returns funcInfo's main table, even when tableName names a reference table.
        return this.funcInfo.getTable();
    }

    /**
     * 初始化对象
     *
     * @param func 函数配置
     * @param column 字段配置定义
     */
    public void init(DaoConfigFunction func, DaoColumn column)
    {
        // Resets every field to plain equality on the given main-table column. The value is taken
        // from the column's Java name, empty values use EMPTY_EMPTY, and the default comes from
        // the column itself. The column must not be null, because its name is read first.
        this.funcInfo = func;
        this.tableName = null;
        this.columnName = column.getColumnName();
        this.columnInfo = column;

        this.operator = OP_EQ;
        this.operatorSymbol = "=";
        this.valueFrom = VF_INPUT;
        this.valueFunc = null;
        this.valueItem = column.getJavaName();
        this.valueItem2 = null;
        this.emptyFlag = EMPTY_EMPTY;
        this.defaultValue = column.getDefaultValue();
    }

    /**
     * 初始化对象
     *
     * @param func 函数配置
     * @param data 字段配置定义
     * @throws TxnException
     */
    public void init(DaoConfigFunction func, DataBus data) throws TxnException
    {
        // funcInfo is set first because init(DataBus) reads the main table from it.
        this.funcInfo = func;

        this.init(data);
    }

    /**
     * 初始化对象
     *
     * @param data 字段配置定义
     * @throws TxnException
     */
    protected void init(DataBus data) throws TxnException
    {
        String value;
        int iptr;

        // 字段名称检查
        this.columnName = data.getValue("column-name");
        // The column name is mandatory: a missing or empty value aborts with TxnDataException
        // before any of the remaining keys are read.
        if(this.columnName == null || this.columnName.length() == 0)
        {
            throw new TxnDataException("SQL201:数据表配置信息错误", "没有配置字段名称");
        }

        DaoTable table = this.funcInfo.getTable();

        // 检查是否有表名称
        iptr = this.columnName.indexOf(".");
        // The name is split at its first '.', so "table1.column2" gives tableName "table1" and
        // columnName "column2". A prefix equal to the main table name keeps tableName set but
        // takes the column from the main table. Any other prefix is looked up among funcInfo's
        // reference tables and leaves columnInfo null when that table is unknown.
        if(iptr < 0)
        {
            this.tableName = null;
            this.columnInfo = table.getColumn(this.columnName);
        }
        else
        {
            // 取出表名
            this.tableName = this.columnName.substring(0, iptr);

            // 取出字段名
            this.columnName = this.columnName.substring(iptr + 1);

            // 检查表名是否属于本表
            if(this.tableName.compareTo(table.getTableName()) == 0)
            {
                this.columnInfo = table.getColumn(this.columnName);
            }
            else
            {
                // 从相关配置中读取相关表的配置信息
                DaoTable ft = this.funcInfo.getRefrenceTable(this.tableName);
                if(ft != null)
                {
                    this.columnInfo = ft.getColumn(this.columnName);
                }
            }
        }

        // 操作符号
        this.operatorSymbol = data.getValue("operator");
        // Words are compared case-sensitively, and a recognized word is kept as operatorSymbol:
        // "lt" stays "lt" while operator becomes OP_LT. An absent or unrecognized word, including
        // "eq", is replaced by "=" with OP_EQ.
        if(this.operatorSymbol == null)
        {
            this.operatorSymbol = "=";
            this.operator = OP_EQ;
        }
        else if(this.operatorSymbol.compareTo("ne") == 0)
        {
            this.operator = OP_NE;
        }
        else if(this.operatorSymbol.compareTo("lt") == 0)
        {
            this.operator = OP_LT;
        }
        else if(this.operatorSymbol.compareTo("le") == 0)
        {
            this.operator = OP_LE;
        }
        else if(this.operatorSymbol.compareTo("gt") == 0)
        {
            this.operator = OP_GT;
        }
        else if(this.operatorSymbol.compareTo("ge") == 0)
        {
            this.operator = OP_GE;
        }
        else if(this.operatorSymbol.compareTo("between") == 0)
        {
            this.operator = OP_BETWEEN;
        }
        else if(this.operatorSymbol.compareTo("like") == 0)
        {
            this.operator = OP_LIKE;
        }
        else if(this.operatorSymbol.compareTo("start") == 0)
        {
            this.operator = OP_START;
        }
        else if(this.operatorSymbol.compareTo("end") == 0)
        {
            this.operator = OP_END;
        }
        else if(this.operatorSymbol.compareTo("in") == 0)
        {
            this.operator = OP_IN;
        }
        else
        {
            this.operatorSymbol = "=";
            this.operator = OP_EQ;
        }

        // 字段值来源
        value = data.getValue("value-from");
        // Only "generate" and "default" select other sources; any other word, or none, reads the
        // value from input.
        if(value == null)
        {
            this.valueFrom = VF_INPUT;
        }
        else if(value.compareTo(VF_GENERATE_STR) == 0)
        {
            this.valueFrom = VF_GENERATE;
        }
        else if(value.compareTo(VF_DEFAULT_STR) == 0)
        {
            this.valueFrom = VF_DEFAULT;
        }
        else
        {
            this.valueFrom = VF_INPUT;
        }

        // 函数配置
        this.valueFunc = data.getValue("func-name");

        // 内部项目名称
        this.valueItem = data.getValue("value-item");

        // between相关字段2的内容项名称
        this.valueItem2 = data.getValue("value-item2");

        // 字段值为空的处理标识
        value = data.getValue("empty-flag");
        // An absent flag means EMPTY_SKIP here, unlike the EMPTY_EMPTY set by
        // init(DaoConfigFunction, DaoColumn). "null" and "skip" are matched exactly, and every
        // other word, including "empty", gives EMPTY_EMPTY.
        if(value == null)
        {
            this.emptyFlag = EMPTY_SKIP;
        }
        else if(value.compareTo(EMPTY_NULL_STR) == 0)
        {
            this.emptyFlag = EMPTY_NULL;
        }
        else if(value.compareTo(EMPTY_SKIP_STR) == 0)
        {
            this.emptyFlag = EMPTY_SKIP;
        }
        else
        {
            this.emptyFlag = EMPTY_EMPTY;
        }

        // 默认值
        this.defaultValue = data.getValue("default");
    }

    /**
     * 从处理编号组合生成，或自表单中读取字段项对应的值
     *
     * @param ctx 处理回话描述对象
     * @param data 交易流程控制对象
     * @return
     * @throws TxnException
     */
    public abstract String getItemValue(TxnContext ctx, DataBus data) throws TxnException;

    /**
     * 设置字段项对应的值
     *
     * @param stmt 查询语句对象
     * @param column 字段索引
     * @param value 字段值
     * @throws TxnException
     */
    public abstract void setColumnValue(PreparedStatement stmt, int column, String value) throws TxnException;

    /**
     * 生成预处理的字符串表达式
     *
     * @param data 业务数据对象
     * @param opt 条件表达式
     * @return
     * @throws TxnException
     */
    public abstract String prepareWhereItem(DataBus data, String opt) throws TxnException;

    /**
     * 生成预处理的字符串表达式
     *
     * @return
     */
    public abstract String prepareWhereItem();

}
