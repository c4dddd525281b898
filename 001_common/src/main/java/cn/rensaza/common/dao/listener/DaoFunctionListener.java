package cn.rensaza.common.dao.listener;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoFunction;

/**
 * 数据访问函数监听器接口 用户可以扩展该接口实现特殊的额外处理定义的操作
 * 
 */
public interface DaoFunctionListener
{
    /**
     * 初始化监听器
     * @param daoFunction 调用监听器的数据访问函数
     * @throws TxnException 抛出异常
     */
    void init(DaoFunction daoFunction) throws TxnException;
    
    /**
     * 在执行SQL语句之前调用该方法 可以在执行具体的SQL语句之前改变一些变量的值等
     * @param sqlStmts SQL语句
     * @param txnContext 交易上下文
     * @param outputData 数据缓存
     * @param tableName 数据缓存表名
     * @throws TxnException 抛出异常
     */
    void prepareExecuteStmt(SqlStatement[] sqlStmts, TxnContext txnContext,
            DataBus[] outputData, String tableName) throws TxnException;

    /**
     * 在执行SQL语句之后调用该方法 可以对用户输出数据进行二次加工处理等
     * @param sqlStmts SQL语句
     * @param txnContext 交易上下文
     * @param outputData 数据缓存
     * @param tableName 数据缓存表名
     * @throws TxnException 抛出异常
     */
    void afterExecuteStmt(SqlStatement[] sqlStmts, TxnContext txnContext,
            DataBus[] outputData, String tableName) throws TxnException;
}
