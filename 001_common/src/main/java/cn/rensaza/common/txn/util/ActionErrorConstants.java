/*
 * Error strings for action failures, each made of a code, a colon and a message, and passed to
 * exceptions such as TxnErrorException. The prefix groups them: TXN0xx for missing transaction
 * definitions, TXN1xx for user and role checks, TXN2xx for missing records, and PARA for tables
 * and database functions.
 */
package cn.rensaza.common.txn.util;

/**
 * 用于描述Action接口对象错误的信息
 * 
 * 
 */
public class ActionErrorConstants {
	public static final String ACTION_TXN_NOTFOUND = "TXN001:找不到交易配置信息";
	
	public static final String ACTION_LOGIN_TIMEOUT = "TXN101:用户已经超时";
	public static final String ACTION_USERNAME_ERROR = "TXN102:用户名不存在";
	public static final String ACTION_PASSWORD_ERROR = "TXN103:口令错误";
	public static final String ACTION_SESSION_ACTIVE = "TXN104:用户正在操作";
	public static final String ACTION_LOGIN_DISABLE = "TXN105:用户已经被禁止";
    public static final String ACTION_ROLE_INVALID = "TXN107:用户角色不存在";
    public static final String ACTION_ROLE_DISABLE = "TXN108:用户角色已经被禁止";

	
	public static final String ACTION_NO_MASTER_RECORD = "TXN201:没有找到主表记录";
    	public static final String PARAM_TABLE_NOTFOUND = "PARA01:数据表不存在";
    public static final String PARAM_FUNC_NOTFOUND = "PARA02:没有找到数据库操作函数";
    

}
