/*
 * Holds one database table's parsed configuration (columns, primary key, indexes, foreign keys,
 * SQL functions, cache and backup settings) and builds DDL text for the main table, an auth_ copy
 * and a hi_ backup table. init reads the configuration sections in a fixed order: table-info
 * first, because later steps use tableName and backupFlag, then columns, the column-name string,
 * the primary key, indexes, foreign keys and functions. Subclasses supply the factory methods and
 * the database-specific statement and execution methods that this class calls. getTableObject
 * builds a new handler object on each call, and getCacheFunction wraps the cache object's
 * operations by SQL type.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.aware.DeleteAware;
import cn.rensaza.common.dao.aware.UpdateAware;
import cn.rensaza.common.dao.cache.CacheTable;
import cn.rensaza.common.dao.cache.CacheTableFactory;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.listener.BackupListener;
import cn.rensaza.common.dao.util.GenerateValue;

import org.apache.log4j.Logger;

/**
 * 业务组件管理类
 * <p/>
 * 根据业务组件配置文件生成的业务组件管理类，该类是对数据库表的抽象管理类，
 * 包括对滞后缓存内容管理，表索引管理，表内容检测、备份表管理与维护等
 * <p/>
 * 主要包括表内函数和表列管理方法，表内函数性范围主要包括：<ul>
 * <li> 通过SQL语句实现的数据库操作（查询、插入、修改、删除等），
 * <li> 数据库结构调整功能（包括建表、建主键、建索引等）
 * <li> 滞后加载缓存的数据访问
 * <li> 内部校验功能
 * <li> 备份表的管理
 * </ul>
 *
 * @see cn.rensaza.common.dao.util.GeneralTable
 */

public abstract class DaoTable {
  /**
   * 日志对象
   */
  protected static Logger log = TxnLogger.getLogger(DaoTable.class.getName());

  /**
   * 缺省的业务组件类名
   */
  public final static String GENERAL_TABLE_CLASS = "cn.rensaza.common.dao.util.GeneralTable";

  /**
   * 常规建表方式
   *
   * @see #tableType
   */
  public final static String TTYPE_LISTDATA = "list";

  /**
   * 支持树型数据结构的建表方式
   *
   * @see #tableType
   */
  public final static String TTYPE_TREEDATA = "tree";

  /**
   * 表的配置文件名
   */
  protected String fileName = null;

  /**
   * 数据库连接的名称
   */
  protected String dbName = null;

  /**
   * 数据表配置文件名称
   */
  protected String defaultConfig = null;

  /**
   * 表的缺省排序字段
   */
  protected String sortName = null;

  /**
   * 表名
   */
  protected String tableName = null;

  /**
   * 处理数据表业务数据的Java类名
   * 默认为 GeneralTable
   */
  protected String className = null;

  /**
   * 最近一次完成初始化的处理类
   */
  protected Class daoClazz = null;

  /**
   * 生成缺省字段内容的数据库函数类
   */
  private GenerateValue valueObject = null;

  /**
   * 缓存处理类名称
   */
  protected String cacheClazzName = null;

  /**
   * 缓存函数实现类对象
   */
  protected CacheTable cacheObject = null;

  /**
   * 数据内容是否需要校验
   */
  protected boolean checkFlag = false;

  /**
   * 校验的时机
   */
  protected String checkTime = null;

  /**
   * 是否存在数据表备份表
   */
  protected boolean backupFlag = false;

  /**
   * 数据表的类别，按照不同的显示方式包括：
   * <pre>
   *   list       常规的表
   *   tree       树型的表，数据分层次和等级显示
   * </pre>
   */
  protected String tableType = TTYPE_LISTDATA;

  /**
   * 数据表的中文说明
   */
  protected String description = null;

  /**
   * 所有列名的文本列表
   */
  protected String columnString = null;

  /**
   * 数据表的列名列表
   */
  protected DaoColumnArray columns = new DaoColumnArray();

  /**
   * 配置文件中定义的列列表
   */
  protected DaoColumnArray configColumns = new DaoColumnArray();

  /**
   * 数据表的主键定义
   */
  protected DaoPrimaryKey primaryKey = null;

  /**
   * 数据表的索引定义
   */
  protected DaoIndex[] indexs = null;

  /**
   * 数据表的外键定义
   */
  protected DaoForeignKey[] foreignKeys = null;

  /**
   * 数据表所有功能类列表
   */
  protected DaoFunctionArray functions = new DaoFunctionArray();

  /**
   * 表的缺省的查询条件字符串
   */
  protected String defaultFilter = null;

  /**
   * 用于表缺省查询的条件构造器
   */
  protected DaoWhereClause whereFactory = null;

  /**
   * 缺省的构造函数
   */
  public DaoTable() {
  }

  /**
   * 得到缓存的类名
   *
   * @return
   */
  public String getCacheClazzName() {
    return cacheClazzName;
  }

  /**
   * 设置可以使用缓存处理的类全名
   * 注意，若是没有该变量时，表的全部内容不进行缓存处理
   *
   * @param cacheClazzName
   */
  public void setCacheClazzName(String cacheClazzName) {
    // An empty name or the exact text "false" counts as no cache class, so the field becomes null
    // and no cache object is looked up.
    if (cacheClazzName != null && (cacheClazzName.length() == 0 || cacheClazzName.compareTo("false") == 0))
      cacheClazzName = null;

    this.cacheClazzName = cacheClazzName;

    if (cacheClazzName != null) {
      try {
        // tableName is passed to the cache factory, so it must already be set; initTableInfo
        // assigns it before calling this setter.
        this.cacheObject = CacheTableFactory.getInstance().getCacheObject(tableName, cacheClazzName);
      } catch (Exception e) {
        // A lookup failure disables caching for this table and is only logged, but cacheClazzName
        // keeps the configured name.
        this.cacheObject = null;
        log.error("取数据缓存对象[" + cacheClazzName + "]时错误，数据表[" + tableName + "]不缓存数据",e);
      }
    }
  }

  /**
   * 得到缓存对象
   *
   * @return
   */
  public CacheTable getCacheObject() {
    return cacheObject;
  }

  /**
   * 设置缓存对象
   *
   * @param cacheObject
   */
  public void setCacheObject(CacheTable cacheObject) {
    this.cacheObject = cacheObject;
  }

  /**
   * 返回该表数据内容是否需要校验
   *
   * @return
   */
  public boolean isCheckFlag() {
    return checkFlag;
  }

  /**
   * 设置数据内容是否需要校验的标志
   *
   * @param checkFlag
   */
  public void setCheckFlag(boolean checkFlag) {
    this.checkFlag = checkFlag;
  }

  /**
   * 得到校验的时机
   *
   * @return
   */
  public String getCheckTime() {
    return checkTime;
  }

  /**
   * 设置校验的时机
   *
   * @param checkTime
   */
  public void setCheckTime(String checkTime) {
    this.checkTime = checkTime;
  }

  /**
   * 得到备份表的标志
   *
   * @return
   */
  public boolean isBackupFlag() {
    return backupFlag;
  }

  /**
   * 设置备份表的标志
   *
   * @param backupFlag
   */
  public void setBackupFlag(boolean backupFlag) {
    this.backupFlag = backupFlag;
  }

  /**
   * 得到表的描述
   *
   * @return
   */
  public String getDescription() {
    return description;
  }

  /**
   * 设置表的描述
   *
   * @param description
   */
  public void setDescription(String description) {
    this.description = description;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * 得到处理数据表的函数类名
   *
   * @return 函数类名
   */
  public String getClassName() {
    return className;
  }

  /**
   * 设置处理数据表的函数类名，若设置为null或者""时，默认为GeneralTable类
   *
   * @param className 处理数据表的函数类名
   */
  public void setClassName(String className) {
    // Null or empty falls back to GENERAL_TABLE_CLASS, so className is never null or empty once
    // this setter has run.
    if (className == null || className.length() == 0)
      this.className = GENERAL_TABLE_CLASS;
    else
      this.className = className;
  }

  /**
   * 得到数据表的处理类
   * 处理类首次使用或发生变化时，调用其初始化方法.
   *
   * @return 数据表的处理类
   */
  public BaseTable getTableObject(Object parent) throws TxnException {
    // The configured className and GENERAL_TABLE_CLASS are both passed to the class factory, with
    // parent as the lookup context.
    Class clazz = TxnClassFactory.getInstance().findClass(parent,this.className,GENERAL_TABLE_CLASS);
    BaseTable table = null;
    try {
      // Each call builds a new handler instance; only the one-time initialisation below is shared
      // between calls.
      table = (BaseTable) clazz.newInstance();
    } catch (ClassCastException e) {
      // A class that loads but is not a BaseTable gets its own message, separate from other
      // instantiation failures.
      throw new TxnErrorException("101004:加载业务组件时错误", "生成类[" + className + "]的实例时错误，不是DAO对象", e);
    } catch (Exception e) {
      throw new TxnErrorException("101004:加载业务组件时错误", "生成类[" + className + "]的实例时错误", e);
    }

    //处理类变化时执行一次初始化
    synchronized(className){
      if (daoClazz!=clazz) {
        daoClazz = clazz;
        table.initOnce(this);
      }
    }

    return table;
  }

  /**
   * 获得数据表的定义文件名
   *
   * @return 获得数据表的定义文件名
   */
  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * 获得数据库连接池的定义名
   *
   * @return 数据库连接池的定义名
   */
  public String getDbName() {
    return dbName;
  }

  /**
   * 设置数据库连接池的定义名，若设置为null或者""时，默认为连接池的缺省名称
   *
   * @param dbName 数据库连接池的定义名
   */
  public void setDbName(String dbName) {
    // Null or empty resolves to the connection factory's default name, so this.dbName is always
    // set before the lookup below.
    if (dbName == null || dbName.length() == 0)
      this.dbName = ConnectFactory.getInstance().getDefaultName();
    else
      this.dbName = dbName;

    try {
      // The value generator comes from the connection source registered under the resolved name.
      // On failure the error is logged and valueObject keeps its previous value, which starts as
      // null.
      valueObject = ConnectSourceFactory.lookup(this.dbName).getValueObject();
    } catch (Exception e) {
      log.error("取[生成缺省字段内容的数据库函数类]时错误",e);
    }
  }

  public GenerateValue getValueObject() {
    return valueObject;
  }

  /**
   * 设置该表描述文件
   *
   * @param defaultConfig
   */
  public void setDefaultConfig(String defaultConfig) {
    this.defaultConfig = defaultConfig;
  }

  /**
   * 获取该表描述文件
   */
  public String getDefaultConfig() {
    return defaultConfig;
  }

  /**
   * 获取表的所有列名，以逗号连接
   *
   * @return 以逗号连接的列名
   */
  public String getColumnString() {
    return columnString;
  }

  /**
   * 设置表的所有列名，以逗号连接
   */
  public void setColumnString(String columnString) {
    this.columnString = columnString;
  }

  public String getSortName() {
    return sortName;
  }

  public void setSortName(String sortName) {
    this.sortName = sortName;
  }

  /**
   * 获取表的缺省查询条件字符串
   *
   * @return 默认的查询条件
   */
  public String getDefaultFilter() {
    return defaultFilter;
  }

  /**
   * 设置表的缺省查询条件字符串
   */
  public void setDefaultFilter(String defaultFilter) {
    this.defaultFilter = defaultFilter;
  }

  /**
   * 获取表的所有字段列表对象
   *
   * @return 表的所有字段列表对象
   */
  public DaoColumnArray getColumns() {
    return columns;
  }

  /**
   * 设置表的所有字段列表对象。
   *
   * @param columns 表的所有字段列表对象
   */
  public void setColumns(DaoColumnArray columns) {
    this.columns = columns;
  }

  /**
   * 获取表的主键对象
   *
   * @return 表的主键对象
   */
  public DaoPrimaryKey getPrimaryKey() {
    return primaryKey;
  }

  /**
   * 设置表的主键定义。
   *
   * @param primaryKey 新的表的主键对象
   */
  public void setPrimaryKey(DaoPrimaryKey primaryKey) {
    this.primaryKey = primaryKey;
  }

  /**
   * 获取外键列表对象数组
   *
   * @return 外键列表对象数组
   */
  public DaoForeignKey[] getForeignKeys() {
    return foreignKeys;
  }

  /**
   * 设置表的外键列表对象数组。
   *
   * @param foreignKeys 新的外键列表对象数组
   */
  public void setForeignKeys(DaoForeignKey[] foreignKeys) {
    this.foreignKeys = foreignKeys;
  }

  /**
   * 获取表的功能列表对象
   *
   * @return 表的功能列表对象
   */
  public DaoFunctionArray getFunctions() {
    return this.functions;
  }

  /**
   * 设置表的功能列表对象
   *
   * @param functions 表的功能列表对象
   */
  public void setFunctions(DaoFunctionArray functions) {
    this.functions = functions;
  }

  /**
   * 获取表的所有索引列表对象
   *
   * @return 表的所有索引列表对象
   */
  public DaoIndex[] getIndexs() {
    return indexs;
  }

  /**
   * 设置该表的索引数组
   *
   * @param indexs 所有索引列表对象
   */
  public void setIndexs(DaoIndex[] indexs) {
    this.indexs = indexs;
  }

  /**
   * 获取指定名称字段的列对象
   *
   * @param name 字段名
   * @return 表的指定字段列对象
   */
  public DaoColumn getColumn(String name) {
    return columns.get(name);
  }

  /**
   * 获取指定名称的索引对象
   *
   * @param name 指定的索引名
   * @return 指定名的索引对象
   */
  public DaoIndex getIndex(String name) {
    // No index array or a null name gives null. Otherwise the array is scanned in order and the
    // first exact, case-sensitive name match is returned.
    if (indexs == null || name == null)return null;

    for (int ii = 0; ii < indexs.length; ii++) {
      if (indexs[ii].getIndexName().compareTo(name) == 0) return indexs[ii];
    }
    return null;
  }

  /**
   * 获取指定名称的外键对象
   *
   * @param name 指定名称的外键
   * @return 获取的外键对象
   */
  public DaoForeignKey getForeignKey(String name) {
    // Same linear, case-sensitive search as getIndex, over the foreign-key array.
    if (foreignKeys == null || name == null)return null;

    for (int ii = 0; ii < foreignKeys.length; ii++) {
      if (foreignKeys[ii].getForeignName().compareTo(name) == 0) return foreignKeys[ii];
    }
    return null;
  }

  /**
   * 根据表功能名称，返回数据库操作的函数对象
   *
   * @param name 函数逻辑名
   * @return 指定名称的函数对象
   */
  public DaoFunction getFunction(String name) {
    return functions.get(name);
  }

  /**
   * 在内存中注册一个新的方法对象
   *
   * @param func 新的方法对象
   */
  public void registerFunction(DaoFunction func) {
    log.info("注册DAO方法 ==> " + func.getFuncName());
    // addUnique is used here, while init uses add. The array is re-sorted after every
    // registration, just as init sorts after loading the function section, so both paths leave the
    // same ordering.
    functions.addUnique(func);

    //  对方法数组重新排列
    functions.sort();
  }

  /**
   * 得到该表的所有的主键字段
   */
  public String getPrimaryKeyColumns() {
    // A table without a primary key returns null.
    if (primaryKey == null)return null;

    String keys = primaryKey.getColumnString();
    // An empty key column string is also returned as null, so callers only need a null check.
    if (keys != null && keys.length() == 0)return null;
    else return keys;
  }

  /**
   * 获取字段名称列表对应的数据库字段对象
   *
   * @param name 字段名称列表
   * @return 字段对象数组
   */
  public DaoColumn[] getColumns(String[] name) {
    // A null or empty name array returns null rather than an empty array.
    if (name == null || name.length <= 0)return null;

    int num = name.length;
    DaoColumn[] cols = new DaoColumn[num];

    // The result keeps the input order, and each slot holds whatever getColumn returns for that
    // name.
    for (int i = 0; i < num; i++)
      cols[i] = getColumn(name[i]);

    return cols;
  }

  /**
   * 获得该表的缺省的条件构造器
   */
  public DaoWhereClause getWhereFactory() {
    return whereFactory;
  }

  /**
   * 设置该表的缺省的条件构造器
   *
   * @param whereFactory
   */
  public void setWhereFactory(DaoWhereClause whereFactory) {
    this.whereFactory = whereFactory;
  }

  /**
   * 解析配置数据，获取其对应的内存值
   * <ul>
   * <li>default-config 表描述文件名，无.xml后缀时自动补上
   * <li>sort-name 缺省排序字段
   * <li>table-info 表格的描述信息（name、class-name、check-flag、backup-flag、
   *     cache-class、check-time、description、default-filter）
   * <li>column 表格的所有字段
   * <li>primary-key 该表的主键
   * <li>index 相关字段索引
   * <li>foreign-key 关联外键
   * <li>function 相关数据库函数
   * </ul>
   *
   * @param conf 配置文件的变量对象
   */
  public void init(DataBus conf) throws TxnException {
    // A null configuration returns at once and leaves every field unchanged.
    if(conf==null)return ;

    //初始化表内变量
    defaultConfig = conf.getValue("default-config");
    // An empty value becomes null. Any other value gets ".xml" appended when missing, e.g.
    // "orders" becomes "orders.xml".
    if (defaultConfig == null || defaultConfig.length() == 0) {
      defaultConfig = null;
    } else {
      if (!defaultConfig.endsWith(".xml"))
        defaultConfig = defaultConfig + ".xml";
    }

    sortName = conf.getValue("sort-name");
    // An empty sort-name is stored as null, so only a null check is needed downstream.
    if (sortName == null || sortName.length()==0) sortName = null;

    //初始化表的描述信息
    try {
      // table-info is required and only its first record is read. A TxnDataException gets a
      // context message added and is rethrown, which stops init before any column is parsed.
      Recordset list = conf.getRecordset("table-info");
      DataBus dinfo = list.get(0);
      this.initTableInfo(dinfo);
    } catch (TxnDataException e) {
    	e.addMessage("数据表配置文件中没有配置表的描述信息");
      throw e;
    }

    //初始化表的列信息列表
    Recordset list;

    // A missing column section is tolerated, and the column lists keep whatever they already held.
    try {
      list = conf.getRecordset("column");
    } catch (TxnDataException e) {
      list = null;
    }

    if (list != null) {
      for (int ii = 0; ii < list.size(); ii++) {
        try {
          DataBus par = list.get(ii);
          DaoColumn c = createColumn(par);

          // Each column goes into both lists. Only columns is sorted below, so configColumns keeps
          // the configuration order, which the DDL methods use.
          columns.add(c);
          configColumns.add(c);
        } catch (TxnDataException e) {
          e.addMessage("解析column配置信息时错误");
          throw e;
        }
      }
      columns.sort();
    }

    /***************************************
     * 生成所有字段名的文本列表
     ***************************************/
    {
      // Builds the names from the sorted columns list joined by ", ", e.g. columns a and b give
      // "a, b". With no columns, columnString becomes null instead of an empty string.
      StringBuffer str = null;
      for (int ii = 0; ii < columns.size(); ii++) {
        if (str == null) str = new StringBuffer(columns.get(ii).getColumnName());
        else {
          str.append(", ");
          str.append(columns.get(ii).getColumnName());
        }
      }
      if (str == null) columnString = null;
      else columnString = str.toString();
    }

    // Only the first primary-key record is used. A missing section leaves primaryKey null, which
    // the auth and backup DDL methods below do not guard against.
    try {
      list = conf.getRecordset("primary-key");
      DataBus dinfo = list.get(0);
      primaryKey = createPrimaryKey(dinfo);
    } catch (TxnDataException e) {
      primaryKey = null;
    }

    // An empty or missing index section sets list to null and leaves indexs unchanged. Otherwise
    // indexs is sized to the record count before it is filled.
    try {
      list = conf.getRecordset("index");
      if (list.size() <= 0) {
        list = null;
      } else {
        indexs = new DaoIndex[list.size()];
      }
    } catch (TxnDataException e) {
      list = null;
    }

    if (list != null) {
      for (int ii = 0; ii < list.size(); ii++) {
        try {
          DataBus par = list.get(ii);
          // Slot ii holds the index built from record ii, so the array order follows the
          // configuration. A parse failure aborts init after the message is added.
          indexs[ii] = createIndex(par);
        } catch (TxnDataException e) {
          e.addMessage("解析index配置信息时错误");
          throw e;
        }
      }
    }

    // Same pattern as indexes: no records leaves foreignKeys unchanged, otherwise the array gets
    // one slot per record.
    try {
      list = conf.getRecordset("foreign-key");
      if (list.size() <= 0) {
        list = null;
      } else {
        foreignKeys = new DaoForeignKey[list.size()];
      }
    } catch (TxnDataException e) {
      list = null;
    }

    if (list != null) {
      for (int ii = 0; ii < list.size(); ii++) {
        try {
          DataBus par = list.get(ii);
          foreignKeys[ii] = createForeignKey(par);
        } catch (TxnDataException e) {
          e.addMessage("解析Foreign配置信息时错误");
          throw e;
        }
      }
    }

    // This catch takes any TxnException, wider than the TxnDataException caught for the other
    // sections, so any failure reading the function section just skips it.
    try {
      list = conf.getRecordset("function");
      if (list.size() <= 0)list = null;
    } catch (TxnException e) {
      list = null;
    }

    if (list != null) {
      for (int ii = 0; ii < list.size(); ii++) {
        DataBus par = list.get(ii);
        try {
          // One function record can yield several DaoConfigFunction objects, and the whole array
          // is added. createFunction reads backupFlag, which table-info has already set by this
          // point.
          functions.add(createFunction(par));
        } catch (TxnException e) {
          e.addMessage("解析Function配置信息时错误");
          throw e;
        }
      }

      //  对方法数组重新排列
      functions.sort();
    }
  }

  /**
   * 初始化表的描述信息
   *
   * @param dinfo
   */
  private void initTableInfo(DataBus dinfo) throws TxnException {
    // The table name is mandatory. Null or empty throws TxnDataException 100051, which init turns
    // into the table-info error.
    tableName = dinfo.getValue("name");
    if (tableName == null || tableName.length() == 0) {
      throw new TxnDataException("100051:加载数据表配置文件时错误","表名称为空");
    }

    // A missing class-name becomes GENERAL_TABLE_CLASS through the setter's fallback.
    setClassName(dinfo.getValue("class-name"));

    String value = dinfo.getValue("check-flag");
    // Only the exact lower-case text "true" enables checking. Any other value, or none, sets it to
    // false.
    if (value != null && value.compareTo("true") == 0) checkFlag = true;
    else checkFlag = false;

    value = dinfo.getValue("backup-flag");
    // Same exact "true" rule as check-flag. This flag later decides whether createFunction
    // attaches backup listeners.
    if (value != null && value.compareTo("true") == 0) backupFlag = true;
    else backupFlag = false;

    // Must come after tableName is assigned, because the setter passes tableName to the cache
    // factory.
    setCacheClazzName(dinfo.getValue("cache-class"));
    checkTime = dinfo.getValue("check-time");

    description = dinfo.getValue("description");

    defaultFilter = dinfo.getValue("default-filter");
    // An empty default-filter is stored as null.
    if (defaultFilter == null || defaultFilter.length() == 0) defaultFilter = null;
  }


  /**
   * Subclasses render the CREATE TABLE text. keyName and keyColumns can both be null when
   * getTableStatement finds no primary key.
   */
  protected abstract String getCreateTableStmt(String tableName, DaoColumn[] columns, String keyName,String keyColumns) throws TxnException ;

  protected abstract StringArray getCreateIndexsStmt() ;

  /**
   * 根据表构成生成表的SQL生成语句
   *
   * @return 生成表的SQL语句
   */
  public String getTableStatement() throws TxnException {
    // Output is the table statement followed by ";\n\n", then each index statement followed by
    // ";\n".
    StringBuffer results = new StringBuffer();

    //生成主键信息
    DaoPrimaryKey pk = getPrimaryKey();
    // A table without a configured primary key passes null for the key name and columns.
    String pkName = pk == null ? null : pk.getKeyName();
    String pkColumns = pk == null ? null : pk.getColumnString();

    // Uses configColumns, so the DDL lists columns in configuration order rather than the sorted
    // order of columns.
    DaoColumn[] columns = configColumns.toArray();

    //生成表
    results.append (getCreateTableStmt(getTableName(),columns, pkName, pkColumns));
    results.append(";\n\n");

    //生成表的索引
    StringArray list = getCreateIndexsStmt();
    // A null index statement list simply produces only the table statement.
    if (list != null) {
      for (int ii = 0; ii < list.size(); ii++) {
        results.append(list.get(ii));
        results.append(";\n");
      }
    }

    return results.toString();
  }

  /**
   * 根据表构成生成auth_表的SQL生成语句
   *
   * @return 生成表的SQL语句
   */
  public String getAuthTableStatement() throws TxnException {
    StringBuffer results = new StringBuffer();

    //生成主键信息
    DaoPrimaryKey pk = getPrimaryKey();
    String pkName = pk.getKeyName();
    // The auth_ table reuses the configured columns and key columns, with "auth_" prefixed to the
    // table name and key name. No index statements are added and the result has no trailing
    // semicolon.
    if (pkName != null) pkName = "auth_" + pkName;
    String pkColumns = pk.getColumnString();

    DaoColumn[] columns = configColumns.toArray();

    //生成表
    results.append (getCreateTableStmt("auth_"+getTableName(), columns, pkName, pkColumns));

    return results.toString();
  }

  /**
   * 根据表构成生成hi_备份表及其索引的SQL生成语句
   *
   * @return 生成表的SQL语句
   */
  public String getBackupTableStatement() throws TxnException {
    StringBuffer results = new StringBuffer();

    //生成主键信息
    DaoPrimaryKey pk = getPrimaryKey();
    String pkName = pk.getKeyName();
    // The backup table's key is always h_record_id_, so one source row can have many history rows.
    // Only the key name keeps the original with a "hi_" prefix.
    if (pkName != null) pkName = "hi_" + pkName;
    String pkColumns = "h_record_id_";

    //生成表
    DaoColumnArray hiColumns = new DaoColumnArray();
    // Three bookkeeping columns are built through createColumn with the same keys a configuration
    // record would use. They come before the configured columns: h_record_id_ varchar(24) not
    // null, h_back_time_ char(14) and h_back_user_ varchar(24).
    DataBus data = new DataBus();
    data.setValue("name","h_record_id_");
    data.setValue("data-type","varchar");
    data.setValue("length","24");
    data.setValue("not-null","true");
    hiColumns.add(this.createColumn(data));

    data = new DataBus();
    data.setValue("name","h_back_time_");
    data.setValue("data-type","char");
    data.setValue("length","14");
    hiColumns.add(this.createColumn(data));

    data = new DataBus();
    data.setValue("name","h_back_user_");
    data.setValue("data-type","varchar");
    data.setValue("length","24");
    hiColumns.add(this.createColumn(data));

    DaoColumn[] columns = configColumns.toArray();
    hiColumns.add(columns);

    results.append (getCreateTableStmt("hi_"+getTableName(), hiColumns.toArray(), pkName, pkColumns));

    // The original key columns become a plain index named "hii_" plus the table name, so history
    // rows can still be found by source key.
    String keyColumns = pk.getColumnString();
    if (keyColumns!=null) {
      data = new DataBus();
      data.setValue("name","hii_"+getTableName());
      data.setValue("column-list",keyColumns);
      DaoIndex idx = this.createIndex(data);

      results.append(";\n\n");
      String indexString = idx.getCreateIndexStmt();
      // The index statement names the source table. The first occurrence of the table name with a
      // space on each side gets "hi_" inserted after the leading space, e.g. " orders " becomes "
      // hi_orders ". If no such occurrence exists, indexOf returns -1 and "hi_" is prepended to
      // the whole statement.
      String t1 = " "+getTableName()+" ";
      int ptr = indexString.indexOf(t1);
      indexString = indexString.substring(0,ptr+1)+"hi_"+indexString.substring(ptr+1);
      results.append (indexString);
      results.append(";\n");
    }

    return results.toString();
  }


  /**
   * 获得表所属的数据库连接
   *
   * @return 数据库连接
   * @throws TxnException 连接错误异常
   */
  public abstract DBController getConnection() throws TxnException;

  /**
   * 通过实现函数名实现运行
   * 实现从数据库中查询一条记录。
   *
   * @param ffName 功能名称
   * @param input       填写了所必须字段的数据
   * @param outName     结果对应输出内容节点名称
   * @return 结果记录集的数量
   */
  public abstract int executeSelect(String ffName, DataBus input, String outName) throws TxnException;

  /**
   * 通过实现函数名实现运行
   *
   * @param fName 功能名称
   * @return 结果记录集的数量
   * @throws TxnException 执行错误异常
   */
  public abstract int executeUpdate(String fName) throws TxnException;

  /**
   * 通过该方法执行批处理方式的SQL命令列表
   *
   * @param sqlList
   * @return 执行影响的纪录数
   * @throws TxnException
   */
  public abstract int executeBatch(SqlStatement[] sqlList) throws TxnException;

  /**
   * 通过实现函数名实现运行
   * 实现从数据库中查询并返回输出结果集的所有内容。
   *
   * @param ffName      功能名称
   * @param condition     包含其获取条件的数据
   * @param outName       结果对应输出内容节点名称
   * @return 结果记录集的数量
   * @throws TxnException 执行错误异常
   */
  public abstract int executeRowset(String ffName, DataBus condition, String outName) throws TxnException;

  /**
   * 通过实现函数名实现运行
   *
   * @param ffName      功能名称
   * @param request     包含其获取条件的请求数据
   * @param outName       结果对应输出内容节点名称
   * @param fromRow
   * @param countRow
   * @return 结果记录集的数量
   * @throws TxnException 执行错误异常
   */
  public abstract int executeRowset(String ffName, TxnContext request, String outName, int fromRow, int countRow) throws TxnException;

  /**
   * 获取该表的缺省查询条件
   *
   * @param request 请求数据
   * @param data 包含条件数据的对象
   * @return 缺省的查询条件字符串，未设置条件构造器时为null
   */
  protected String getDefaultWhereClause(TxnContext request, DataBus data) throws TxnException {
    // A table without a where-clause builder returns null instead of an empty condition.
    if (whereFactory == null)return null;
    return whereFactory.getWhereClause(request, data);
  }

  /**
   * 获取该表的缺省插入语句
   *
   * @param request 请求数据
   * @param data 包含数据的对象
   * @return 缺省的插入的字段或字段内容信息
   */
  public abstract String getDefaultInsertClause(TxnContext request, DataBus data) throws TxnException;

  /**
   * 获取该表的缺省修改语句
   *
   * @param request 请求数据
   * @param data 包含数据的对象
   * @return 缺省的修改的字段或字段内容信息
   */
  public abstract String getDefaultUpdateClause(TxnContext request, DataBus data) throws TxnException;

  /**
   * 通过表的主键值获得指定记录
   *
   * @param prikey 表的主键
   * @return 包含所有字段信息
   * @throws TxnException 数据库错误异常
   */
  public abstract DataBus getRecord(String prikey) throws TxnException;

  /**
   * 通过表的主键值获得指定记录
   *
   * @param data 包含表的主键
   * @return 包含所有字段信息
   * @throws TxnException 数据库错误异常
   */
  public abstract DataBus getRecord(DataBus data) throws TxnException;

  /**
   * 根据主健删除数据库中记录
   *
   * @param prikey 表的主键
   * @return 删除的记录数
   */
  public abstract int deleteRecord(String prikey) throws TxnException;

  /**
   * 根据主健删除数据库中记录
   *
   * @param data 包含该表主键
   * @return 删除的记录数
   */
  public abstract int deleteRecord(DataBus data) throws TxnException;

  /**
   * 如设置了备份数据表标志，则获取当前表主键对应的记录历史
   *
   * @param recordId
   * @return 纪录内容序列
   */
  public abstract Recordset getHistoryLog(String recordId) throws TxnException;

  /**
   * 如设置了备份数据表标志，则获取当前表主键对应的记录历史,并存储到请求数据中
   *
   * @param request
   * @param recordId
   * @param loadTime
   * @return 纪录数量
   */
  public abstract int getHistoryLog(TxnContext request, String recordId, String loadTime) throws TxnException;

  /**
   * 将本表指定字段中的旧值替换为新值
   *
   * @param fieldName 字段名称
   * @param oldValue 旧值
   * @param newValue 新值
   * @return 执行影响的纪录条数
   */
  public int replaceSortCode(String fieldName, String oldValue, String newValue) throws TxnException {
    // Delegates to the table's connection, with this table's name, and returns the connection's
    // count of affected records.
    return getConnection().replaceValue(tableName,fieldName,oldValue,newValue);
  }

  /****************************************************************************************
   * 构造配置文件对应的对象信息
   ***************************************************************************************/
  public abstract DaoColumn createColumn(DataBus dinfo) throws TxnException;

  public abstract DaoIndex createIndex(DataBus dinfo) throws TxnException;

  public abstract DaoPrimaryKey createPrimaryKey(DataBus info) throws TxnException;

  public abstract DaoForeignKey createForeignKey(DataBus info) throws TxnException;

  /**
   * 根据功能内容生成对象的内容
   *
   * @param info
   * @return
   * @throws TxnException
   */
  public DaoConfigFunction[] createFunction(DataBus info) throws TxnException {
    DaoConfigFunction[] func = null;
    // Each registered FunctionExtension is tried in order, and the first non-null result is used.
    // Only when none claims the record does the subclass's newDaoFunction build it.
    for (int ii = 0; ii < FunctionExtension.size(); ii++) {
      func = FunctionExtension.get(ii).newDaoFunction(this,info);
      if (func != null)break;
    }

    if (func == null) func = newDaoFunction(info);

    //按方法个数进行处理
    for (int ii = 0; ii < func.length; ii++) {
      // setTable comes before init(info) so each function is tied to this table before it reads
      // its own configuration.
      func[ii].setTable(this);
      func[ii].init(info);

      //绑定备份事件
      if (isBackupFlag()) {
        // UpdateAware is checked first, so a function that implements both interfaces gets only
        // one BackupListener. Each function gets its own listener instance.
        if (func[ii] instanceof UpdateAware) {
          UpdateAware aware = (UpdateAware) func[ii];
          aware.addListener(new BackupListener());
        } else if (func[ii] instanceof DeleteAware) {
          DeleteAware aware = (DeleteAware) func[ii];
          aware.addListener(new BackupListener());
        }
      }

      //树型表暂无额外处理
      if (this.tableType.compareTo(TTYPE_TREEDATA) == 0) {
      }
    }

    return func;
  }

  protected abstract DaoConfigFunction[] newDaoFunction(DataBus info) throws TxnException;

  public abstract DaoWhereColumn newWhereColumn(DataBus info) throws TxnException;

  /**
   * 根据查询条件字符串构造条件对象
   *
   * @param func
   * @param tableAlias
   * @param filterString 查询条件字符串
   * @param input        数据输入源
   * @return 该函数的构造条件函数
   */
  protected abstract DaoWhereClause createWhereFactory(DaoConfigFunction func, String tableAlias, String filterString, DataBus[] input) throws TxnException;

  /**
   * 构造缺省的条件对象
   * @param func
   * @param tableAlias
   * @param columns
   * @return
   */
  protected abstract DaoWhereClause createDefaultWhereFactory(DaoConfigFunction func, String tableAlias, DaoColumn[] columns) throws TxnException;

  /**
   * 输出该表的所有原始数据
   *
   * @return
   * @throws TxnException
   */
  public abstract String exportSqlData(String name) throws TxnException;

  /***********************************************************************************
   * 滞后缓存相关函数
   ***********************************************************************************/

  protected TableCacheHelp getCacheFunction(int sqlType, String funcName) {
    // Without a cache object there is no cache path and callers get null.
    if (cacheObject == null)return null;
    TableCacheHelp tc = null;
    // sqlType 1 to 7 selects select, rowset, insert, delete, update, procedure or statistic on the
    // cache object. Each wrapper passes the table name and its funcName through unchanged.
    switch (sqlType) {
      case 1:
        tc = new TableCacheHelp(this) {
          protected int process(TxnContext request, DataBus[] inputData, String outputNode) {
            return table.cacheObject.select(table.tableName, this.funcName, request, inputData, outputNode);
          }
        };
        break;
      case 2:
        tc = new TableCacheHelp(this) {
          protected int process(TxnContext request, DataBus[] inputData, String outputNode) {
            return table.cacheObject.rowset(table.tableName, this.funcName, request, inputData, outputNode);
          }
        };
        break;
      case 3:
        tc = new TableCacheHelp(this) {
          protected int process(TxnContext request, DataBus[] inputData, String outputNode) {
            return table.cacheObject.insert(table.tableName, this.funcName, request, inputData, outputNode);
          }
        };
        break;
      case 4:
        tc = new TableCacheHelp(this) {
          protected int process(TxnContext request, DataBus[] inputData, String outputNode) {
            return table.cacheObject.delete(table.tableName, this.funcName, request, inputData, outputNode);
          }
        };
        break;
      case 5:
        tc = new TableCacheHelp(this) {
          protected int process(TxnContext request, DataBus[] inputData, String outputNode) {
            return table.cacheObject.update(table.tableName, this.funcName, request, inputData, outputNode);
          }
        };
        break;
      case 6:
        tc = new TableCacheHelp(this) {
          protected int process(TxnContext request, DataBus[] inputData, String outputNode) {
            return table.cacheObject.procedure(table.tableName, this.funcName, request, inputData, outputNode);
          }
        };
        break;
      case 7:
        tc = new TableCacheHelp(this) {
          protected int process(TxnContext request, DataBus[] inputData, String outputNode) {
            return table.cacheObject.statistic(table.tableName, this.funcName, request, inputData, outputNode);
          }
        };
        break;
      default:
        // An unknown type is logged and leaves tc null, so the caller gets null as when no cache
        // exists.
        log.error("未知的SQL语句类型："+sqlType);
        break;
    }

    // funcName is set after construction because the wrapper's constructor takes only the table.
    // process reads it at call time.
    if (tc != null) tc.funcName = funcName;

    return tc;
  }

  /**
   * Base for the per-type cache wrappers. table is the owning DaoTable whose cacheObject and
   * tableName process uses, and funcName names the function being served from the cache.
   */
  protected abstract class TableCacheHelp {
    protected DaoTable table = null;
    protected String funcName = null;

    protected TableCacheHelp(DaoTable table) {
      this.table = table;
    }

    protected abstract int process(TxnContext request, DataBus[] inputData, String outputNode);
  }
}
