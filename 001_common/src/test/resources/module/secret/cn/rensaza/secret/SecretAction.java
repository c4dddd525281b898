/*
 * A web transaction whose prepare step does nothing and whose service step writes into the
 * record's message field the prefix sar模块: followed by the simple class name of the class loader
 * that loaded this class.
 */
package cn.rensaza.secret;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.txn.WebAction;

/**
 * <p>Description: 加密模块(.sar)中的交易</p>
 */
public class SecretAction extends WebAction
{
	protected void prepare(TxnContext context) throws TxnException
	{
	}

	protected void txnService(TxnContext context) throws TxnException
	{
		context.getRecord("record").setValue("message", "sar模块:" + getClass().getClassLoader().getClass().getSimpleName());
	}
}
