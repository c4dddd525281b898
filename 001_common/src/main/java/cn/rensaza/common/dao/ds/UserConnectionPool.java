/*
 * Holds one DBController per database name, opening each lazily from ConnectSourceFactory and
 * reusing it until closed. Bulk commit, rollback and close keep going after a failure. Each error
 * is logged and folded into one pending TxnException, which throwException raises and clears after
 * the loop. Null or empty names resolve to the default data source name read at construction.
 */
package cn.rensaza.common.dao.ds;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class UserConnectionPool
{
  private static Logger log = TxnLogger.getLogger(UserConnectionPool.class.getName());
  /**
   * Pending error from the bulk operations; the first failure is kept and later failures add their
   * messages to it.
   */
  private TxnException txnError = null;
  /**
   * Read once when the pool is built, so a later change to the default name does not reach this
   * pool.
   */
  private String defaultName = 
    ConnectSourceFactory.getInstance().getDefaultName();
  /**
   * Plain HashMap; ConnectFactory keeps one pool per thread id.
   */
  private HashMap connectionPool = new HashMap();

  public DBController getConnection(String dbName)
    throws TxnException
  {
    // A null or empty name maps to the default; with no default, a TxnDataException is thrown
    // before any lookup.
    if ((dbName == null) || (dbName.length() == 0)) {
      dbName = this.defaultName;
      if (dbName == null) {
        throw new TxnDataException("SQL101:数据库连接池不存在", "没有指定数据库连接池名称");
      }
    }
    DBController conn = 
      (DBController)this.connectionPool.get(dbName);
    // The first request per name opens and caches a connection, so two calls for "db1" return the
    // same object after one source lookup.
    if (conn == null) {
      conn = ConnectSourceFactory.lookup(dbName).getConnection();
      this.connectionPool.put(dbName, conn);
    }
    return conn;
  }

  @SuppressWarnings("unchecked")
public void closeAllConnection(boolean commitFlag)
    throws TxnException
  {
    // Each transaction is ended before its close, so a commit failure is recorded but the
    // connection is still closed.
    Iterator keys = this.connectionPool.keySet().iterator();
    while (keys.hasNext()) {
      String dbName = (String)keys.next();
      transaction(dbName, commitFlag);
      close(dbName);
    }
    // The map is cleared even when errors were recorded, so failed connections are not kept.
    this.connectionPool.clear();

    throwException();
  }

  public void closeAllConnection()
    throws TxnException
  {
    // Closes every connection without commit or rollback.
    Iterator keys = this.connectionPool.keySet().iterator();
    while (keys.hasNext()) {
      String dbName = (String)keys.next();
      close(dbName);
    }
    this.connectionPool.clear();

    throwException();
  }

  public void closeUserConnection(String dbName, boolean commitFlag)
    throws TxnException
  {
    // Applies the same name defaulting as getConnection.
    if ((dbName == null) || (dbName.length() == 0)) {
      dbName = this.defaultName;
      if (dbName == null)
        throw new TxnDataException("SQL101:数据库连接池不存在", "没有指定数据库连接池名称");
    }
    transaction(dbName, commitFlag);
    close(dbName);
    throwException();
    // Removal runs only if throwException does not throw, so after a commit or close error the
    // closed connection stays in the map.
    this.connectionPool.remove(dbName);
  }

  /**
   * A missing name only logs a warning; close errors are recorded rather than thrown, so bulk
   * loops continue.
   */
  private void close(String dbName)
  {
    DBController conn = 
      (DBController)this.connectionPool.get(dbName);
    if (conn == null) {
      log.warn(new StringBuffer().append("没有找到数据库连接[").append(dbName).append("]").toString());
      return;
    }
    try {
      conn.close();
    } catch (TxnException ex) {
      addException(new StringBuffer().append("关闭数据库连接[").append(conn.getDbName()).append("]时错误").toString(), ex);
    }
    conn = null;
  }

  /**
   * With connections A and B where A fails, B is still committed and A's exception is thrown
   * afterwards.
   */
  public void commit()
    throws TxnException
  {
    Iterator keys = this.connectionPool.keySet().iterator();
    while (keys.hasNext()) {
      String dbName = (String)keys.next();
      DBController conn = 
        (DBController)this.connectionPool.get(dbName);
      try {
        conn.commit();
      } catch (TxnException e) {
        addException(new StringBuffer().append("执行数据库[").append(dbName).append("]事务时错误").toString(), e);
      }
    }
    throwException();
  }

  public void rollback()
    throws TxnException
  {
    Iterator keys = this.connectionPool.keySet().iterator();
    while (keys.hasNext()) {
      String dbName = (String)keys.next();
      DBController conn = 
        (DBController)this.connectionPool.get(dbName);
      try {
        conn.rollback();
      } catch (TxnException e) {
        addException(new StringBuffer().append("执行数据库[").append(dbName).append("]事务时错误").toString(), e);
      }
    }
    throwException();
  }

  /**
   * Unlike commit(), a failure is thrown at once. A null name is not defaulted, so it finds
   * nothing and only logs a warning.
   */
  public void commit(String dbName)
    throws TxnException
  {
    DBController conn = 
      (DBController)this.connectionPool.get(dbName);
    if (conn == null) {
      log.warn(new StringBuffer().append("没有找到数据库连接[").append(dbName).append("]").toString());
      return;
    }
    conn.commit();
  }

  public void rollback(String dbName)
    throws TxnException
  {
    DBController conn = 
      (DBController)this.connectionPool.get(dbName);
    if (conn == null) {
      log.warn(new StringBuffer().append("没有找到数据库连接[").append(dbName).append("]").toString());
      return;
    }
    conn.rollback();
  }

  /**
   * Ends one database's transaction, recording any failure rather than throwing it.
   */
  private void transaction(String dbName, boolean commitFlag) {
    DBController conn = 
      (DBController)this.connectionPool.get(dbName);
    if (conn == null) {
      log.warn(new StringBuffer().append("没有找到数据库连接[").append(dbName).append("]").toString());
      return;
    }
    try {
      if (commitFlag)
        conn.commit();
      else
        conn.rollback();
    } catch (TxnException e) {
      addException(new StringBuffer().append("执行数据库[").append(dbName).append("]事务时错误").toString(), e);
    }
  }

  /**
   * Failures e1 then e2 leave txnError as e1, with e2's message added.
   */
  private void addException(String message, TxnException e) {
    log.error(message, e);
    if (this.txnError == null)
      this.txnError = e;
    else
      this.txnError.addMessage(e.getMessage());
  }

  /**
   * Clearing before throwing means the next bulk operation starts with no leftover error.
   */
  private void throwException()
    throws TxnException
  {
    TxnException e = this.txnError;
    this.txnError = null;
    if (e != null)
      throw e;
  }
}
