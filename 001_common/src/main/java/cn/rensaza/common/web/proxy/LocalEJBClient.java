/*
 * Rejects the "local-ejb" container type. The constructor stores the container and then always
 * throws error 101005 naming its type, so getProxy never caches an instance of this class.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.TxnProxyLocal;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.TxnContainer;

import javax.servlet.http.HttpServletRequest;

public class LocalEJBClient extends TxnProxyClient
{
	
	protected TxnProxyLocal proxy = null;
	
	public LocalEJBClient(TxnContainer container) throws TxnException
	{
		this.container = container;
		throw new TxnErrorException("101005:业务组件类型错误"
				,new StringBuffer().append("不支持的组件类型[").append(container.getType()).append("]").toString());
	}
	
	protected void register(TxnDefine txn) throws TxnException
	{
		proxy.register(txn);
	}
	
	protected void callService(ActionDefine action,HttpServletRequest request,TxnContext context) throws TxnException
	{
		// callService raises the same 101005 error, while begin, commit, rollback and close do
		// nothing.
		throw new TxnErrorException("101005:业务组件类型错误"
				,new StringBuffer().append("不支持的组件类型[").append(container.getType()).append("]").toString());
	}

	public void begin(TxnContext context) throws TxnException 
	{
		
	}

	public void commit(TxnContext context) throws TxnException 
	{
		
	}

	public void rollback(TxnContext context) 
	{
		
	}

	public void close() 
	{
		
	}

}
