/*
 * Gives each thread one cached DaoResource, keyed by ThreadValue's thread id, in a map owned by an
 * eagerly built singleton.
 */
package cn.rensaza.common.txn.transaction;

import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.thread.ThreadValue;

/**
 * 数据资源的插件管理类 -- 获取当前线程所需要的连接
 */
public class TransFactory {
    private ConcurrentHashMap connManager = new ConcurrentHashMap();

    private static TransFactory instance = new TransFactory();

    public static TransFactory getInstance() {
        return instance;
    }

    private TransFactory() {

    }

    // 获取当前线程的资源管理类,如果不能成功的获取到,直接抛出异常
    public DaoResource getConnManager() throws TxnException {
        String threadid = ThreadValue.getThreadId();
        Object obj = connManager.get(threadid);
        // The first call on a thread fetches a resource from the plugin collection and caches it,
        // and later calls on that thread reuse it. If getInstance throws, nothing is cached and
        // the exception reaches the caller.
        if (obj == null) {
            obj = DaoResource.getInstance();
            connManager.put(threadid, obj);
        }
        return (DaoResource) obj;
    }

    public static DaoResource getDaoManager() throws TxnException {
        return instance.getConnManager();
    }
}
