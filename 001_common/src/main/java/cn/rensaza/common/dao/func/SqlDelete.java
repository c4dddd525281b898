/*
 * Sends every delete statement produced for this function to the table's connection in one batch
 * and returns the total number of rows affected. The constructor sets funcType to 4; in this
 * package SqlSelect uses 1, SqlRowset 2, SqlInsert 3 and SqlUpdate 5.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 根据寄存器类型数据脚本，执行删除操作</p>
 */

public abstract class SqlDelete extends RegisterFunction {
    public SqlDelete() {
        funcType = 4 ;
    }

    protected int executeSql(SqlStatement[] sqlStmts, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException {
        int rc = 0;

        // A null or empty array returns -1 without touching the connection, which keeps it
        // distinct from 0 rows deleted.
        if ((sqlStmts == null) || (sqlStmts.length < 1)) {               
            rc = -1;     //没有SQL语句
        } else {
            StringArray  sqls = new StringArray();
            for (int ii = 0; ii < sqlStmts.length; ii++) {
                sqls.add(sqlStmts[ii].getSqlStmt());
            }
            DBController conn = table.getConnection();
            int[]        num  = conn.executeBatch(sqls.toArray());

            // Negative batch entries are skipped rather than subtracted, so counts {2, -2, 3} give
            // 5.
            for (int ii = 0; ii < num.length; ii++) {
                if (num[ii] >= 0) {
                    rc += num[ii];
                }
            }
        }
        return rc;
    }
}
