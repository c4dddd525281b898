package cn.rensaza.common.proxy;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>
 * 标题: 交易代理对象远程创建接口
 * </p>
 * <p>
 * 功能描述: 提供交易代理对象远程创建能力
 * </p>
 */
public interface TxnProxyHome extends EJBHome {
	/**
	 * 创建远程方法
	 * 
	 * @return TxnProxy 交易代理远程对象
	 * @throws CreateException
	 *             创建发生错误时抛出
	 * @throws RemoteException
	 *             远程访问发送错误时抛出
	 */
	public TxnProxy create() throws CreateException, RemoteException;
}
