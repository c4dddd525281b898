package cn.rensaza.common.proxy;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.TxnDefine;

import javax.ejb.EJBLocalObject;

/**
 * <p>
 * 标题: 交易代理本地接口
 * </p>
 * <p>
 * 功能描述: 定义交易代理EJB对象的本地访问接口，保证以ejb对象实现的代理在本地运行接口不发生改变。
 * </p>
 */
public interface TxnProxyLocal extends EJBLocalObject, TxnTransaction {
	/**
	 * 注册，根据传入的交易定义，将交易定义、函数对象的交易定义编译成便于用户直接使用的形式。
	 * 
	 * @param oTxn
	 *            包含了交易定义的信息
	 */
	public void register(TxnDefine oTxn);

	/**
	 * 事物执行。 </br>
	 * 步骤一，注册交易定义对象 </br>
	 * 步骤二，运用上下文注册监听器（交易流程）。 </br>
	 * 步骤三，运用上下文注册调用链的函数对象 </br>
	 * 步骤四，调用上下文运行监听器。 </br>
	 * 步骤五，调用函数链中的函数以服务的方式获得交易所需资源。 </br>
	 * 步骤六，处理交易事务的抛出的异常。事务执行结束。 </br>
	 * 
	 * @param oTxnContext
	 *            交易上下文环境
	 * @return TxnContext 返回交易上下文环境
	 */
	public TxnContext callService(TxnContext oTxnContext);
}
