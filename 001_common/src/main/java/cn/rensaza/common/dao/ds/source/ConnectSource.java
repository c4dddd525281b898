/*
 * Holds the settings of one database connection source: its database and server names, transaction
 * type, a DataSource and an optional value-generating object loaded by class name. Subclasses
 * supply the database-specific work. They open a DBController, create DaoTable objects for a
 * record and initialise the source. They also build a column definition clause from a column's
 * type, length, decimals and nullability. getValueObject returns null until setValueClass has
 * loaded a class successfully.
 */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.util.GenerateValue;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 每一个连接池都是一个连接源</p>
 */

public abstract class ConnectSource {
    protected static Logger log = TxnLogger.getLogger(ConnectSource.class.getName());
    private String dbName     = null;          //数据库的名称
    private String dbServer     = null;        //连接源对应的服务器名称
    /**
     * Starts at 1 until setTransactionType replaces it; this class only stores the value and never
     * reads it.
     */
    private int    transactionType  = 1;       //事务类型
    private String valueClass  = null;         //取值函数名称
    /**
     * Set only by setValueClass, and only after the loaded object has been checked to be a
     * GenerateValue.
     */
    private GenerateValue valueObject = null;  //取值函数
    private DataSource ds = null;

    public ConnectSource() {
    }
    /**
     * 取得数据库的名称
     * @return java.lang.String
     */
    public String getDbName() {
        return dbName;
    }
    /**
     * 设置数据库的名称
     * @param s java.lang.String
     */
    public void setDbName(String s) {
        dbName = s;
    }
    /**
     * 取得数据库服务器的名称
     * @return java.lang.String
     */
    public String getDbServer() {
        return dbServer;
    }
    /**
     * 设置数据库服务器的名称
     * @param s java.lang.String
     */
    public void setDbServer(String s) {
        dbServer = s;
    }
    /**
     * 取得取值函数类的名称
     * @return java.lang.String
     */
    public String getValueClass() {
        return valueClass;
    }
    /**
     * 设置取值函数类的名称，并加载该类
     * @param sclass java.lang.String
     */
    public void setValueClass(String sclass) throws SQLException {
        valueClass = sclass;
        if ((valueClass == null) || (valueClass.length() == 0)) {
            //没有定义取值函数
            return;
        }
        Object obj = null;
        try {
            obj = TxnClassFactory.getInstance().getObject(this,valueClass);       
        } catch (Exception ex) {
            log.error("加载数据库公共函数类时错误", ex);
            throw new SQLException("加载数据库公共函数类时错误");
        }
        if (obj instanceof GenerateValue) {
            valueObject = (GenerateValue) obj;
            return;
        }
        String clazzName = obj.getClass().getName();
        log.error("加载数据库公共函数类时错误，类型["+clazzName+"]错误");

        throw new SQLException("加载数据库公共函数类时错误，类型["+clazzName+"]错误");
    }
    /**
     * 取得取值函数对象
     * @return GenerateValue
     */
    public GenerateValue getValueObject() {
        return valueObject;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int txnType) {
        transactionType = txnType;
    }
    
    public DataSource getDs() {
		return ds;
	}
	public void setDs(DataSource ds) {
		this.ds = ds;
	}
	public abstract DaoTable createDaoTableObject(DataBus record) throws TxnException;
	public abstract DBController getConnection() throws TxnException;
	public abstract void init() throws TxnException;
	public abstract String getColumnStmt(String columnName, int type, int iLen, int iDec, boolean isNull);
}
