/*
 * Session bean that owns one TxnBroker per instance and forwards every call to it. callService
 * runs the whole sequence itself (begin, call, commit or rollback, then release) and returns
 * errors inside the context. The separate begin, commit, rollback and release methods let a remote
 * caller drive the same steps, in that order, one call at a time.
 */
package cn.rensaza.common.txn.service;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.exception.TxnWarnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.TxnDefine;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * <p>Description: 交易代理的会话Bean(远程接口TxnProxy，Home为TxnProxyHome，描述在META-INF/ejb-jar.xml)，
 * 把调用转给TxnBroker。RemoteEJBClient不管理远程的事务，所以callService自己开启、提交或回滚
 * 并释放数据库事务；交易异常不抛出，放在返回的上下文中。</p>
 */
public class TxnProxyBean implements SessionBean
{
	private static final long serialVersionUID = 200611110101001005L;

	private TxnBroker broker = null;

	public void ejbCreate() throws CreateException
	{
		try
		{
			// The broker is built once per bean instance; a failure becomes CreateException, so
			// creation fails rather than leaving broker null for later calls.
			broker = new TxnBroker();
		}
		catch (TxnException ex)
		{
			throw new CreateException("生成交易代理时错误：" + ex.getMessage());
		}
	}

	public void register(TxnDefine txn) throws RemoteException
	{
		try
		{
			// Failure is wrapped in RemoteException carrying the transaction code and the original
			// exception as its cause.
			broker.register(txn);
		}
		catch (TxnException ex)
		{
			throw new RemoteException("注册交易[" + txn.getTxnCode() + "]失败", ex);
		}
	}

	/**
	 * 警告同本进程内的PojoClient一样照常提交，再随上下文带回
	 */
	public TxnContext callService(TxnContext context)
	{
		try
		{
			// A TxnWarnException is caught inside the inner try, so the work is still committed
			// and the warning is stored on the context. Any other TxnException from begin, the
			// call or commit rolls back and is stored rather than thrown, so callers must inspect
			// the returned context.
			broker.begin(context);
			try
			{
				broker.callService(context);
			}
			catch (TxnWarnException ex)
			{
				context.setTxnException(ex);
			}
			broker.commit(context);
		}
		catch (TxnException ex)
		{
			broker.rollback(context);
			context.setTxnException(ex);
		}
		finally
		{
			// Runs after commit and after rollback alike, so the broker's resources are freed
			// whatever the outcome.
			broker.release();
		}
		return context;
	}

	public void begin(TxnContext context) throws TxnException
	{
		broker.begin(context);
	}

	public void commit(TxnContext context) throws TxnException
	{
		broker.commit(context);
	}

	public void rollback(TxnContext context)
	{
		broker.rollback(context);
	}

	public void release()
	{
		broker.release();
	}

	public void setSessionContext(SessionContext ctx)
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}
}
