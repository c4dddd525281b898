package cn.rensaza.common.dao.cache;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoTable;

import org.apache.log4j.Logger;

/**
 * Base for a cache shared by every table configured with the same implementation class; each
 * operation returns an int result for the given table and buses.
 */
public abstract class CacheTable {
    protected static Logger log = TxnLogger.getLogger(CacheTable.class.getName());

    public abstract void addTable(DaoTable daoTable);

    public abstract int delete(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int update(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int insert(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int select(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int rowset(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int procedure(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int statistic(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);
}
