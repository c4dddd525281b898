/*
 * Runs a single-row query and copies the columns of the current row into a DataBus. With no output
 * node, that DataBus is the transaction context itself; otherwise it is the record held under that
 * name. Only the first SQL string of the first SqlStatement is run, and funcType is 1.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 根据寄存器类型数据脚本，执行数据查询操作</p>
 */

public abstract class SqlSelect extends SelectFunction {
    public SqlSelect() {
        funcType = 1;
    }

    protected int executeSql(SqlStatement[] sqlStmts,TxnContext request,DataBus[] inputData,String outputNode) throws TxnException{
        DataBus data;
        if (outputNode == null) {
            data = request;
        } else {
            data = request.getRecord(outputNode);
        }    
        //执行SQL语句
        DBController conn = table.getConnection();
 
        Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
        
        StringArray stmtList = sqlStmts[0].getSqlStmt();
        String sql = stmtList.get(0);

        ResultSet  row=null;
        try{
            row = conn.executeSelect(stmt, sql);
        }catch (TxnDataException ex){
            conn.closeStatement(stmt);
            if (Config.getInstance().isDevelopMode()) {
                ex.addMessage("执行SQL语句["+sql+"]时错误");
            }
            throw ex;
        }
        
        try{
            saveSelect2DataBus( row,data);
        } catch (TxnException ex) {
            throw ex;
        } finally {
            conn.closeResultSet(row);
            conn.closeStatement(stmt);
        }
        return 1;
    }  
    private void saveSelect2DataBus( ResultSet row,DataBus data) throws TxnException {
        //将查询结果保存在数据区中
        int             i = 0;
        // Values are read without calling next, so executeSelect must leave the cursor on a row.
        // The shared index lets the error message name the failing field.
        String[]        itemNames = getResultSetFieldList(row);
        
        try {
            for (i = 0; i < itemNames.length; i++) {
                getValueFromResultSet(data, itemNames[i], row, i + 1);
            }
        } catch (TxnException ex) {
            ex.addMessage("从记录集中获取字段[" + itemNames[i] + "]时错误");
            throw ex;
        }
    }
}
