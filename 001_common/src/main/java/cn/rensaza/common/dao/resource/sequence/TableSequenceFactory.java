/*
 * Hands out increasing numbers for each sequence name and sort name pair, stored in sys_serial.
 * getSequence takes a system connection to the database of the sys_serial table, increments the
 * row, and inserts it with 1 when no row was updated. It then reads the value back, commits and
 * closes the connection; on failure it rolls back first. execute and prepare bind the two key
 * parameters for every statement.
 */
package cn.rensaza.common.dao.resource.sequence;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.impl.TableFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>Description: 业务流水插件：当前号保存在表sys_serial(流水名+分类)，第一次取号为1。
 * 取号用单独的连接并立即提交，号码不随交易回滚，也不会在交易结束前锁住该流水</p>
 */
public class TableSequenceFactory extends SequenceFactory {
  /**
   * Incrementing before reading means the updated row stays locked until this connection commits,
   * so two callers on one key cannot read the same number.
   */
  private static final String SQL_UPDATE = "update sys_serial set current_no = current_no + 1 where seq_name = ? and sort_name = ?";
  private static final String SQL_INSERT = "insert into sys_serial (seq_name, sort_name, current_no) values (?, ?, 1)";
  private static final String SQL_SELECT = "select current_no from sys_serial where seq_name = ? and sort_name = ?";

  /**
   * 不分类时(sortName为null)分类为空串
   */
  public BizCode getSequence(String seqName, String sortName) throws TxnException {
    if (sortName == null) {
      // A null sort becomes an empty string, because a SQL comparison with null never matches and
      // would insert a new row every time.
      sortName = "";
    }
    String dbName = TableFactory.getInstance().getTableObject(this, "sys_serial").getTable().getDbName();
    DBController conn = ConnectFactory.getInstance().getSystemConnection(dbName);
    try {
      // On first use of a key the update touches 0 rows, so the insert creates the row with 1 and
      // the first number is 1. The next call updates it to 2.
      if (execute(conn, SQL_UPDATE, seqName, sortName) == 0) {
        execute(conn, SQL_INSERT, seqName, sortName);
      }
      PreparedStatement ps = prepare(conn, SQL_SELECT, seqName, sortName);
      long value;
      try {
        ResultSet rs = conn.executeSelect(ps, SQL_SELECT);
        value = rs.getLong(1);
        conn.closeResultSet(rs);
      }
      catch (SQLException e) {
        throw new TxnDataException(DaoErrorConstants.SQL_GETVALUE_ERROR, "读取流水[" + seqName + "]的当前号时错误", e);
      }
      finally {
        // The statement is closed whether or not the read succeeded.
        conn.closeStatement(ps);
      }
      // Committing on this separate connection makes the number permanent regardless of the
      // caller's own transaction.
      conn.commit();
      return new BizCode(value);
    }
    catch (TxnException e) {
      // Rolling back undoes an increment whose value was never returned.
      conn.rollback();
      e.addMessage("取流水[" + seqName + ":" + sortName + "]时错误");
      throw e;
    }
    finally {
      conn.close();
    }
  }

  private static int execute(DBController conn, String sql, String seqName, String sortName) throws TxnException {
    PreparedStatement ps = prepare(conn, sql, seqName, sortName);
    try {
      return conn.executeUpdate(ps, sql);
    }
    finally {
      conn.closeStatement(ps);
    }
  }

  private static PreparedStatement prepare(DBController conn, String sql, String seqName, String sortName) throws TxnException {
    PreparedStatement ps = conn.getPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    try {
      ps.setString(1, seqName);
      ps.setString(2, sortName);
      return ps;
    }
    catch (SQLException e) {
      // The statement never reaches the caller on this path, so it is closed here before throwing.
      conn.closeStatement(ps);
      throw new TxnDataException(DaoErrorConstants.SQL_PARAMETER_ERROR, "设置流水[" + seqName + "]的参数时错误", e);
    }
  }
}
