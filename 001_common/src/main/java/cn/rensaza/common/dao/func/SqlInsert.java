/*
 * Sends every insert statement produced for this function to the table's connection in one batch
 * and returns the total number of rows affected. The constructor sets funcType to 3.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 根据寄存器类型数据脚本，执行数据插入操作</p>
 */

public abstract class SqlInsert extends RegisterFunction {
    public SqlInsert() {
        funcType = 3;
    }

    protected int executeSql(SqlStatement[] sqlStmts, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException {
        //执行SQL语句
        int rc = 0;

        // Returns -1 when there are no statements, so callers can tell that nothing ran apart from
        // 0 rows inserted.
        if ((sqlStmts == null) || (sqlStmts.length < 1)) {
            rc = -1;
        } else {
            StringArray sqls = new StringArray();
            for (int ii = 0; ii < sqlStmts.length; ii++) {
                sqls.add(sqlStmts[ii].getSqlStmt());
            }

            DBController  conn = table.getConnection();
            int[]         num = conn.executeBatch(sqls.toArray());
            
            // Only non-negative counts are added: with counts {1, -3, 1} the result is 2.
            for (int ii = 0; ii < num.length; ii++) {
                if (num[ii] >= 0) {
                    rc += num[ii];
                }
            }
        }
        return rc;
    }
}
