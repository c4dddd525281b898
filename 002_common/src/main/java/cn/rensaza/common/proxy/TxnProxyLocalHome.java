package cn.rensaza.common.proxy;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * <p>
 * 标题: 交易代理本地对象创建接口
 * </p>
 * <p>
 * 功能描述: 提供交易代理本地对象的创建能力
 * </p>
 */
public interface TxnProxyLocalHome extends EJBLocalHome {
	/**
	 * 创建本地对象
	 * 
	 * @return TxnProxyLocal 交易代理本地对象
	 * @throws CreateException
	 *             创建发生错误时抛出
	 */
	public TxnProxyLocal create() throws CreateException;
}
