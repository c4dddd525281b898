/*
 * Sends every update statement produced for this function to the table's connection in one batch
 * and returns the total number of rows changed. The constructor sets funcType to 5.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 根据寄存器类型数据脚本，执行更新操作</p>
 */

public abstract class SqlUpdate extends RegisterFunction {
    public SqlUpdate() {
        funcType = 5 ;
    }

    protected int executeSql(SqlStatement[] sqlStmts, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException {
        int rc = 0;

        // Returns -1 when there are no statements, keeping "nothing ran" apart from 0 rows
        // updated.
        if ((sqlStmts == null) || (sqlStmts.length < 1)) {
            rc = -1;
        } else {
            StringArray  sqls = new StringArray();
            for (int ii = 0; ii < sqlStmts.length; ii++) {
                sqls.add(sqlStmts[ii].getSqlStmt());
            }
            DBController conn = table.getConnection();
            int[]        num  = conn.executeBatch(sqls.toArray());
            // Negative entries are ignored, so counts {4, -2} give 4.
            for (int ii = 0; ii < num.length; ii++) {
                if (num[ii] >= 0) {
                    rc += num[ii];
                }
            }
        }
        return rc;
    }
}
