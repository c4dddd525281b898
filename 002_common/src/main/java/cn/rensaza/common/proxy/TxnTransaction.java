package cn.rensaza.common.proxy;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

/**
 * <p>
 * 标题: 交易管理接口
 * </p>
 * <p>
 * 功能描述: 定义交易的基本接口，本接口定义交易管理者应当提供的管理能力
 * </p>
 */
public interface TxnTransaction {
	/**
	 * 交易启动。 如果是缺省状态，就初始化交易上下文。见下表。 交易状态 交易行为 初始化 初始化交易上下文 登录 取得用户信息
	 * 已登录 什么也不干 提交 抛出异常 回滚 抛出异常 关闭 抛出异常
	 * 
	 * @param oTxnContext
	 *            交易上下文
	 * @throws TxnException
	 *             交易处理过程中的异常
	 */
	public void begin(TxnContext oTxnContext) throws TxnException;

	/**
	 * 提交事务。 将对数据库所进行的修改进行永久性保存，在发生故障的情况下数据库可以通过日志等方
	 * 式恢复这些修改。完成了事务的一般操作。 交易状态：事务行为 初始化： 抛出异常 登录： 抛出异常 已登录：
	 * 进行提交事务行为 提交： 抛出异常 回滚： 抛出异常 关闭： 抛出异常
	 * 
	 * @param oTxnContext
	 *            交易上下文
	 * @throws TxnException
	 *             事务处理过程中的异常
	 */
	public void commit(TxnContext oTxnContext) throws TxnException;

	/**
	 * 回滚事务。 取消数据库管理系统对该本地事务中所进行的数据修改,并将数据库恢复到开始该次事务之前的状 态。完成了事务的一般操作。
	 * 交易状态：事务行为 初始化： 抛出异常 登录： 抛出异常 已登录： 进行回滚行为 提交： 抛出异常 回滚：
	 * 抛出异常 关闭： 抛出异常
	 * 
	 * @param oTxnContext
	 *            交易上下文
	 */
	public void rollback(TxnContext oTxnContext);

	/**
	 * 关闭交易。 关闭交易的过程中需要去除不再需要的交易资源。完成了事务的一般操作。 交易状态：事务行为 初始化： 抛出异常 登录： 抛出异常
	 * 已登录： 进行关闭行为 提交： 进行关闭行为 回滚： 进行关闭行为 关闭： 抛出异常
	 */
	public void release();
}
