/*
 * Calls a transaction component deployed as a remote EJB. The constructor connects to the
 * container's JNDI URL, looks up a home object under the container's class name, narrows it to
 * TxnProxyHome and creates the TxnProxy, so connection problems surface at construction.
 * callService sends the whole TxnContext across and stores the returned context as the result. A
 * remote failure arrives either as a thrown exception or as a TxnException carried in the context,
 * and both reach the caller as exceptions. begin, commit, rollback and close are empty here.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.TxnProxy;
import cn.rensaza.common.proxy.TxnProxyHome;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.TxnContainer;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpServletRequest;

public class RemoteEJBClient extends TxnProxyClient
{
	protected TxnProxy proxy = null;

	public RemoteEJBClient(TxnContainer container) throws TxnException
	{
		this.container = container;
		String url = container.getUrl();
		String username = container.getUsername();
		String password = container.getPassword();
		// A null or empty URL is rejected with 101001 before any connection is attempted.
		if (url == null || url.equals(""))
		{
			throw new TxnErrorException("101001:找不到EJB容器","找不到EJB容器");
		}

		Properties env = new Properties();
		env.put(javax.naming.Context.PROVIDER_URL,url);
		env.put(Context.INITIAL_CONTEXT_FACTORY,Config.getNamingFactory());
		// Credentials are set only when a username is given, and a null password is sent as "".
		if (username != null)
		{
			env.put(Context.SECURITY_PRINCIPAL, username);
			env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password );
		}
		
		Context ctx = null;
		try 
		{
			ctx = new InitialContext(env);
		}
		catch(Throwable ex)
		{
			// A connection failure is logged with the URL and reported as 101002.
			log.error(new StringBuffer().append("Unable to connect to EJB server at ").append(url).toString());
			throw new TxnErrorException("101002:连接EJB容器时错误"
					,new StringBuffer().append("连接EJB容器[")
													.append(url).append("]时错误").toString());
		}
		
		try 
		{
			// container.getClazz() is used as the JNDI name of the home interface. narrow is used
			// because a remote lookup can return an RMI-IIOP stub that a plain cast would not
			// accept.
			Object objRef = ctx.lookup(container.getClazz());
			TxnProxyHome txExecuteHome = ((TxnProxyHome) PortableRemoteObject.narrow(objRef, TxnProxyHome.class));
			proxy = txExecuteHome.create();
		}
		catch(Throwable ex)
		{
			log.error(new StringBuffer().append("调用服务[").append(url).append("][").append(container.getClazz()).append("]失败").toString());
			throw new TxnErrorException("101003:调用EJB服务时错误"
					,new StringBuffer().append("调用服务[").append(url).append("][").append(container.getClazz()).append("]失败").toString());
		}
	}
	
	protected void register(TxnDefine txn) throws TxnException
	{
		try
		{
			proxy.register(txn);
		}
		catch (Exception ex) 
		{
			log.error(new StringBuffer().append("注册交易[").append(txn.getTxnCode()).append("]失败").toString());
			throw new TxnErrorException("101004:注册EJB服务时错误"
					,new StringBuffer().append("注册交易[").append(txn.getTxnCode()).append("]失败").toString()
					,ex);
		}
	}
	
	protected void callService(ActionDefine action,HttpServletRequest request,TxnContext context) throws TxnException
	{
		TxnContext result = null;
		
		try
		{
			// Clearing the exception first means a TxnException found after the call comes from
			// this call, not from an earlier one that used the same context.
			context.setTxnException(null);
			result = proxy.callService(context);
			context.setResult(result);
		}
		catch (Exception ex)
		{
			log.error(new StringBuffer().append("调用服务[").append(container.getName()).append("]失败").toString());
			// Transport or remote failures become 101003, with the cause attached.
			throw new TxnErrorException("101003:调用EJB服务时错误"
					,new StringBuffer().append("调用服务[").append(container.getName()).append("]失败").toString()
					,ex);
		}
		// The remote component can report failure by recording a TxnException on the context
		// instead of throwing. It is rethrown unchanged so that TxnClient rolls back.
		TxnException txnEx = context.getTxnException();
		if (txnEx!= null)
		{
			log.error(new StringBuffer().append("调用服务[").append(container.getName()).append("]错误").toString());
			throw txnEx;
		}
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
