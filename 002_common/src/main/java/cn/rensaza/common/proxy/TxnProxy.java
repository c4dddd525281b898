package cn.rensaza.common.proxy;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.TxnDefine;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * <p>
 * 标题: 交易代理远程接口
 * </p>
 * <p>
 * 功能描述: 定义交易代理对象的调用原型。该对象本身称之为经典的“巨型方法”，是其它函数对象的集成者。
 * 该函数按照流程的定义、外部的配置、限制条件以及用户请求参数，反复调用外部对象实现一个完整的事物。
 * 本函数对象本质上是一个状态机的驱动程序，在配置的影响下调度流程运行并管理事物的状态。
 * 作为一名战士，它要忠实执行交给它的任务，只负责事物的逻辑运转，而不关心任务的内容。
 * </p>
 */
public interface TxnProxy extends EJBObject, TxnTransaction {
	/**
	 * 注册，根据传入的交易定义，将交易定义、函数对象的交易定义编译成便于用户直接使用的形式。
	 * 
	 * @param oTxn
	 *            包含了交易定义的信息
	 * @throws RemoteException
	 *             注册过程失败的时候被调用
	 */
	public void register(TxnDefine oTxn) throws RemoteException;

	/**
	 * 事物执行。 </br>
	 * 步骤一，注册交易定义对象 </br>
	 * 步骤二，运用上下文注册监听器（交易流程）。 </br>
	 * 步骤三，运用上下文注册调用链的函数 </br>
	 * 步骤四，调用上下文运行监听器。 </br>
	 * 步骤五，调用函数链中的函数以服务的方式获得交易所需资源。 </br>
	 * 步骤六，处理交易事务的抛出的异常。事务执行结束。 </br>
	 * 
	 * @param oTxnContext
	 *            交易上下文环境
	 * @return TxnContext 返回交易上下文环境
	 * @throws RemoteException
	 *             处理过程失败的时候被调用
	 */
	public TxnContext callService(TxnContext oTxnContext) throws RemoteException;
}
