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
    /**
     * The Class is looked up by name once and kept in cacheTableClass, so the logger name is
     * always this class's full name.
     */
    protected static Logger log = TxnLogger.getLogger(
            (CacheTable.cacheTableClass == null ? (CacheTable.cacheTableClass = loadClass("cn.rensaza.common.dao.cache.CacheTable")) :
                    CacheTable.cacheTableClass).getName());

    public abstract void addTable(DaoTable daoTable);

    public abstract int delete(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int update(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int insert(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int select(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int rowset(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int procedure(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);

    public abstract int statistic(String s, String s1, TxnContext txnContext, DataBus[] dataBuses, String s2);
    static Class cacheTableClass;
    /**
     * A missing class is turned into NoClassDefFoundError, so failure surfaces during static
     * initialisation rather than as a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
