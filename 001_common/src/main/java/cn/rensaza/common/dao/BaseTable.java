/*
 * Base class for table access objects. It holds a DaoTable configuration and passes raw SQL, key
 * lookups and named SQL functions through to it. A named call first looks for a DaoFunction
 * registered on the table. If one exists, the subclass hooks prepareExecuteStmt and
 * afterExecuteStmt run around building and executing its statements; otherwise a public subclass
 * method of the same name taking (TxnContext, String, String) is invoked by reflection. The
 * convenience overloads store results under a temporary context node, read them back and remove
 * the node. init or initOnce must run before any other instance method, because every delegate
 * dereferences the table field; only initOnce also runs register().
 */
package cn.rensaza.common.dao;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.RegisterFunction;
import cn.rensaza.common.dao.func.SqlDelete;
import cn.rensaza.common.dao.func.SqlInsert;
import cn.rensaza.common.dao.func.SqlRowset;
import cn.rensaza.common.dao.func.SqlSelect;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.func.SqlUpdate;
import cn.rensaza.common.dao.iface.DaoFunction;
import cn.rensaza.common.dao.iface.DaoTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class BaseTable
{
    protected static Logger log = TxnLogger.getLogger(BaseTable.class.getName());

    // 排序子句格式：以逗号分隔的字段名，可带 asc/desc
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile(
            "\\s*[\\w.$#]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.$#]+(\\s+(asc|desc))?)*\\s*",
            Pattern.CASE_INSENSITIVE);
    
    // 数据库表配置信息
    private DaoTable table = null;

    /**
     * <p>
     * 描述：数据库表实例的初始化方法，设置相应的数据库表配置信息。（用于配置管理）
     * </p>
     * 
     * @param daoTable
     *            DaoTable
     */
    public void init(DaoTable daoTable)
    {
        // Only stores the configuration and does not call register(), so functions this subclass
        // would register in code are not added to the table by this path.
        table = daoTable;
    }

    /**
     * <p>
     * 描述：数据库表实例的初始化方法，设置相应的数据库表配置信息。（用于静态实例）
     * </p>
     * 
     * @param daoTable
     *            DaoTable
     */
    public void initOnce(DaoTable daoTable)
    {
        // The field must be set before register() runs, because registerSQLFunction binds each new
        // function to this table and registers it there.
        table = daoTable;
        // 注册函数
        register();
    }

    /**
     * <p>
     * 描述：数据表是否要进行登录日志检查
     * </p>
     * 
     * @return boolean 是否要进行登录日志检查，true为要检查
     */
    public boolean isCheckFlag()
    {
        // Like every delegate here, this throws NullPointerException if neither init method has
        // been called.
        return table.isCheckFlag();
    }

    public DaoTable getTable()
    {
        return table;
    }

    protected DBController getConnection() throws TxnException
    {
        return table.getConnection();
    }

    /**
     * <p>
     * 描述：执行更新SQL语句
     * </p>
     * 
     * @param stmt
     *            执行的SQL语句
     * @return 执行结果
     * @throws TxnException
     */
    public int executeUpdate(String stmt) throws TxnException
    {
        return table.executeUpdate(stmt);
    }

    public int executeBatch(SqlStatement[] stmts) throws TxnException
    {
        return table.executeBatch(stmts);
    }

    /**
     * <p>
     * 描述：执行一条查询SQL语句，并返回结果
     * </p>
     * 
     * @param sql
     *            SQL查询语句
     * @param data
     *            存放结果记录集的对象
     * @param nodeName
     *            结果记录集的名称
     * @return 读取记录条数
     * @throws TxnException
     */
    public int executeSelect(String sql, DataBus data, String nodeName) throws TxnException
    {
        return table.executeSelect(sql, data, nodeName);
    }

    /**
     * <p>
     * 描述：执行一条查询SQL语句，并返回整个记录集对象
     * </p>
     * 
     * @param sql
     *            SQL查询语句
     * @param data
     *            存放结果记录集的对象
     * @param nodeName
     *            结果记录集的名称
     * @return 读取记录条数
     * @throws TxnException
     */
    public int executeRowset(String sql, DataBus data, String nodeName) throws TxnException
    {
        return table.executeRowset(sql, data, nodeName);
    }

    /**
     * Appends the sort column stored in the context attributes for nodeName as an order by clause,
     * then passes startRow and maxRows through for paged execution.
     */
    protected int executeRowset(String sql, TxnContext txn, String nodeName, int startRow, int maxRows) throws TxnException
    {
        String order = Attribute.getSortColumn(txn, nodeName);
        if (order != null && order.length() != 0)
        {
            // The value is concatenated into SQL, so it must match SORT_COLUMN_PATTERN: a
            // comma-separated list of names made of word characters, dots, $ and #, each
            // optionally followed by asc or desc, in any case. For example, "a.name DESC, id"
            // passes, while "id; delete" fails with SQL_DATA_INVALID.
            if (!SORT_COLUMN_PATTERN.matcher(order).matches())
            {
                throw new TxnDataException(DaoErrorConstants.SQL_DATA_INVALID, "排序字段格式错误[" + order + "]");
            }
            // The clause starts with a space because it is appended directly to the query; a query
            // that already ends in its own order by would get a second one.
            order = " order by " + order;
            sql = sql + order;
        }

        return table.executeRowset(sql, txn, nodeName, startRow, maxRows);
    }

    /**
     * <p>
     * 描述：根据主键查询数据库，获取该主键对应的一条记录
     * </p>
     * 
     * @param primary
     *            查询的主键
     * @return DataBus 查询的记录
     * @throws TxnException
     */

    public DataBus getRecord(String primary) throws TxnException
    {
        return table.getRecord(primary);
    }

    public DataBus getRecord(DataBus primary) throws TxnException
    {
        return table.getRecord(primary);
    }

    public int deleteRecord(String primary) throws TxnException
    {
        return table.deleteRecord(primary);
    }

    public int deleteRecord(DataBus primary) throws TxnException
    {
        return table.deleteRecord(primary);
    }

    /**
     * <p>
     * 描述：修改该表中的赋码内容
     * </p>
     * 
     * @param fieldName
     *            被修改的字段名称
     * @param oldValue
     *            原值
     * @param newValue
     *            新值
     * @return int 更新记录数
     * @throws TxnException
     */
    public int replaceSortCode(String fieldName, String oldValue, String newValue) throws TxnException
    {
        return table.replaceSortCode(fieldName, oldValue, newValue);
    }

    public Recordset getHistoryLog(String primary) throws TxnException
    {
        return table.getHistoryLog(primary);
    }

    public int getHistoryLog(TxnContext txn, String inputNode, String nodeName) throws TxnException
    {
        return table.getHistoryLog(txn, inputNode, nodeName);
    }

    /**
     * <p>
     * 描述：执行一个注册的SQL函数
     * </p>
     * 
     * @param functionName
     *            SQL函数名称
     * @param params
     *            参数输入数据节点
     * @return 执行结果的记录集Recordset
     * @throws TxnException
     */
    public Recordset executeRowset(String functionName, TxnContext txn, DataBus params) throws TxnException
    {
        // All the select and rowset convenience overloads share this node name, so the result is
        // taken out and the node removed before returning.
        String nodeName = "_temp_output_node";
        int retCode = 0;
        Recordset result = null;
        // A null context is replaced by a fresh one, which lets the no-context overload reuse this
        // path.
        if(txn==null)
        	txn = new TxnContext();
        try
        {
            retCode = executeFunction(functionName, txn, params, nodeName);
        }
        finally
        {
            try
            {
                // Cleanup runs even when executeFunction throws, so the temporary node and its
                // sort attribute never stay in the caller's context. Any error raised here is
                // swallowed, so the exception from executeFunction, if any, is the one that
                // propagates.
                Attribute.setSortColumn(txn,nodeName,null);
                // Only a positive return code is read as having produced rows; zero or a negative
                // code leaves the result null.
                if (retCode > 0)
                {
                    result = txn.getRecordset(nodeName);
                }
                txn.remove(nodeName);
            }
            catch (Throwable e)
            {
            }
        }

        return result;
    }

    /**
     * <p>
     * 描述：执行一个无上下文（Txn）SQL函数
     * </p>
     * 
     * @param functionName
     *            函数名称
     * @param params
     *            参数输入数据节点
     * @return Recordset 执行结果的记录集Recordset
     * @throws TxnException
     */
    public Recordset executeRowset(String functionName, DataBus params) throws TxnException
    {
        return executeRowset(functionName, (TxnContext) null, params);
    }

    /**
     * <p>
     * 描述：执行一个注册的SQL函数
     * </p>
     * 
     * @param functionName
     *            SQL函数名称
     * @param params
     *            参数输入数据节点
     * @return 执行结果的记录集DataBus
     * @throws TxnException
     */
    public DataBus executeSelect(String functionName, TxnContext txn, DataBus params) throws TxnException
    {
        // Same flow as the rowset overload, but it reads the output node back as a single record
        // instead of a Recordset.
        String nodeName = "_temp_output_node";
        int retCode = 0;
        DataBus result = null;
        if(txn==null)
        	txn = new TxnContext();
        try
        {
            retCode = executeFunction(functionName, txn, params, nodeName);
        }
        finally
        {
            try
            {
                Attribute.setSortColumn(txn,nodeName,null);
                if (retCode > 0)
                {
                    // Only reached for a positive return code, so callers must treat null as no
                    // record found.
                    result = txn.getRecord(nodeName);
                }
                txn.remove(nodeName);
            }
            catch (Throwable e)
            {
            }
        }

        return result;
    }

    /**
     * <p>
     * 描述：执行一个无上下文（Txn）的SQL函数
     * </p>
     * 
     * @param functionName
     *            函数名称
     * @param params
     *            参数输入数据节点
     * @return DataBus 执行结果的记录集DataBus
     * @throws TxnException
     */
    public DataBus executeSelect(String functionName, DataBus params) throws TxnException
    {
        return executeSelect(functionName, (TxnContext) null, params);
    }

    /**
     * <p>
     * 描述：执行一个注册的SQL函数
     * </p>
     * 
     * @param functionName
     *            SQL函数名称
     * @param params
     *            参数输入数据节点
     * @return 执行结果
     * @throws TxnException
     */
    public int executeUpdate(String functionName, TxnContext txn, DataBus params) throws TxnException
    {
        // Unlike the select variants, this neither creates a context for a null txn nor removes
        // the temporary output node afterwards.
        return executeFunction(functionName, txn, params, "_temp_output_node");
    }

    /**
     * <p>
     * 描述：执行一个无上下文（Txn）的SQL函数
     * </p>
     * 
     * @param functionName
     *            SQL函数名称
     * @param params
     *            参数输入数据节点
     * @return 执行结果
     * @throws TxnException
     */
    public int executeUpdate(String functionName, DataBus params) throws TxnException
    {
        // A fresh context is created for each call, so anything the function writes to its output
        // node is discarded along with it.
        return executeFunction(functionName, new TxnContext(), params, "_temp_output_node");
    }

    /**
     * <p>
     * 描述：执行一个注册的SQL函数
     * </p>
     * 
     * @param functionName
     *            SQL函数名称
     * @param txn
     *            上下文TxnContext
     * @param params
     *            参数数据节点- 对应表的多个记录
     * @param resultNode
     *            结果数据节点名称
     * @return 执行结果
     * @throws TxnException
     */
    public int executeFunction(String functionName, TxnContext txn, DataBus[] params, String resultNode) throws TxnException
    {
        log.debug("开始调用DAO组件:" + this.getClass().getName() + ":" + functionName);

        try
        {
            int retCode = -1;

            DaoFunction func = table.getFunction(functionName);

            // With no registered function, the records are wrapped in a Recordset under a
            // temporary input node, because the reflective handler receives node names rather than
            // records.
            if (func == null)
            { // 没有找到注册函数，则调用函数时需要特殊处理
                Recordset inRecordset = new Recordset();
                inRecordset.add(params);
                txn.setValue("_temp_input_node", inRecordset);

                retCode = executeMyFunction(functionName, txn, "_temp_input_node", resultNode);

                // This removal is skipped if executeMyFunction throws, so the temporary input node
                // then stays in the context.
                txn.remove("_temp_input_node");
            }
            else
            { // 找到注册函数
                // The prepare hook runs before statements are built, so changes it makes to txn or
                // params are seen by getSqlStatement. The after hook runs only if execute returns
                // normally.
                prepareExecuteStmt(func, txn, params, resultNode);
                
                SqlStatement[] sql = func.getSqlStatement(txn, params);
                retCode = func.execute(sql, txn, params, resultNode);

                afterExecuteStmt(func, txn, params, resultNode);
            }

            return retCode;
        }
        catch (TxnException te)
        {
            // A TxnException is rethrown unchanged so its error code survives. Any other failure,
            // including runtime exceptions from subclass hooks, is wrapped with SQL_EXECUTE_ERROR.
            throw te;
        }
        catch (Throwable e)
        {
            throw new TxnDataException(DaoErrorConstants.SQL_EXECUTE_ERROR, "执行SQL语句时产生未知错误", e);
        }
    }

    public int executeFunction(String functionName, TxnContext txn, DataBus data, String resultNode) throws TxnException
    {
        // Wraps the single record in a one-element array, so both paths treat it as a batch of
        // one.
        DataBus[] params = new DataBus[1];
        params[0] = data;

        return executeFunction(functionName, txn, params, resultNode);
    }

    public int executeFunction(String functionName, TxnContext txn, String paramNode, String resultNode) throws TxnException
    {
        log.debug("开始调用DAO组件:" + this.getClass().getName() + ":" + functionName);

        try
        {
            int retCode = -1;

            DaoFunction func = table.getFunction(functionName);

            if (func == null)
            { // 没有找到注册函数，则调用函数时需要特殊处理
                // Here the caller's node name goes straight to the reflective handler, which reads
                // its own input from the context.
                retCode = executeMyFunction(functionName, txn, paramNode, resultNode);
            }
            else
            { // 找到注册函数
                // The registered path needs the records themselves, so they are read from the
                // named node of the context.
                DataBus[] params = txn.getInputData(paramNode);

                prepareExecuteStmt(func, txn, params, resultNode);
                
                SqlStatement[] sql = func.getSqlStatement(txn, params);
                retCode = func.execute(sql, txn, params, resultNode);

                afterExecuteStmt(func, txn, params, resultNode);
            }

            return retCode;
        }
        catch (TxnException te)
        {
            throw te;
        }
        catch (Throwable e)
        {
            throw new TxnDataException(DaoErrorConstants.SQL_EXECUTE_ERROR, "执行SQL语句时产生未知错误", e);
        }
    }

    /**
     * <p>
     * 描述：获取指定函数的SQL语句
     * </p>
     * 
     * @param functionName
     *            函数名称
     * @param txn
     *            TxnContext对象
     * @param param
     *            对应的输入数据
     * @return SQL语句对象SqlStatement
     * @throws TxnException
     */
    public SqlStatement getSqlStatement(String functionName, TxnContext txn, DataBus param) throws TxnException
    {
        DaoFunction func = table.getFunction(functionName);

        if (func == null)
        { // 没有找到注册函数
            throw new TxnDataException(DaoErrorConstants.SQL_FUNC_NOTFOUND, "没有找到函数[" + functionName + "]的配置信息");
        }
        else
        { // 找到注册函数
            DataBus[] params = new DataBus[1];
            params[0] = param;

            SqlStatement sql[] = func.getSqlStatement(txn, params);
            // A function may build several statements, but only the first is returned. A null or
            // empty array is reported with the same missing-function error.
            if (sql == null || sql.length < 1)
            {
                throw new TxnDataException(DaoErrorConstants.SQL_FUNC_NOTFOUND, "没有找到函数[" + functionName + "]的配置信息");
            }
            else
            {
                return sql[0];
            }
        }
    }

    /**
     * <p>
     * 描述：获取指定函数的SQL语句
     * </p>
     * 
     * @param functionName
     *            函数名称
     * @param param
     *            对应的输入数据
     * @return SqlStatement SQL语句对象
     * @throws TxnException
     */
    public SqlStatement getSqlStatement(String functionName, DataBus param) throws TxnException
    {
        // The registered function receives a null context here and must build its statement
        // without one.
        return getSqlStatement(functionName, (TxnContext) null, param);
    }

    private int executeMyFunction(String functionName, TxnContext txn, String paramNode, String resultNode) throws TxnException
    {
        // 派生类中的自定义处理函数签名：(TxnContext, String, String)
        Class[] parameterTypes = { TxnContext.class, String.class, String.class };
        Method theMethod = null;

        try
        {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // are exactly these three; any other handler leads to error 103101.
            theMethod = this.getClass().getMethod(functionName, parameterTypes);
        }
        catch (NoSuchMethodException nsme)
        {
            throw new TxnDataException("103101:类中没有找到该方法", "数据库派生类中没有定义处理函数[" + functionName + "]", nsme);
        }

        Object[] params = { txn, paramNode, resultNode };
        Integer retInt = null;

        try
        {
            // The handler's return value is cast to Integer, so the handler must return int or
            // Integer.
            retInt = (Integer) theMethod.invoke(this, params);
            log.debug("调用数据库自定义函数[" + functionName + "]完成，返回：" + String.valueOf(retInt));
        }
        catch (IllegalAccessException ile)
        {
            throw new TxnDataException("103104:没有存取权限", "没有权限访问方法：[" + functionName + "]的缺省构造函数", ile);
        }
        catch (InvocationTargetException ite)
        {
            // A TxnException thrown inside the handler is unwrapped, so callers see its own code
            // instead of the reflective wrapper.
            if (ite.getCause() != null && (ite.getCause() instanceof TxnException))
            {
                throw (TxnException) ite.getCause();
            }
            else
            {
                throw new TxnDataException("103105:调用目标异常", "调用方法[" + functionName + "]异常", ite);
            }
        }

        return retInt.intValue();
    }

    /**
     * <p>
     * 描述：执行数据库操作之前需要配置的参数
     * </p>
     * 
     * @param func
     *            操作函数
     * @param txn
     *            TxnContext上下文
     * @param params
     *            参数数据节点
     * @param resultNode
     *            结果数据节点名称
     */
    protected abstract void prepareExecuteStmt(DaoFunction func, TxnContext txn, DataBus[] params, String resultNode) throws TxnException;

    /**
     * <p>
     * 描述：执行数据库操作之后要进行的操作
     * </p>
     * 
     * @param func
     *            DaoFunction操作函数
     * @param txn
     *            TxnContext上下文
     * @param params
     *            DataBus参数数据节点
     * @param resultNode
     *            结果数据节点名称
     */
    protected abstract void afterExecuteStmt(DaoFunction func, TxnContext txn, DataBus[] params, String resultNode) throws TxnException;

    /**
     * 
     * <p>
     * 描述：判断一个异常是否是未找到数据的异常
     * </p>
     * 
     * @param error
     *            异常信息
     * @return true 是未找到数据的异常，false 不是未找到数据的异常
     */
    public static boolean sqlNotFound(TxnException error)
    {
        String eCode = error.getErrCode();
        // Only exact equality with ECODE_SQL_NOTFOUND counts; a null code yields false.
        if (eCode != null && eCode.compareTo(DaoErrorConstants.ECODE_SQL_NOTFOUND) == 0)
            return true;
        else
            return false;
    }

    /**
     * Called only from initOnce. Subclasses override it to call registerSQLFunction for each of
     * their handler methods.
     */
    protected void register()
    {
        // 空方法，子类可在该方法中注册所有函数
    }

    protected void registerSQLFunction(String name, int funcType, String desc)
    {
        RegisterFunction func = null;

        // funcType selects the statement kind: 1 select, 2 rowset, 3 insert, 4 delete, 5 update.
        // Each anonymous subclass answers getSqlClause through callStatementFunction.
        switch (funcType)
        {
            case 1 :
            {
                func = new SqlSelect()
                {
                    protected SqlStatement getSqlClause(TxnContext txn, DataBus param) throws TxnException
                    {
                        return callStatementFunction(txn, param);
                    }
                };

                break;
            }
            case 2 :
            {
                func = new SqlRowset()
                {
                    protected SqlStatement getSqlClause(TxnContext txn, DataBus param) throws TxnException
                    {
                        return callStatementFunction(txn, param);
                    }
                };

                break;
            }
            case 3 :
            {
                func = new SqlInsert()
                {
                    protected SqlStatement getSqlClause(TxnContext txn, DataBus param) throws TxnException
                    {
                        return callStatementFunction(txn, param);
                    }
                };

                break;
            }
            case 4 :
            {
                func = new SqlDelete()
                {
                    protected SqlStatement getSqlClause(TxnContext txn, DataBus param) throws TxnException
                    {
                        return callStatementFunction(txn, param);
                    }
                };

                break;
            }
            case 5 :
            {
                func = new SqlUpdate()
                {
                    protected SqlStatement getSqlClause(TxnContext txn, DataBus param) throws TxnException
                    {
                        return callStatementFunction(txn, param);
                    }
                };

                break;
            }
            default :
                // Any other type is only logged, and func stays null, so nothing is registered.
                log.error("不支持函数类型为[" + funcType + "]的函数：" + name);
        }

        if (func != null)
        {
            func.setTable(table);
            func.setFuncName(name);
            func.setFuncType(funcType);
            func.setDescription(desc);

            try
            {
                // Binds the function to the method named name on this object. If that fails, the
                // error is logged and the function is never added to the table.
                func.registerMethod(this, name);
            }
            catch (Exception e)
            {
                log.error("注册函数[" + name + "]时错误", e);
                return;
            }

            // After registration, table.getFunction returns this function, so executeFunction
            // takes the registered path instead of direct reflection.
            table.registerFunction(func);
        }
    }
}
