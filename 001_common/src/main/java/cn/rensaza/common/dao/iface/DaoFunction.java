package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.listener.DaoFunctionListener;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * 数据操作方法
 * 
 */
abstract public class DaoFunction {
	protected static Logger log = TxnLogger.getLogger(DaoFunction.class.getName());
	
	public static final String TEMP_INPUTNODE = "_temp_input_node";
	public static final String TEMP_OUTPUTNODE = "_temp_output_node";
	
	public static final int SQL_SELECT  = 1;//select语句，单条记录
	public static final String SQL_SELECT_STR = "select";
	public static final int SQL_ROWSET  = 2;//select语句，多条记录
	public static final String SQL_ROWSET_STR = "rowset";
	public static final int SQL_INSERT 	= 3;//增加语句，生成insert语句
	public static final String SQL_INSERT_STR = "insert";
	public static final int SQL_DELETE 	= 4;//删除语句
	public static final String SQL_DELETE_STR = "delete";
	public static final int SQL_UPDATE 	= 5;//更新数据，按关键字更新
	public static final String SQL_UPDATE_STR = "update";
	public static final int SQL_PROCEDURE 	= 6;//执行存储过程
	public static final String SQL_PROCEDURE_STR = "procedure";
	public static final int SQL_STATISTIC 	= 7;//数据统计项
	public static final String SQL_STATISTIC_STR = "statistic";
	
	protected DaoTable table = null;//表对象
	protected String funcName = null;//方法名称
	protected int funcType = SQL_SELECT;//方法类型
	protected String description = null;//描述
	protected DaoTable.TableCacheHelp cacheFunction = null;//缓存处理对象
	private long initTime = Calendar.getInstance().getTimeInMillis();//初始化时间
	
	//监听器
	int listenerSize = 0;
	protected DaoFunctionListener[] listenerArray = null;
	
	/**
	 * @return 方法名称
	 */
	public String getFuncName() {
		return funcName;
	}
	/**
	 * @param funcName 设置方法名称
	 */
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
	/**
	 * @return 方法类型
	 */
	public int getFuncType() {
		return funcType;
	}
	/**
	 * @param funcType 设置方法类型
	 */
	public void setFuncType(int funcType) {
		this.funcType = funcType;
		
		// The table must be set before the type is set, because the cache helper is looked up from
		// it by both type and name.
		cacheFunction = table.getCacheFunction(funcType,funcName);
	}
	/**
	 * 设置方法类型
	 * @param value
	 */
	public void setFuncType(String value){
		// A null or unrecognised type string maps to a single-row select.
		int type = SQL_SELECT;
		
		if(value==null)
			type = SQL_SELECT;
		else if(value.compareTo(SQL_ROWSET_STR)==0)
			type = SQL_ROWSET;
		else if(value.compareTo(SQL_INSERT_STR)==0)
			type = SQL_INSERT;
		else if(value.compareTo(SQL_DELETE_STR)==0)
			type = SQL_DELETE;
		else if(value.compareTo(SQL_UPDATE_STR)==0)
			type = SQL_UPDATE;
		else if(value.compareTo(SQL_PROCEDURE_STR)==0)
			type = SQL_PROCEDURE;
		else if(value.compareTo(SQL_STATISTIC_STR)==0)
			type = SQL_STATISTIC;
		else
			type = SQL_SELECT;//select
		
		setFuncType(type);
	}
	
	/**
	 * @return 返回表对象
	 */
	public DaoTable getTable() {
		return table;
	}
	/**
	 * @param table 设置表对象
	 */
	public void setTable(DaoTable table) {
		this.table = table;
	}
	/**
	 * @return 取函数的描述信息
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description 设置描述信息
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 取初始化时间
	 * @return
	 */
	public long getInitTime(){
		return initTime;
	}

	/**
	 * 取sql执行语句，need:input-nodes,out-node
	 * if sql,then statement
	 * if rowset,then ResultVector
	 * if insert/delete/update then length[input-nodes]
	 * @param request
	 * @param data 取输入数据，有些方法需要要输入数据才能生成SQL语句
	 * @return
	 * @throws TxnException
	 */
	public SqlStatement[] getSqlStatement(TxnContext request,DataBus[] data) throws TxnException{
		int stmtNumber = 0;//计数器
		// Builds one statement per input record, so the result has the same length as data.
		SqlStatement[] sqlStmts = new SqlStatement[data.length];
		try{
			for(stmtNumber=0;stmtNumber<data.length;stmtNumber++){
				sqlStmts[stmtNumber] = getSqlClause(request,data[stmtNumber]);
			}
		}
		catch(TxnException th){
			//需要关闭新打开的SqlStatement
			for(int ii=0;ii<stmtNumber;ii++){
				closeSqlStatement(sqlStmts[ii]);
			}
			log.error("生成函数["+getFuncName()+"]的SQL语句时错误");
			
			throw th;
		}
		
		return sqlStmts;
	}
	
	/**
	 * Does nothing by default; subclasses that hold resources override it. It is called for every
	 * statement after execute, including null slots.
	 */
	protected void closeSqlStatement(SqlStatement stmt){
		//needts to override
	}
	
	/**
	 * 取方法生成的SQL语句
	 * @param request
	 * @param data
	 * @return
	 * @throws TxnException
	 */
	abstract protected SqlStatement getSqlClause(TxnContext request,DataBus data) throws TxnException;
	
	/**
	 * 执行方法,返回:IDatabaseDAO.TXN_SUCC,IDatabaseDAO.TXN_DB_RECNOTFOUND,IDatabaseDAO.TXN_DB_DUPKEYERR,IDatabaseDAO.TXN_FAIL,IDatabaseDAO.TXN_DB_LINKTIMEOUT,
	 * @param request
	 * @param inputNode 取输入数据的NODE，通常为:function.getFuncName();
	 * @param outputNode 输出数据的NODE，通常为:function.getFuncName();
	 * @return，如果有需要重新定义定义。
	 * @throws TxnException
	 */
	public int execute(TxnContext request,String inputNode,String outputNode) throws TxnException{
		DataBus[] inputData = request.getInputData(inputNode);
		
		SqlStatement[] sqlStmt = getSqlStatement(request,inputData);
		
		return execute(sqlStmt,request,inputData,outputNode);
	}
	
	/**
	 * 执行方法,返回:IDatabaseDAO.TXN_SUCC,IDatabaseDAO.TXN_DB_RECNOTFOUND,IDatabaseDAO.TXN_DB_DUPKEYERR,IDatabaseDAO.TXN_FAIL,IDatabaseDAO.TXN_DB_LINKTIMEOUT,
	 * @param sqlStmt
	 * @param request
	 * @param inputData
	 * @param outputNode
	 * @return 执行结果，没有语句时返回-1
	 * @throws TxnException
	 */
	public int execute(SqlStatement[] sqlStmt,TxnContext request,DataBus[] inputData,String outputNode) throws TxnException{
		// Returns -1 when there are no statements, before the cache or any listener is touched.
		if(sqlStmt == null || sqlStmt.length < 1) return -1;
		
		//cache处理
		if(cacheFunction != null){
			int rc = cacheFunction.process(request,inputData,outputNode);
			
			// When the cache returns anything other than -1 it has answered the call, so no SQL
			// runs; the statements are then closed here.
			if(rc != -1){
				for(int ii=0;ii<sqlStmt.length;ii++){
					closeSqlStatement(sqlStmt[ii]);
				}
				return rc;
			}
		}
		
		int rc = 0;
		try{
			if(listenerArray!=null){
				for(int ii=0;ii<listenerArray.length;ii++){
					listenerArray[ii].prepareExecuteStmt(sqlStmt,request,inputData,outputNode);
				}
				// If executeSql throws, the after-hooks are skipped, but the finally block still
				// closes every statement.
				rc = executeSql(sqlStmt,request,inputData,outputNode);
				for(int ii=0;ii<listenerArray.length;ii++){
					listenerArray[ii].afterExecuteStmt(sqlStmt,request,inputData,outputNode);
				}
			}
			else{
				rc = executeSql(sqlStmt,request,inputData,outputNode);
			}
		}
		finally{
			for(int ii=0;ii<sqlStmt.length;ii++){
				closeSqlStatement(sqlStmt[ii]);
			}
		}
		
		return rc;
	}
	
	/**
	 * 执行sql语句方法
	 * @param sqlStmt
	 * @param request
	 * @param inputData
	 * @param outputNode
	 * @return
	 * @throws TxnException
	 */
	protected abstract int executeSql(SqlStatement[] sqlStmt,TxnContext request,DataBus[] inputData,String outputNode) throws TxnException;

	/**
	 * 增加侦听器
	 * @param listener
	 */
	public void addListener(DaoFunctionListener listener) throws TxnException{
		//初始化加入listener对象
		listener.init(this);
		// Listeners are kept unique by concrete class name: adding a second listener of the same
		// class replaces the first in its slot. init runs even on the replaced listener.
		if(listenerArray == null){
			listenerSize = 1;
			listenerArray = new DaoFunctionListener[listenerSize];
			listenerArray[0] = listener;
			return;
		}
		
		//接口类名
		String clazzName = listener.getClass().getName();
		for(int ii=0;ii<listenerSize;ii++){
			String type = listenerArray[ii].getClass().getName();
			if(type.compareTo(clazzName)==0){
				listenerArray[ii]=listener;
				return;
			}
		}
		
		DaoFunctionListener[] oldData = listenerArray;
		listenerArray = new DaoFunctionListener[listenerSize+1];
		// The array grows by exactly one element per new listener class.
		System.arraycopy(oldData,0,listenerArray,0,listenerSize);
		listenerArray[listenerSize++] = listener;
	}
}
