/*
 * Hands out one shared cache instance per cache class name and keeps the list of table names each
 * instance serves. getCacheObject finds or creates the holder for a class, then checkTable
 * registers the requested table. Asking again for a table already in the list instead builds a
 * fresh cache instance. It then reloads every listed table whose configuration TableFactory still
 * returns, dropping the rest. The singleton's map is shared by all callers.
 */
package cn.rensaza.common.dao.cache;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

public class CacheTableFactory {
    protected static Logger log = TxnLogger.getLogger(CacheTableFactory.class.getName());
    /**
     * Maps a cache class name to its CacheTableObject holder.
     */
    private ConcurrentHashMap cacheObjects = new ConcurrentHashMap();
    private static CacheTableFactory instance = new CacheTableFactory();

    @SuppressWarnings("unchecked")
	protected class CacheTableObject {
        protected String clazzName = null;
        protected CacheTable cacheObject = null;
        protected StringArray tableList = new StringArray();

        /**
         * The cache is created through TxnClassFactory in the constructor, so a bad class name
         * fails here and the holder is never stored in the map.
         */
        protected CacheTableObject(String clazzName) throws TxnException {
            this.clazzName = clazzName;
            this.cacheObject = (CacheTable) TxnClassFactory.getInstance().getObject(this, clazzName);
        }

        /**
         * Returns true when tableName was already listed, which triggers a rebuild. For example,
         * with list [A, B], a request for A, and B's configuration now gone, a new instance gets
         * only A and the list becomes [A]. All of this runs under a lock on the class-name string.
         */
        protected boolean checkTable(String tableName) throws TxnException {
            boolean flag = false;
            synchronized (this.clazzName) {
                for (int ii = 0; ii < this.tableList.size(); ++ii) {
                    if (this.tableList.get(ii).compareTo(tableName) == 0) {
                        flag = true;
                    }
                }
                DaoTable dt;

                if (flag) {
                    // The new instance starts empty and holds only what the loop below adds; each
                    // DaoTable found is re-pointed to it through setCacheObject.
                    this.cacheObject = (CacheTable) TxnClassFactory.getInstance().getObject(this, this.clazzName);
                    StringArray list = new StringArray();
                    TableFactory tf = TableFactory.getInstance();
                    for (int ii = 0; ii < this.tableList.size(); ++ii) {
                        dt = tf.getTableConfig(this.tableList.get(ii));
                        if (dt != null) {
                            list.add(this.tableList.get(ii));

                            dt.setCacheObject(this.cacheObject);
                            this.cacheObject.addTable(dt);
                        }
                    }
                    // The rebuilt list keeps only names whose configuration was found, so dropped
                    // tables are skipped in later reloads.
                    this.tableList = list;
                } else {
                    TableFactory tf = TableFactory.getInstance();

                    dt = tf.getTableConfig(tableName);
                    // A name with no configuration is neither listed nor loaded, so the next call
                    // for it takes this branch again.
                    if (dt != null) {
                        this.tableList.add(tableName);
                        this.cacheObject.addTable(dt);
                    }
                }
            }
            return flag;
        }
    }

    public static CacheTableFactory getInstance() {
        return instance;
    }

    private CacheTableFactory() {
    }

    /**
     * Returns the holder's current instance, which may be the one checkTable just rebuilt.
     */
    public CacheTable getCacheObject(String tableName, String clazzName) throws TxnException {
        CacheTableObject to = (CacheTableObject) this.cacheObjects.get(clazzName);
        if (to == null) {
            to = new CacheTableObject(clazzName);
            this.cacheObjects.put(clazzName, to);
        }
        to.checkTable(tableName);
        return to.cacheObject;
    }
}
