/*
 * Runs a transaction by its code. callService reads the code from the context's control data,
 * finds the Action registered under it in the shared ServiceContainer singleton and executes that
 * Action with the same context. register adds definitions to that same container, so a code must
 * be registered before callService can find it.
 */
package cn.rensaza.common.txn.service;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.TxnProxyPojo;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.txn.util.ActionErrorConstants;

import org.apache.log4j.Logger;

/**
 * 交易代理类,根据交易代码查找并执行对应的交易处理
 * 
 */
public class TxnBroker extends TransactionImpl implements TxnProxyPojo {
    protected static Logger log = TxnLogger.getLogger(TxnBroker.class.getName());

    public TxnBroker() throws TxnException {
        super();
    }

    /**
     * 根据不同的交易原子的配置,等到不同的处理方法
     * 
     * @param context
     * @throws TxnException
     */
    public void callService(TxnContext context) throws TxnException {
        String code = context.getConttrolData().getTxnCode();
        Action act = ServiceContainer.getInstance().getAction(code);
        // An unknown code fails with ACTION_TXN_NOTFOUND and names the code in the message; no
        // Action runs.
        if (act == null) { throw new TxnErrorException(ActionErrorConstants.ACTION_TXN_NOTFOUND, "查找交易[" + code + "]的定义信息时错误"); }
        act.execute(context);
    }

    // 将交易定义注册到交易容器中
    public void register(TxnDefine txn) throws TxnException {
        ServiceContainer.getInstance().register(txn);
    }
}
