/*
 * Runs transactions against a plain Java component in the same JVM. The constructor asks
 * TxnClassFactory for an object of the container's class and keeps it as a TxnProxyPojo. register,
 * callService, begin, commit, rollback and close then each delegate straight to that object.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.TxnProxyPojo;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.TxnContainer;

import javax.servlet.http.HttpServletRequest;

public class PojoClient extends TxnProxyClient
{
	protected TxnProxyPojo proxy = null;
	
	public PojoClient(TxnContainer container) throws TxnException
	{
		this.container = container;
		
		//create proxy object
		try {
			TxnClassFactory factory = TxnClassFactory.getInstance();
			// A failed load and a class that is not a TxnProxyPojo (a ClassCastException) both
			// land in the catch and become TxnDataException 101000 naming the class, with the
			// cause attached.
			proxy =  	 (TxnProxyPojo) factory.getObject(container, container.getClazz());
		}
		catch (Exception ex) 
		{
			throw new TxnDataException("101000:加载交易代理时错误"
					,new StringBuffer().append("加载交易代理组件[").append(container.getClazz()).append("]时错误").toString()
					,ex);
		}
	}
	
	protected void register(TxnDefine txn) throws TxnException
	{
		proxy.register(txn);
	}
	
	protected void callService(ActionDefine action,HttpServletRequest request,TxnContext context) throws TxnException
	{
		// Only the context is passed on; the action and request are not used here.
		proxy.callService(context);
	}
	
	public void begin(TxnContext context) throws TxnException
	{
		proxy.begin(context);
	}
	
	public void commit(TxnContext context) throws TxnException
	{
		proxy.commit(context);
	}
	
	public void rollback(TxnContext context)
	{
		proxy.rollback(context);
	}
	
	public void close()
	{
		// Any Throwable from release is logged rather than thrown, so close does not propagate
		// errors to the caller.
		try
		{
			proxy.release();
		}
		catch (Throwable ex) 
		{
			log.error("释放数据库连接时错误",ex);
		}
	}
}
