/*
 * Defines the cache contract behind DAO tables. An implementation receives table configurations
 * through addTable. It then serves delete, update, insert, select, rowset, procedure and statistic
 * calls by table and function name, reading inputs from the DataBus array and writing results
 * under the named output node. Each operation returns an int whose meaning is left to the
 * implementation.
 */
package cn.rensaza.common.dao.cache;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoTable;

import org.apache.log4j.Logger;

public abstract class CacheTable {
    protected static Logger log = TxnLogger.getLogger(CacheTable.class.getName());

    public abstract void addTable(DaoTable daoTable);

    public abstract int delete(String tableName, String funcName, TxnContext txnContext, DataBus[] dataBuses, String outputNode);

    public abstract int update(String tableName, String funcName, TxnContext txnContext, DataBus[] dataBuses, String outputNode);

    public abstract int insert(String tableName, String funcName, TxnContext txnContext, DataBus[] dataBuses, String outputNode);

    public abstract int select(String tableName, String funcName, TxnContext txnContext, DataBus[] dataBuses, String outputNode);

    public abstract int rowset(String tableName, String funcName, TxnContext txnContext, DataBus[] dataBuses, String outputNode);

    public abstract int procedure(String tableName, String funcName, TxnContext txnContext, DataBus[] dataBuses, String outputNode);

    public abstract int statistic(String tableName, String funcName, TxnContext txnContext, DataBus[] dataBuses, String outputNode);
}
