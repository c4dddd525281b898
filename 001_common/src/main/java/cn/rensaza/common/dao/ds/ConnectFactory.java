/*
 * Tracks database connections per thread. Each thread id from ThreadValue gets its own
 * UserConnectionPool, created on the first getConnection. The commit, rollback and close methods
 * act only on the calling thread's pool. closeConnWithCommit, closeConnWithRollback and close also
 * drop the thread's pool from the map, while commit or rollback alone leave connections open.
 * getSystemConnection hands out a connection outside this tracking.
 */
package cn.rensaza.common.dao.ds;

import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;

import java.util.Iterator;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class ConnectFactory {
    private static Logger log=TxnLogger.getLogger(ConnectFactory.class.getName());
    /**
     * Maps a thread id to that thread's UserConnectionPool; close and closeUserConnection(boolean)
     * remove the entry.
     */
    private ConcurrentHashMap userPools = new ConcurrentHashMap();

    private static ConnectFactory factory = new ConnectFactory();

    private ConnectFactory() {
    }

    public static ConnectFactory getInstance() {
        return factory;
    }

    public DBController getConnection() throws TxnException {
        // A null name makes the pool fall back to its default data source name.
        return getConnection(null);
    }

    public DBController getConnection(String dbName) throws TxnException {
        // Keying by thread id means repeated calls on one thread for the same database return the
        // same DBController.
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns == null) {
            userConns = new UserConnectionPool();
            this.userPools.put(connID, userConns);
        }
        return userConns.getConnection(dbName);
    }

    public DBController getSystemConnection(String dbName) throws TxnException {
        // The connection comes straight from the data source and is stored in no pool, so the
        // thread-level commit, rollback and close methods never reach it.
        return ConnectSourceFactory.lookup(dbName).getConnection();
    }

    public void begin() throws TxnException {
    }

    /**
     * With no pool for this thread nothing happens, so commit before any getConnection does
     * nothing.
     */
    public void commit() throws TxnException {
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns != null)
            userConns.commit();
    }

    public void rollback() throws TxnException {
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns != null)
            userConns.rollback();
    }

    /**
     * Commits only the named database's connection in this thread's pool; other databases keep
     * their pending work.
     */
    public void commit(String dbName) throws TxnException {
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns != null)
            userConns.commit(dbName);
    }

    public void rollback(String dbName) throws TxnException {
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns != null)
            userConns.rollback(dbName);
    }

    public void closeConnWithCommit() throws TxnException {
        log.debug("关闭并提交数据库连接");
        closeUserConnection(true);
    }

    public void closeConnWithRollback() throws TxnException {
        log.debug("关闭并回滚数据库连接");
        closeUserConnection(false);
    }

    /**
     * Closes this thread's connections without committing or rolling back.
     */
    public void close() throws TxnException {
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns != null)
            try {
                userConns.closeAllConnection();
            } finally {
                // Removing in finally drops the thread's pool even when closing threw, so the next
                // getConnection on this thread starts a new pool.
                this.userPools.remove(connID);
            }
    }

    protected void closeUserConnection(boolean commitFlag) throws TxnException {
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns != null)
            try {
                // The pool commits or rolls back each connection before closing it, then throws
                // any collected error after all are processed.
                userConns.closeAllConnection(commitFlag);
            } finally {
                this.userPools.remove(connID);
            }
    }

    /**
     * Ends one database's connection for this thread; unlike the boolean-only form, the thread's
     * pool stays in the map.
     */
    protected void closeUserConnection(String dbName, boolean commitFlag) throws TxnException {
        String connID = ThreadValue.getThreadId();
        UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
        if (userConns == null) {
            log.warn(new StringBuffer().append("没有找到数据库连接[").append(dbName).append("]").toString());
            return;
        }
        userConns.closeUserConnection(dbName, commitFlag);
    }

    protected void finalize()
            throws Throwable {
        // Runs release when the garbage collector finalizes the factory, before the superclass
        // finalizer.
        release();
        super.finalize();
    }

    /**
     * Rolls back and closes every thread's connections, logging but not rethrowing errors, then
     * replaces the whole map.
     */
    private void release() {
        Iterator userKeys = this.userPools.keySet().iterator();
        while (userKeys.hasNext()) {
            String connID = (String) userKeys.next();
            UserConnectionPool userConns = (UserConnectionPool) this.userPools.get(connID);
            if (userConns != null)
                try {
                    userConns.closeAllConnection(false);
                } catch (TxnException e) {
                    log.error("关闭数据库连接时错误", e);
                }
        }
        this.userPools = new ConcurrentHashMap();
    }

    /**
     * The default name lives in ConnectSourceFactory; UserConnectionPool reads it when created, so
     * a change affects only pools made afterwards.
     */
    public String getDefaultName() {
        return ConnectSourceFactory.getInstance().getDefaultName();
    }

    public void setDefaultName(String defaultName) {
        ConnectSourceFactory.getInstance().setDefaultName(defaultName);
    }
}
