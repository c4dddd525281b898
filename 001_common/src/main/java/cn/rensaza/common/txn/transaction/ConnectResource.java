/*
 * Adapts the DaoResource transaction steps to the ConnectFactory singleton; each method ignores
 * the TxnContext and makes the one matching factory call.
 */
package cn.rensaza.common.txn.transaction;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;

/**
 * <p>Description: 用当前线程的数据库连接(ConnectFactory)完成交易的事务：连接在首次使用时打开，
 * 提交或回滚全部连接，释放时关闭</p>
 */
public class ConnectResource extends DaoResource
{
	public void begin(TxnContext txn) throws TxnException
	{
		ConnectFactory.getInstance().begin();
	}

	public void rollback(TxnContext txn) throws TxnException
	{
		ConnectFactory.getInstance().rollback();
	}

	public void commit(TxnContext txn) throws TxnException
	{
		ConnectFactory.getInstance().commit();
	}

	public void release() throws TxnException
	{
		// Kept apart from commit and rollback so a caller can release after either outcome.
		ConnectFactory.getInstance().close();
	}
}
