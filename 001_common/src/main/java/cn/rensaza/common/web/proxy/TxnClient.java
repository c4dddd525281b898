/*
 * Coordinates the transaction calls made on the current thread. getInstance keeps one TxnClient in
 * ThreadValue's local map. callService picks a proxy client for the action's container through
 * getProxy, checks permissions, and then wraps doService in begin and commit, rolling back on a
 * TxnException. A depth counter in ThreadValue lets nested callService calls share one JTA
 * transaction, which only the outermost level starts and ends. release ends the thread's work: it
 * clears the depth, rolls back any open JTA transaction, releases the proxies and drops this
 * client from the map.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.exception.TxnWarnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.txn.transaction.TransFactory;
import cn.rensaza.common.web.auth.CheckFactory;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.TxnContainer;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;

/**
 * 交易代理客户端<br>
 * 1、缓存交易代理组件<br>
 * 2、开启、提交、回退事务 <br> 
 * 3、提供注册方法<br>
 * 4、提供调用业务处理方法<br>
 */
public class TxnClient
{
	protected static Logger log = TxnLogger.getLogger(TxnClient.class.getName());

	private static final String TXN_CLIENT_NODE = "txn-client-node";

	//存放事务代理的列表
	protected ArrayList proxyList = new ArrayList();

	//JTA事务
	protected UserTransaction ut = null;
	
	private TxnClient()
	{
		
	}
	
	public static TxnClient getInstance()
	{
		// The client is created on first use and stored in the map, so later calls that get the
		// same map reuse its cached proxies and its open JTA transaction.
		HashMap localValue = ThreadValue.getLocalValue();
		TxnClient client = (TxnClient) localValue.get(TXN_CLIENT_NODE);
		if(client == null)
		{
			client = new TxnClient();
			localValue.put(TXN_CLIENT_NODE, client);
		}
		
		return client;
	}
	
	public void registerAction(ActionDefine action) throws TxnException
	{
		TxnProxyClient proxy = this.getProxy(action.getContainer());
		proxy.register(action);
	}

	public void callService(ActionDefine action,HttpServletRequest request,TxnContext context) throws TxnException
	{
		TxnProxyClient proxy = this.getProxy(action.getContainer());

		//设置控制信息
		VoCtrl ctrl = context.getConttrolData();
		ctrl.setTxnCode(action.getTxnCode());
		
		//通过request进行权限检查
		if (request != null)
		{
			CheckFactory.getInstance().checkTxn(request, action);
		}
		//事务开启
		begin(context);		
		//调用业务方法
		try
		{
			proxy.doService(action,request,context);
		}
		catch (TxnWarnException ex) 
		{
			log.warn(new StringBuffer().append("调用服务[").append(action.getTxnCode()).append("]时出现警告").toString(),ex);
		}
		catch (TxnException ex)
		{
			rollback(context);
			throw ex;
		}
		try
		{
			// If the JTA commit throws, the depth has not yet been lowered and ut is still set.
			// The rollback below therefore still sees the outermost level and rolls ut back.
			commit(context);
		}
		catch (TxnException ex)
		{
			rollback(context);
			throw ex;
		}
	}

	/**
	 * 根据组件类型和名称，找出并返回代理对象。
	 * 从容器中查找，如果找不到，则生成一个，并且放入到容器中
	 * 
	 * @param container
	 * @return 代理对象
	 * @throws TxnException
	 */
	protected TxnProxyClient getProxy(TxnContainer container)  throws TxnException
	{
		TxnProxyClient proxyClient = null;

		String type = container.getType();
		String name = container.getName();
		
		//如果是web交易，则直接调用代理与客户端通讯
		if (type.compareTo("servlet") == 0)
		{
			proxyClient = new WebContainerClient(container);
		}
		else
		{
			//从容器中查找
			for (int i = 0; i < proxyList.size(); i++)
			{
				proxyClient = (TxnProxyClient) proxyList.get(i);
				if (proxyClient.getName().compareTo(name) == 0)
				{
					return proxyClient;
				}
			}
			
			if (type.compareTo("javabean") == 0)
			{
				proxyClient = new PojoClient(container);
			}
			else if (type.compareTo("local-ejb") == 0)
			{
				proxyClient = new LocalEJBClient(container);
			}
			else if (type.compareTo("remote-ejb") == 0)
			{
				proxyClient = new RemoteEJBClient(container);
			}
			else if (type.compareTo("jms") == 0)
			{
				proxyClient = new JmsClient(container);
			}
			else if(type.compareTo("webservice") == 0)
			{
				proxyClient = new WebServiceClient(container);
			}
			else
			{ 
				throw new TxnErrorException("101005:业务组件类型错误"
						,new StringBuffer().append("不支持的组件类型[").append(type).append("]").toString());
			}
			//加入代理对象数组，以备再次调用
			proxyList.add(proxyClient);
		}
		return proxyClient;
	}

	/**
	 * 启动事务
	 *
	 */
	protected void begin(TxnContext context) throws TxnException
	{
		// The depth counts open begin calls on this thread. For example, the outer begin goes 0 to
		// 1 and starts JTA, a nested begin goes 1 to 2 and does nothing, the nested commit goes 2
		// to 1, and the outer commit goes 1 to 0 and commits.
		int nestedCnt = ThreadValue.getTransactionDepth();
		ThreadValue.setTransactionDepth(nestedCnt + 1);

		if (nestedCnt == 0 && ut == null)
		{
			ut = JtaFactory.getInstance().lookup();
			// With JTA unsupported, lookup returns null and the depth stays raised, so the
			// matching commit or rollback still balances it.
			if (ut == null)
			{
				return;
			}
			try
			{
				ut.begin();
				log.info("启动JTA事务");
			}
			catch (Exception ex)
			{
				// ut and the depth are restored here because callService does not call rollback
				// when begin throws.
				ut = null;
				ThreadValue.setTransactionDepth(nestedCnt);
				throw new TxnErrorException("102113:处理JTA事务时错误"
						,"开始JTA事务时错误"    ,ex);
			}
		}
	}
	
	/**
	 * 提交事务
	 *
	 */
	protected void commit(TxnContext context)  throws TxnException
	{
		int nestedCnt = ThreadValue.getTransactionDepth();
		
		if(nestedCnt > 0)
		{
			nestedCnt--;
			if (nestedCnt == 0)
			{
				if (ut != null)
				{
					try
					{	
						ut.commit();
						ut = null;
						log.info("提交JTA事务");
					}
					catch (Throwable ex)
					{
						throw new TxnErrorException("102114:处理JTA事务时错误"
								,"提交JTA事务错误"    ,ex);
					}
				}
				// Each cached proxy gets commitTransaction only at the outermost level, after the
				// JTA commit succeeds.
				for(int i = 0 ; i <proxyList.size(); i++)
				{
					TxnProxyClient proxy = (TxnProxyClient) proxyList.get(i);
					proxy.commitTransaction(context);
				}
			}
			ThreadValue.setTransactionDepth(nestedCnt);
		}
	}
	
	/**
	 * 回退事务
	 *
	 */
	protected void rollback(TxnContext context)
	{
		int nestedCnt = ThreadValue.getTransactionDepth();
		TxnProxyClient proxy = null;
		
		if (nestedCnt > 0)
		{
			nestedCnt--;
			// Unlike commit, rollback lowers the depth before doing any work, and a failed JTA
			// rollback is only logged.
			ThreadValue.setTransactionDepth(nestedCnt);
			if (nestedCnt == 0)
			{
				if (ut != null)
				{
					try
					{
						ut.rollback();
						log.info("撤销JTA事务");
					}
					catch (Throwable ex)
					{
						log.error("撤销JTA事务错误", ex);
					}
					finally
					{
						ut = null;
					}
				}
				
				for(int i = 0 ; i <proxyList.size(); i++)
				{
					proxy = (TxnProxyClient) proxyList.get(i);
					proxy.rollbackTransaction(context);
				}
			}
		}
	}
	
	public void release()
	{
		TxnProxyClient proxy = null;
		// The depth is forced to zero whatever the nesting, and any JTA transaction still open is
		// rolled back.
		ThreadValue.setTransactionDepth(0);
		if (ut != null)
		{
			try
			{
				ut.rollback();
				log.info("撤销JTA事务");
			}
			catch (Throwable ex)
			{
				log.error("撤销JTA事务错误", ex);
			}
			finally
			{
				ut = null;
			}
		}

		for(int i = 0; i < proxyList.size(); i++)
		{
			proxy = (TxnProxyClient)proxyList.get(i);
			proxy.release();
		}

		// 页面在交易之外读取代码表时取得的数据库连接
		try
		{
			// Also releases the DAO manager's connection, which pages take when they read code
			// tables outside a transaction; errors are only logged.
			TransFactory.getDaoManager().release();
		}
		catch (Throwable ex)
		{
			log.error("释放数据库连接时错误", ex);
		}
		
		HashMap localValue = ThreadValue.getLocalValue();
		// Removing the entry makes the next getInstance on this thread build a new client with an
		// empty proxy list.
		localValue.remove(TXN_CLIENT_NODE);
	}
	
}
