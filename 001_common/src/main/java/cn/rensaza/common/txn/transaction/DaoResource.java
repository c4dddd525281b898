/*
 * Base class for a data resource plugin that a transaction drives through begin, then commit or
 * rollback, then release; all but release receive the transaction context. Implementations are
 * stored and fetched through PluginCollection under DaoResource's own class name.
 */
package cn.rensaza.common.txn.transaction;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.context.TxnContext;

import org.apache.log4j.Logger;

// 数据资源基本抽象类
public abstract class DaoResource implements Plugin {
    protected static Logger log = TxnLogger.getLogger(DaoResource.class.getName());

    // 将资源的实现类以DaoResource的类名注册到插件收集器
    public void register(String className, Class clazz) {
        // The key is always DaoResource's class name, not className, so every implementation goes
        // under the one key that getInstance reads.
        PluginCollection.getInstance().register(DaoResource.class.getName(), clazz);
    }

    // 从插件收集器中获取资源实例
    public static DaoResource getInstance() throws TxnException {
        return (DaoResource) PluginCollection.getObject(DaoResource.class.getName());
    }

    public abstract void begin(TxnContext txn) throws TxnException;

    public abstract void rollback(TxnContext txn) throws TxnException;

    public abstract void commit(TxnContext txn) throws TxnException;

    public abstract void release() throws TxnException;
}
