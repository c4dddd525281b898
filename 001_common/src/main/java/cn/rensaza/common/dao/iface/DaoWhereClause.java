/*
 * Base for a query's WHERE configuration. It collects DaoWhereColumn conditions in an array, keeps
 * an optional default filter, and splits a '%'-separated and/or definition into trimmed rules.
 * Subclasses create conditions through the abstract addWhereColumn overloads, and the protected
 * overload appends a condition to the array. getWhereClause and getPrepareWhereClause render the
 * SQL.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

import org.apache.log4j.Logger;

/**
 * 数据查询条件配置定义
 *
 */
public abstract class DaoWhereClause
{
	/** 日志对象 */
	protected static Logger log = TxnLogger.getLogger(DaoWhereClause.class.getName());
	
    /** 默认的过虑条件 */
    protected String defaultFilter = null;

    /** 查询条件集合 */
    protected DaoWhereColumn[] whereColumns = null;

    /** 查询条件的配置集合 */
    protected String[] whereRules = null;

    /** 逻辑与或定义串 */
    protected String whereDefine = null;

    /**
     * 增加一个查询条件字段
     *
     * @param item
     */
    protected void addWhereColumn(DaoWhereColumn item)
    {
        // The array grows by exactly one slot per call and copies every existing entry each time.
        // Insertion order is kept, no slot is ever left empty, and a null item is stored like any
        // other.
        if(this.whereColumns == null)
        {
            this.whereColumns = new DaoWhereColumn[1];
            this.whereColumns[0] = item;
        }
        else
        {
            int size = this.whereColumns.length;
            DaoWhereColumn[] temp = this.whereColumns;

            this.whereColumns = new DaoWhereColumn[size + 1];
            System.arraycopy(temp, 0, this.whereColumns, 0, size);

            this.whereColumns[size] = item;
        }
    }

    /**
     * 增加一个查询条件字段
     *
     * @param func 函数配置
     * @param data 字段配置定义
     * @throws TxnException
     */
    public abstract DaoWhereColumn addWhereColumn(DaoConfigFunction func, DataBus data) throws TxnException;

    /**
     * 增加一个查询条件字段
     *
     * @param func 函数配置
     * @param column 字段配置定义
     * @throws TxnException
     */
    public abstract DaoWhereColumn addWhereColumn(DaoConfigFunction func, DaoColumn column) throws TxnException;

    /**
     * 获得所有的查询条件字段
     *
     */
    public DaoWhereColumn[] getWhereColumns()
    {
        return this.whereColumns;
    }

    /**
     * 设置所有的查询条件字段
     *
     * @param whereColumns
     */
    public void setWhereColumns(DaoWhereColumn[] whereColumns)
    {
        this.whereColumns = whereColumns;
    }

    /**
     * 获得逻辑与或定义表达式
     *
     */
    public String getWhereDefine()
    {
        return this.whereDefine;
    }

    /**
     * 设置逻辑与或定义表达式
     *
     * @param whereDefine
     */
    public void setWhereDefine(String whereDefine)
    {
        this.whereDefine = whereDefine;
        // whereRules is recomputed only for a non-null definition; passing null clears whereDefine
        // but keeps the previous rules. Example: "a = 1 % b = 2" gives the rules "a = 1" and "b =
        // 2". A leading or doubled '%' yields empty rules, and String.split drops trailing empty
        // strings.
        if(whereDefine != null)
        {
            this.whereRules = whereDefine.split("%");
            if(this.whereRules != null)
            {
                for(int ii = 0;ii < this.whereRules.length;ii++)
                {
                    this.whereRules[ii] = this.whereRules[ii].trim();
                }
            }
        }
    }

    /**
     * 获得所有的查询条件配置集合
     *
     */
    public String[] getWhereRules()
    {
        return this.whereRules;
    }

    /**
     * 设置所有的查询条件配置集合
     *
     * @param whereRules
     */
    public void setWhereRules(String[] whereRules)
    {
        // Replacing the rules directly does not update whereDefine, so the two can disagree.
        this.whereRules = whereRules;
    }

    /**
     * 取得默认的过虑条件
     *
     */
    public String getDefaultFilter()
    {
        return this.defaultFilter;
    }

    /**
     * 设置默认的过虑条件
     *
     * @param defaultFilter
     */
    public void setDefaultFilter(String defaultFilter)
    {
        this.defaultFilter = defaultFilter;
    }

    /**
     * 获得特定查询条件的字符串表达式
     *
     * @param ctx 处理回话描述对象
     * @param data 交易流程控制对象
     * @return
     * @throws TxnException
     */
    public abstract String getWhereClause(TxnContext ctx, DataBus data) throws TxnException;

    /**
     * 获得预处理的查询条件的字符串表达式
     *
     */
    public abstract String getPrepareWhereClause();

}
