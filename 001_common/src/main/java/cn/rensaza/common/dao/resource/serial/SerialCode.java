package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.impl.TableFactory;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Base for serial generators that take their starting value from the database. A generator reads
 * the current maximum of a column with a built SELECT, or calls a table function that receives the
 * current date as input. The getSerialFromTable variants fill curDate on first use and build the
 * statement. getSerialFromSql resolves the table's database, runs the statement and stores the
 * result in serialNo. A missing row yields null rather than an error, so callers must handle a
 * null base. The serials map is left for subclasses to use.
 */
public abstract class SerialCode extends SerialResource {
  protected static Logger log = TxnLogger.getLogger(SerialCode.class.getName());

  /**
   * 当前时间
   */
  protected String curDate = null;

  /**
   * curDate日的初始序列号
   */
  protected String serialNo = null;

  /**
   * 按分类保存的序列号
   */
  protected HashMap serials = new HashMap();

  /**
   * 构造函数
   */
  public SerialCode() {
  }

  /**
   * 初始化，缺省不做任何处理
   */
  public void init() {
  }

  /**
   * 获取下一序列号
   * @return String
   */
  public String getNextSerialNo(TxnContext data) throws TxnException {
    return getNextSerialNo();
  }

  /**
   * 获取下一序列号，分类
   * @return String
   */
  public String getNextSerialNo(String key) throws TxnException {
    return getNextSerialNo();
  }

  /**
   * 执行SQL语句从数据库取serialNo的基数
   *   未找到记录时为null
   * @param tableName String
   * @param sqlStmt String
   * @return String
   */
  protected String getSerialFromSql(String tableName, String sqlStmt) throws TxnException {
    // The table object is looked up with this generator as owner, and its configured database name
    // picks the connection that runs the statement.
    BaseTable table = TableFactory.getInstance().getTableObject(this, tableName);
    DBController conn = ConnectFactory.getInstance().getConnection(table.getTable().getDbName());
    try {
      // The result is kept in the serialNo field as well as returned, so subclasses can read the
      // base later.
      serialNo = conn.getStringValue(sqlStmt);
    }
    catch (TxnException e) {
      // A not-found result means there is no base yet and becomes null; any other failure gets a
      // message naming the table added and is rethrown.
      if (BaseTable.sqlNotFound(e) == true) {
        serialNo = null;
      }
      else {
        e.addMessage(new StringBuffer().append("从表[").append(tableName).append("]获取顺序号时错误").toString());
        throw e;
      }
    }
    log.debug(new StringBuffer().append("初始序号：").append(serialNo).toString());
    return serialNo;
  }

  /**
   * <p>Title: getSerialFromTable </p>
   * <p>Description: 从表中取当前序列号，无返回null </p>
   * @param tableName String
   * @param serialColumn String
   * @return String
   */
  protected String getSerialFromTable(String tableName, String serialColumn) throws TxnException {
    // curDate is filled only while null, so the first date seen is kept for later calls unless a
    // subclass resets it.
    if (curDate == null) {
      curDate = DateUtil.currentDate();
    }

    //从表中取基数
    StringBuffer stmt = new StringBuffer();
    // For serialColumn "seq_no" and tableName "t_log" this builds: select max(seq_no) as serial_no
    // from t_log.
    stmt.append("select max(");
    stmt.append(serialColumn);
    stmt.append(") as serial_no from ");
    stmt.append(tableName);
    String sqlStmt = stmt.toString();
    return getSerialFromSql(tableName, sqlStmt);
  }

  /**
   * 按日期条件从表中取当前最大序列号
   */
  protected String getSerialFromTable(String tableName, String serialColumn, String dateColumn) throws TxnException {
    if (curDate == null) {
      curDate = DateUtil.currentDate();
    }

    //从表中取基数
    StringBuffer stmt = new StringBuffer();
    stmt.append("select max(");
    stmt.append(serialColumn);
    stmt.append(") as serial_no from ");
    stmt.append(tableName);
    // With dateColumn "biz_date" the query gains: where biz_date = '<curDate>', limiting the
    // maximum to the current day.
    stmt.append(" where ");
    stmt.append(dateColumn);
    stmt.append(" = '");
    stmt.append(curDate);
    stmt.append("'");
    String sqlStmt = stmt.toString();
    return getSerialFromSql(tableName, sqlStmt);
  }

  /**
   * 按照分类字段（及日期）条件从表中取当前最大序列号
   */
  protected String getSerialFromTable(String tableName, String serialColumn, String dateColumn, String keyColumn, String keyValue) throws TxnException {
    // A sort column is required; a null or empty name throws TxnDataException before any SQL is
    // built.
    if (keyColumn == null || keyColumn.length() == 0) {
      throw new TxnDataException("104102:没有指定分类字段名称", "取顺序号时没有指定分类字段的名称");
    }
    if (curDate == null) {
      curDate = DateUtil.currentDate();
    }

    //从表中取基数
    StringBuffer stmt = new StringBuffer();
    stmt.append("select max(");
    stmt.append(serialColumn);
    stmt.append(") as serial_no from ");
    stmt.append(tableName);
    stmt.append(" where ");
    stmt.append(keyColumn);
    stmt.append(" = '");
    // 单引号转义，避免分类值破坏SQL语句
    stmt.append(keyValue == null ? null : keyValue.replace("'", "''"));
    stmt.append("'");
    // The date condition is added only when a date column is named, so the maximum can be per sort
    // value alone or per sort value and day.
    if (dateColumn != null && dateColumn.length() != 0) {
      stmt.append(" and ");
      stmt.append(dateColumn);
      stmt.append(" = '");
      stmt.append(curDate);
      stmt.append("'");
    }
    String sqlStmt = stmt.toString();
    return getSerialFromSql(tableName, sqlStmt);
  }

  /**
   * 通过表的函数取当前序列号，curDate作为输入参数
   */
  protected String getSerialFromTable(String tableName, String funcName, DataBus inputData) throws TxnException {
    if (curDate == null) {
      curDate = DateUtil.currentDate();
    }

    if (inputData == null) {
      inputData = new DataBus();
    }
    // The caller's DataBus, or a new one when it is null, gets curDate under "curDate" and is
    // wrapped in the TxnContext passed to the function.
    inputData.setValue("curDate", curDate);

    TxnContext context = new TxnContext(inputData);
    BaseTable table = TableFactory.getInstance().getTableObject(this, tableName);
    int num = table.executeFunction(funcName, context, "", null);
    // A count of zero or less from the function is treated as no base and returns null.
    if (num <= 0) {
      return null;
    }
    else {
      // The value is read back from inputData under "serial_no"; this local shadows the field, so
      // unlike getSerialFromSql this path leaves the serialNo field unchanged.
      String serialNo = inputData.getString("serial_no");
      log.debug(new StringBuffer().append("初始序号：").append(serialNo).toString());
      return serialNo;
    }
  }
}
