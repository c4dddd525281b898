/*
 * A BaseTable subclass whose two statement methods are empty, so it adds nothing of its own before
 * or after a DaoFunction statement runs.
 */
package cn.rensaza.common.dao.util;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.iface.DaoFunction;

/**
 * 一般数据表操作处理
 *
 */
public class GeneralTable extends BaseTable{

    /**
     * Empty body: no input is changed and no exception is thrown.
     */
    public void prepareExecuteStmt(DaoFunction func, TxnContext request,
                                   DataBus[] inputData, String outputNode)
        throws TxnException {

    }

    public void afterExecuteStmt(DaoFunction func, TxnContext request,
                                 DataBus[] inputData, String outputNode)
        throws TxnException {

    }
}
