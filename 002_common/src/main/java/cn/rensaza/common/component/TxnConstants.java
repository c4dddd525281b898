/*
 * Shared framework constants: character set, signature field names, transaction mode codes, data
 * and SQL type names with numeric codes and defaults, relative configuration paths and delimiters.
 * There are also two synchronized generators that prefix a per-class-load millisecond stamp to an
 * incrementing counter.
 */
package cn.rensaza.common.component;

import java.util.Date;

/**
 * <p>Description: 框架常量类</p>
 */

public class TxnConstants
{
	public static final String CHARSET_NAME = "GBK";
	//SSO节点名称
	public static final String SSO_TOKEN_NODE = "SSOTOKEN";
	//签名域字段名称
	public static final String ENCRYSIGN_FIELD = "signature";
	//签名填充字符
	public static final String ENCRYSIGN_PADDING = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$";

	//交易模式
	public static final int TXN_TRANSACTION = 0;
	//批量处理
	public static final int TXN_BATCH = 1;
	//异步处理
	public static final int TXN_ASYNC = 2;
	//受限模式
	public static final int TXN_RESTRICTED= 3;
	//系统模式
	public static final int TXN_SYSTEM= 4;

	public static final String DATATYPE_STRING = "string";
	public static final String DATATYPE_LONG = "long";
	public static final String DATATYPE_INT = "int";
	public static final String DATATYPE_DOUBLE = "double";
	public static final String DATATYPE_FLOAT = "float";
	public static final String DATATYPE_DATE = "date";
	public static final String DATATYPE_TIME = "time";
	public static final String DATATYPE_DATETIME = "datetime";

	//数据表字段类型
	public static final int SQLTYPE_INT = 1;
	public static final String SQLTYPE_INT_STR = "int";
	public static final String SQLTYPE_INTEGER_STR = "integer";
	public static final String SQLTYPE_INT_DEFAULT = "0";
	public static final int SQLTYPE_LONG = 2;
	public static final String SQLTYPE_LONG_STR = "long";
	public static final String SQLTYPE_BIGINT_STR = "bigint";
	public static final String SQLTYPE_LONG_DEFAULT = "0";
	public static final int SQLTYPE_DECIMAL = 3;
	public static final String SQLTYPE_DECIMAL_STR = "decimal";
	public static final String SQLTYPE_DECIMAL_DEFAULT = "0.00";
	public static final int SQLTYPE_STRING = 4;
	/**
	 * CHAR shares code 4 with STRING, so code that switches on these numbers cannot tell the two
	 * apart.
	 */
	public static final int SQLTYPE_CHAR = 4;
	public static final String SQLTYPE_CHAR_STR = "char";
	public static final int SQLTYPE_VARCHAR = 5;
	public static final String SQLTYPE_VARCHAR_STR = "varchar";
	/**
	 * The varchar2 type name.
	 */
	public static final String SQLTYPE_VARCHAR2_STR = "varchar2";
	public static final int SQLTYPE_DATE = 6;
	public static final String SQLTYPE_DATE_STR = "date";
	/**
	 * DATE10 uses 10 even though the next free code is 10 only after BINARY's 9, so the codes do
	 * not follow the order of declaration.
	 */
	public static final int SQLTYPE_DATE10 = 10;
	public static final String SQLTYPE_DATE10_STR = "date10";
	public static final int SQLTYPE_TIME = 7;
	public static final String SQLTYPE_TIME_STR = "time";
	public static final int SQLTYPE_TIMESTAMP = 8;
	public static final String SQLTYPE_TIMESTAMP_STR = "timestamp";
	public static final int SQLTYPE_BINARY = 9;
	public static final String SQLTYPE_BINARY_STR = "binary";

	//Controller相关文件存放路径
	//Struts配置文件
	public static final String STRUTS_CONFIG_PATHNAME = "/WEB-INF/struts/";
	//默认的DAO配置文件
	public static final String DAO_CONF_PATHNAME = "/WEB-INF/classes/config/dao/";
	//默认的交易配置文件
	public static final String DAO_DEFAULT_CONF_PATHNAME =
		"/WEB-INF/classes/config/dao/default/";
	//错误码配置文件
	public static final String ERRCODEFILENAME = "/WEB-INF/classes/config/error.properties";
	//列表设置定义文件
	public static final String LISTFILENAME = "/WEB-INF/rensaza-list.xml";
	//菜单设置定义文件
	public static final String MENUFILENAME = "/WEB-INF/rensaza-menu.xml";
	//资源文件路径
	public static final String RESOURCE_PATH = "/WEB-INF/resource/";

	//数据字段分隔符
	public static final String COLUMN_DELIM = ",";
	//数据类型分隔符
	public static final String DATA_DELIM = ":";
	//数据项值分隔符
	public static final String VALUE_DELIM = ";";

	//序列号
	private static long serialNo = 1;
	/**
	 * This is captured once when the class loads, in milliseconds, and is the shared prefix of
	 * both generators; within one run only the counters make the values differ.
	 */
	private static final String flowTime = String.valueOf(new Date().getTime());

	/**
	 * The counter starts at 1 and is incremented before use, so the first call returns the stamp
	 * followed by "0000000002"; synchronized keeps two threads from reading the same count.
	 */
	public static synchronized String getSerialNo()
	{
		serialNo++;
		String str = String.valueOf(serialNo);
		// substring(length) keeps 10 minus the length of the digits as zeros, so "123" becomes
		// "0000000123" and every suffix is ten digits wide.
		str = "0000000000".substring(str.length()) + str;
		return flowTime + str;
	}

	//流水号
	private static long flowNo = 1;

	/**
	 * This uses a counter separate from getSerialNo and adds no padding, so results grow in
	 * length: the stamp plus "2", later the stamp plus "10".
	 */
	public static synchronized String getFlowNo()
	{
		flowNo++;
		String str = String.valueOf(flowNo);
		return flowTime + str;
	}
}
