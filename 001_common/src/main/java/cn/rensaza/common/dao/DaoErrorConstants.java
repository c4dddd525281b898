/*
 * Error code strings for the data access layer, passed as the code argument of TxnDataException.
 * Every value except ECODE_SQL_NOTFOUND is a code, a colon and a message; ECODE_SQL_NOTFOUND is
 * the bare code that BaseTable.sqlNotFound compares with getErrCode.
 */
package cn.rensaza.common.dao;

public class DaoErrorConstants 
{
	public static final String	ECODE_SQL_NOTFOUND 			= "SQL000";			// Code未找到相应记录
	
	/**
	 * Has the same SQL000 code as ECODE_SQL_NOTFOUND but with a message appended, so the two
	 * strings are not equal.
	 */
	public static final String	SQL_SELECT_NOROW 			= "SQL000:没有找到记录";

	public static final String	SQL_POOL_NOTFOUND 			= "SQL101:数据库连接池不存在";	
	public static final String	SQL_TRANSACTION_ERROR 		= "SQL102:数据库事务错误";
	public static final String	SQL_GETCONN_ERROR 			= "SQL103:取数据库连接错误";
	public static final String	SQL_NO_CONNECT 				= "SQL104:数据库连接不存在";
	
	public static final String	SQL_STATEMENT_ERROR 		= "SQL105:获取SQL表达式时错误";
	public static final String	SQL_GETCLAUSE_ERROR 		= "SQL106:获取SQL语句时错误";
	/**
	 * BaseTable wraps any failure of a function call that is not a TxnException with this code.
	 */
	public static final String	SQL_EXECUTE_ERROR 			= "SQL107:执行SQL语句时错误";
	public static final String	SQL_CLOSE_ERROR 			= "SQL108:关闭数据库连接时错误";
	public static final String	SQL_FREE_ERROR 				= "SQL109:释放数据库资源时错误";
	public static final String	SQL_SELECT_ERROR 			= "SQL110:执行查询语句返回的结果集错误";
	
	/**
	 * BaseTable raises this when a sort column fails its format check.
	 */
	public static final String	SQL_DATA_INVALID 			= "SQL111:输入数据错误";
	public static final String	SQL_VALUEFROM_ERROR 		= "SQL112:不支持的数据来源方式";
	public static final String	SQL_DATA_NOTFOUND 			= "SQL113:没有找到数据项";
	public static final String	SQL_NO_WHERECLAUSE 			= "SQL114:没有生成条件子句";
	public static final String	SQL_DUPLICATE 				= "SQL115:增加数据时错误:记录重复";
	public static final String	SQL_DATA_TOOLONG 			= "SQL116:数据项的内容太大";

	public static final String	SQL_READ_BLOB_ERROR 		= "SQL117:获取BLOB字段时错误";
	public static final String	SQL_SETVALUE_ERROR 			= "SQL118:设置数据时错误";
	public static final String	SQL_GETVALUE_ERROR			= "SQL119:从记录中取数据时错误";
	public static final String	SQL_NOTNULL_ERROR 			= "SQL120:非空字段没有赋值";
	public static final String	SQL_UPDATE_ERROR 			= "SQL121:更新记录时错误";
	public static final String	CASCADE_DELETE_ERROR 		= "SQL122:级联删除时错误";

	public static final String	SQL_CONFIG_ERROR 			= "SQL201:数据表配置信息错误";
	/**
	 * BaseTable.getSqlStatement raises this both when no function is registered and when the
	 * function builds no statement.
	 */
	public static final String	SQL_FUNC_NOTFOUND 			= "SQL202:函数的配置信息没有找到";
	public static final String	SQL_COLUMN_NOTFOUND 		= "SQL203:函数配置字段没有找到";
	public static final String	SQL_PARAMETER_ERROR 		= "SQL204:设置SQL的参数时错误";
	
	public static final String	JDBC_CONFIG_ERROR 			= "SQL301:JDBC连接的配置信息错误";
	
	public static final String	DB_CODETYPE_NOTFOUND 		= "SQL303:没有找到代码名称";
	public static final String	DB_DATABASE_NOTFOUND 		= "SQL304:数据库配置信息不存在";
	public static final String	DB_MEATDATA_ERROR 			= "SQL305:取数据库的元数据错误";
}
