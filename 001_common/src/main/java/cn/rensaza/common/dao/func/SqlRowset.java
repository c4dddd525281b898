/*
 * Runs a paged query and stores its rows in a Recordset placed in the transaction context under an
 * output node. executeSql settles the page size and start row, and stores them as node attributes
 * together with the total row count and the primary-key name. executeRowset then fetches one page,
 * and getRecordset turns each row into a DataBus. Only the first SqlStatement and its first SQL
 * string are run.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoPrimaryKey;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 根据寄存器类型数据脚本，执行数据查询操作(多记录集)</p>
 */

public abstract class SqlRowset extends SelectFunction {
    public SqlRowset() {
        funcType = 2;
    }

    protected int executeSql(SqlStatement[] sqlStmts, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException {
        // When no output node is named, the rows go under the table's name.
        if ((outputNode == null) || (outputNode.length() == 0)) {
            outputNode = table.getTableName();
        }
        Recordset recordSet = new Recordset();
        // The empty Recordset is stored before querying, so the node exists even when no rows are
        // found.
        request.put(outputNode, recordSet);
        //计算要读取的记录数量
        int defaultPageRow = sqlStmts[0].getPageRows(); 

        // A page size given by the statement wins. Otherwise the temporary node gets 0, which
        // getRecordset treats as no limit, and every other node gets 10.
        if (defaultPageRow <= 0) {
            if (outputNode.compareTo("_temp_output_node") == 0) {
                //当使用临时存放时，默认为不分页
                defaultPageRow = 0;
            } else {
                //默认为每页10条
                defaultPageRow = 10;
            }
        }

        //确定一次读取的数量
        int startRow = Attribute.getStartRow(request, outputNode);
        int totalRow=0;
        int pageRow = Attribute.getPageRow(request, outputNode,defaultPageRow);

        // The total is counted only for a page size from 1 to 9999. The start row is then stepped
        // back one page at a time until it lies within the total. With 25 rows, pages of 10 and a
        // start of 41, it goes 41, 31, 21. With 0 rows it drops below 1 and is reset to 1.
        if ((pageRow > 0) && (pageRow<10000) ) {
            //先计算一下记录的数量，可以用于确定是否超过了最后一页
            totalRow = getTotalRow(request, sqlStmts[0], outputNode);
            Attribute.setTotalRow(request, outputNode, totalRow);
            //计算开始读取的行数
            while (startRow > totalRow) {
                startRow = startRow - pageRow;
            }
            if (startRow < 1) {
                startRow = 1;
            }
        }

        //保存行属性
        Attribute.setStartRow(request, outputNode, startRow);
        Attribute.setPageRow(request, outputNode, pageRow);

        DaoPrimaryKey primaryKey = table.getPrimaryKey();
        Attribute.setPrimaryKey(request, outputNode, primaryKey.getPrimaryJavaName());

        String sql = sqlStmts[0].getSqlStmt().get(0);
        return executeRowset(recordSet, sql, startRow, pageRow);
    }

    /**
     * 执行查询操作
     * @param recordSet    Recordset
     * @param sql          String
     * @param startRow     int
     * @param pageRow      int
     * @return int
     * @throws TxnException
     */
    
    protected int executeRowset(Recordset recordSet, String sql, int startRow, int pageRow) throws TxnException {
        DBController   conn  = table.getConnection();
        Statement      stmt  = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        ResultSet      row = null;

        try  {
            row = conn.executeRowset(stmt, sql, startRow, pageRow);
        } catch (TxnException ex) {
            conn.closeStatement(stmt);
            if (ex.getErrCode().compareTo("SQL000") == 0) {
                log.info("没有找到记录");
                return 0;
            }
            if (Config.getInstance().isDevelopMode()) {
                ex.addMessage("执行SQL语句[" + sql + "]时错误");
            }
            throw ex;
        }

        try {
            return getRecordset(row, recordSet, pageRow);
        } finally {
            conn.closeResultSet(row);
            conn.closeStatement(stmt);
        }
    }

    //返回读取到的记录数量
    private int getRecordset(ResultSet resultSet, Recordset result, int recordNum) throws TxnException {
        //从resultSet中取出记录保存到result
        DataBus     record = null;
        int         i = 0, num = 0;

        DaoPrimaryKey primaryKey = table.getPrimaryKey();
        String[]        itemNames = getResultSetFieldList(resultSet);
        boolean         rc = true;
        
        while (rc) {
            num++;
            record = new DataBus();
            try {
                for (i = 0; i < itemNames.length; i++) {
                    getValueFromResultSet(record, itemNames[i], resultSet, i + 1);
                }
            } catch (TxnException ex) {
                ex.addMessage("从记录集中获取字段[" + itemNames[i] + "]时错误");
                throw ex;
            }

            String recordKeyValue = primaryKey.getKeyValue(record);
            record.setValue("primary-key", recordKeyValue);

            result.add(record);

            if (recordNum > 0) {  
                if (num >= recordNum) {
                    break;
                }
            }

            try {
                rc = resultSet.next();
            } catch (SQLException ex) {
                throw new TxnDataException("SQL110:执行查询语句返回的结果集错误", "查询到的记录集有错误", ex);
            }            
        }
        return num;
    }

    /**
     * A positive total already stored for the node is returned without running a query. Otherwise
     * the count statement runs: SQL000 goes unlogged, and a failed query or unparsable text yields
     * 0. With no count statement, the stored value is returned unchanged.
     */
    protected int getTotalRow(TxnContext request, SqlStatement sqlStmt, String outputNode) {
        //计算记录的总行数
        int        totalRow = Attribute.getTotalRow(request, outputNode);

        if (totalRow <= 0) {
            String value = "0";
            String countStmt = sqlStmt.getCountStmt();
            if (countStmt != null) {
                try {
                    DBController conn = table.getConnection();
                    value = conn.getStringValue(countStmt);
                } catch (TxnException ex) {
                    if (ex.getErrCode().compareTo("SQL000") != 0) {
                        log.warn("取记录数量时错误：", ex);
                    }
                }
                try {
                    value = value.trim();   
                    totalRow = Integer.parseInt(value);
                } catch (Exception ex) {
                    log.error("获取记录数量时错误");
                    totalRow = 0;
                }
            }
        }
        return totalRow;
    }
}
