package cn.rensaza.common.dao.util;

/**
 *  Dao API文件的常量定义
 *
 */
public class DaoConstants {
    /**
     * Database type names are lower-case strings and are compared to configuration values as
     * written.
     */
    public static final String DB_ORACLE = "oracle";        /** ORACLE数据库 **/
    public static final String DB_DB2 = "db2";        /** IBM DB2 数据库 **/
    public static final String DB_INFORMIX = "informix";    /** INFORMIX 数据库**/
    public static final String DB_SYBASE = "sybase";        /** sybase ASE 数据库**/
    public static final String DB_SQLSERVER = "sqlserver";   /** microsoft sqlserver 数据库**/
    public static final String DB_MYSQL = "mysql";       /** my SQL 数据库**/
    public static final String DB_HSQLDB = "hsqldb";       /** HSQL DATABASE 数据库**/
    public static final String DB_ACCESS = "access";       /** MSACCESS 数据库 **/


    /**
     * Transaction type strings map one to one onto the integer codes below: jdbc to 1, jta to 2,
     * ejb to 3.
     */
    public static final String TRANS_JDBC_STR = "jdbc";
    public static final String TRANS_JTA_STR = "jta";
    public static final String TRANS_EJB_STR = "ejb";
    public static final int TRANS_JDBC = 1;
    public static final int TRANS_JTA = 2;
    public static final int TRANS_EJB = 3;

    /**
     * A negative value, so it can never match a valid non-negative cache position.
     */
    public static final int CACHE_NO_MATCH = -1;    /** 缓存没有匹配项 **/


}
