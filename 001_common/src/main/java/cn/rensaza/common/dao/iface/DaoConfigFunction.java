/*
 * Base for configured data functions. init reads a DataBus describing one function and derives the
 * pieces used to build SQL: selected columns, the joined column text, the table list, ORDER BY
 * text, group columns, a row limit and a where-clause factory. Columns or filters qualified with
 * another table's name register foreign keys in refrence. The column and table-list text is built
 * last, from that final set. getRefrenceTable maps a name to the own or a referenced table, and
 * getWhereClause hands off to whereFactory, which init sets only when filters exist or a primary
 * key can be used.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

/**
 * <p>
 * DaoConfigFunction功能定义抽象基类
 * </p>
 */
public abstract class DaoConfigFunction extends DaoFunction {
    /** 过程使用的table信息 */
    protected String tableList = null;

    /** 过程使用的字段信息 */
    protected String columnDefine = null;

    /** 过程使用的字段列表 */
    protected DaoSelectColumn[] columnList = null;

    /** 要参考的外表定义 */
    protected DaoForeignKey[] refrence = null;

    /** SQL语句的对象 */
    protected DaoWhereClause whereFactory = null;

    /** 排序字段设置串 */
    protected String sortDefine = null;

    /** 排序子句 */
    protected String orderbyClause = null;

    /** 分组字段设置串 */
    protected String groupDefine = null;

    /** 分组函数使用的字段信息 */
    protected DaoColumn[] groupColumns = null;

    /** 最大返回记录数 */
    protected int maxRecord = 0;

    /**
     * 取参考外表配置数组
     * 
     * @return 外表配置数组
     */
    public DaoForeignKey[] getRefrence() {
        return refrence;
    }

    /**
     * 设置外表配置信息
     * 
     * @param refrence
     *            外表配置数组
     */
    public void setRefrence(DaoForeignKey[] refrence) {
        this.refrence = refrence;
    }

    /**
     * 取字段配置数组
     * 
     * @return 字段配置数组
     */
    public DaoSelectColumn[] getColumnList() {
        return columnList;
    }

    /**
     * 设置字段配置数组
     * 
     * @param columnList
     *            字段配置数组
     */
    public void setColumnList(DaoSelectColumn[] columnList) {
        this.columnList = columnList;
    }

    /**
     * 取结果排序定义串
     * 
     * @return 排序字段设置串
     */
    public String getSortDefine() {
        return sortDefine;
    }

    /**
     * 设置结果排序定义串
     * 
     * @param sortDefine
     *            排序字段设置串
     */
    public void setSortDefine(String sortDefine) {
        this.sortDefine = sortDefine;
    }

    /**
     * 取结果分组定义串
     * 
     * @return 分组字段设置串
     */
    public String getGroupDefine() {
        return groupDefine;
    }

    /**
     * 设置结果分组定义串
     * 
     * @param groupDefine
     *            分组字段设置串
     */
    public void setGroupDefine(String groupDefine) {
        this.groupDefine = groupDefine;
    }

    /**
     * 取分组字段数组
     * 
     * @return 字段配置数组
     */
    public DaoColumn[] getGroupColumns() {
        return groupColumns;
    }

    /**
     * 设置分组字段数组
     * 
     * @param groupColumns
     *            分组字段数组
     */
    public void setGroupColumns(DaoColumn[] groupColumns) {
        this.groupColumns = groupColumns;
    }

    /**
     * 最大返回记录数
     * 
     * @return 最大记录数
     */
    public int getMaxRecord() {
        return maxRecord;
    }

    /**
     * 设置最大返回记录数
     * 
     * @param maxRecord
     *            最大返回记录数
     */
    public void setMaxRecord(int maxRecord) {
        this.maxRecord = maxRecord;
    }

    /**
     * 取外表的DaoTable对象
     * 
     * @param tableName
     *            外表表名
     * @return DaoTable对象
     */
    public DaoTable getRefrenceTable(String tableName) {
        // With no references, every name resolves to the own table. Otherwise null or the own
        // table name gives table, a referenced foreign name gives its foreign table, and any other
        // name gives null.
        if (this.refrence == null) return table;

        if (tableName == null || tableName.compareTo(table.getTableName()) == 0)
            return table;

        for (int ii = 0; ii < this.refrence.length; ii++) {
            if (this.refrence[ii].getForeignName().compareTo(tableName) == 0)
                return this.refrence[ii].getForeignTable();
        }

        return null;
    }

    public String getTableList() {
        return tableList;
    }

    public void setTableList(String tableList) {
        this.tableList = tableList;
    }

    public String getColumnDefine() {
        return columnDefine;
    }

    public void setColumnDefine(String columnDefine) {
        this.columnDefine = columnDefine;
    }

    public String getOrderbyClause() {
        return orderbyClause;
    }

    public void setOrderbyClause(String orderbyClause) {
        this.orderbyClause = orderbyClause;
    }

    public DaoWhereClause getWhereFactory() {
        return whereFactory;
    }

    public void setWhereFactory(DaoWhereClause whereFactory) {
        this.whereFactory = whereFactory;
    }

    /**
     * table must already be set, since most steps call it. The steps run in a fixed order: column
     * list, sort, group, max-record, then filters, and the formatted column and table text last of
     * all.
     */
    protected void init(DataBus data) throws TxnException {
        int num = 0;

        funcName = data.getValue("func-name");
        setFuncType(data.getValue("func-type"));
        description = data.getValue("description");

        String value = data.getValue("column-list");
        if (value != null) {
            // column-list is split on commas and each entry trimmed before DaoSelectColumn.init
            // parses it. A foreign name that differs from this table's name is registered as a
            // reference. A parse failure has a context message appended and is rethrown.
            String[] colNames = value.split(",");
            if (colNames != null) {
                num = colNames.length;

                if (num > 0) {
                    this.columnList = new DaoSelectColumn[num];
                    for (int ii = 0; ii < num; ii++) {
                        try {
                            colNames[ii] = colNames[ii].trim();
                            this.columnList[ii] = new DaoSelectColumn();
                            this.columnList[ii].init(this, colNames[ii]);
                            String fname = this.columnList[ii].getForeignName();
                            if (fname != null
                                    && fname.length() != 0
                                    && fname.compareTo(table.getTableName()) != 0)
                                addReference(fname);
                        } catch (TxnDataException e) {
                            e.addMessage("解析函数的列字段配置信息时错误");
                            throw e;
                        }
                    }
                }
            }
        }

        sortDefine = data.getValue("sort-columns");
        // ORDER BY text is built straight away from sort-columns, before any filters are read.
        this.orderbyClause = formatSortDefine();

        value = data.getValue("group-columns");
        if (value != null) {
            String[] colNames = value.split(",");
            if (colNames != null) {
                for (int ii = 0; ii < colNames.length; ii++)
                    colNames[ii] = colNames[ii].trim();

                // Group columns are resolved through the table by their trimmed names, while
                // groupDefine keeps the raw, untrimmed string.
                this.groupColumns = table.getColumns(colNames);
                this.groupDefine = value;
            }
        }

        // Reset to 0 first, so a missing or non-numeric max-record leaves 0; the parse exception
        // is ignored.
        this.maxRecord = 0;
        value = data.getValue("max-record");
        try {
            if (value != null)
                this.maxRecord = Integer.parseInt(value);
        } catch (Exception e) {
        }

        Recordset list;
        // A failing lookup of filter-column is treated as having no filters.
        try {
            list = data.getRecordset("filter-column");
        } catch (TxnException e) {
            list = null;
        }
        if (list != null && list.size() != 0) {
            String whereDefine = data.getValue("where-define");
            String defaultWhereClause = data.getValue("default-filter");

            DataBus[] cols = list.toArray();
            for (int ii = 0; ii < cols.length; ii++) {
                String name = cols[ii].getValue("column-name");
                if (name != null) {
                    // Only table.column names with a non-empty prefix can add a reference; for
                    // example, "dept.name" on table emp adds dept.
                    int iptr = name.indexOf(".");
                    if (iptr > 0) {
                        String fname = name.substring(0, iptr);
                        if (fname.compareTo(table.getTableName()) != 0)
                            addReference(fname);
                    }
                }
            }

            this.whereFactory = table.createWhereFactory(this, whereDefine,
                    defaultWhereClause, cols);
        } 
        else if (this.getFuncType()!=3){
            DaoPrimaryKey primaryKey = table.getPrimaryKey();
            if (primaryKey!=null){
                DaoColumn[] keys = primaryKey.getColumnList();
                if (keys!=null)
                    this.whereFactory = table.createDefaultWhereFactory(this, 
                        table.getDefaultFilter(), keys);
            }
            else {
                log.warn("数据表[" + table.getTableName() + "]没有配置主键");
            }
        }

        // Runs once all columns and filters are parsed, so it sees every reference either added;
        // a column parsed before a reference appeared still gets its table prefix.
        if (this.columnList != null)
            formatColumnDefine();

        formatTableList();
    }

    /**
     * Appends the foreign key for fname unless an entry with that foreignName is already present,
     * so names never repeat. The array grows by exactly one slot per new name.
     */
    private void addReference(String fname) {
        if (refrence == null) {
            refrence = new DaoForeignKey[1];
            refrence[0] = table.getForeignKey(fname);
        } else {
            int size = refrence.length;
            int ii;
            for (ii = 0; ii < size
                    && refrence[ii].foreignName.compareTo(fname) != 0; ii++)
                ;

            if (ii >= size) {
                DaoForeignKey[] temp = refrence;
                refrence = new DaoForeignKey[size + 1];
                System.arraycopy(temp, 0, refrence, 0, size);

                refrence[size] = table.getForeignKey(fname);
            }
        }
    }

    private void formatTableList() {
        // Table list: the own table first, then each reference's foreign name, joined by ", ", for
        // example "emp, dept". Entries that are null or have no name are skipped.
        tableList = table.getTableName();

        if (this.refrence != null) {
            for (int ii = 0; ii < this.refrence.length; ii++) {
                DaoForeignKey col = this.refrence[ii];
                if (col == null || col.getForeignName() == null) continue;

                tableList += ", " + col.getForeignName();
            }
        }
    }

    /**
     * Once any reference exists, every column is prefixed with its table (the own table when it
     * has no foreign name), giving for example "emp.id, dept.name". With no references, names are
     * joined bare, as in "id, name".
     */
    private void formatColumnDefine() {
        columnDefine = null;
        for (int ii = 0; ii < this.columnList.length; ii++) {
            DaoSelectColumn col = this.columnList[ii];

            String tname = col.getForeignName();
            if (tname == null || tname.length() == 0)
                tname = table.getTableName();

            String cname = col.getColumnName();

            if (refrence != null) {
                if (columnDefine == null)
                    columnDefine = tname + ".";
                else
                    columnDefine += ", " + tname + ".";
            } else if (columnDefine != null) {
                columnDefine += ", ";
            }

            columnDefine = (columnDefine == null) ? cname : columnDefine + cname;
        }
    }

    private String formatSortDefine() {
        // Each comma-separated entry is trimmed; bare names get this table as a prefix, while
        // qualified names are kept. The result starts with a space, so "name, dept.id" on table
        // emp gives " emp.name, dept.id". Null or empty input gives null.
        if (sortDefine != null && sortDefine.length() != 0) {
            String[] colNames = sortDefine.split(",");
            if (colNames == null) return null;

            StringBuffer result = new StringBuffer();
            for (int ii = 0; ii < colNames.length; ii++) {
                if (ii > 0)
                    result.append(", ");
                else
                    result.append(" ");

                String name = colNames[ii].trim();
                int iptr = name.indexOf(".");
                if (iptr < 0) {
                    result.append(table.getTableName());
                    result.append(".");
                    result.append(name);
                } else {
                    result.append(name);
                }
            }

            return result.toString();
        }

        return null;
    }

    /**
     * Usable only after init has set whereFactory, since the whole clause is built by the factory.
     */
    protected String getWhereClause(TxnContext request, DataBus inputData)
            throws TxnException {
        return whereFactory.getWhereClause(request, inputData);
    }
}
