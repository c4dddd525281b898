package cn.rensaza.common.stubs;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * <p>Description: 替身，代替应用服务器的JTA(本机没有运行应用服务器)：不管理任何资源，
 * 只按线程记住事务状态。提交、回滚之后状态保持为STATUS_COMMITTED、STATUS_ROLLEDBACK，
 * 直到下一次begin；事务进行中再begin时抛出NotSupportedException(不支持嵌套事务)。</p>
 */
public class StubUserTransaction implements UserTransaction
{
	/** JNDI交出的唯一实例 */
	public static final StubUserTransaction INSTANCE = new StubUserTransaction();

	private ThreadLocal status = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return Integer.valueOf(Status.STATUS_NO_TRANSACTION);
		}
	};

	private StubUserTransaction()
	{
	}

	public int getStatus()
	{
		return ((Integer) status.get()).intValue();
	}

	private boolean inTransaction()
	{
		return getStatus() == Status.STATUS_ACTIVE || getStatus() == Status.STATUS_MARKED_ROLLBACK;
	}

	private void checkTransaction()
	{
		if (!inTransaction())
		{
			throw new IllegalStateException("没有进行中的事务");
		}
	}

	public void begin() throws NotSupportedException
	{
		if (inTransaction())
		{
			throw new NotSupportedException("不支持嵌套事务");
		}
		status.set(Integer.valueOf(Status.STATUS_ACTIVE));
	}

	public void commit() throws RollbackException
	{
		checkTransaction();
		boolean rollbackOnly = getStatus() == Status.STATUS_MARKED_ROLLBACK;
		status.set(Integer.valueOf(rollbackOnly ? Status.STATUS_ROLLEDBACK : Status.STATUS_COMMITTED));
		if (rollbackOnly)
		{
			throw new RollbackException("事务已标记为只能回滚");
		}
	}

	public void rollback()
	{
		checkTransaction();
		status.set(Integer.valueOf(Status.STATUS_ROLLEDBACK));
	}

	public void setRollbackOnly()
	{
		checkTransaction();
		status.set(Integer.valueOf(Status.STATUS_MARKED_ROLLBACK));
	}

	/**
	 * The timeout is ignored here; a JTA transaction manager applies it to transactions begun
	 * afterwards.
	 */
	public void setTransactionTimeout(int seconds)
	{
	}
}
