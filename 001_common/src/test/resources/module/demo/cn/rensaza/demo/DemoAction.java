/*
 * A transaction from a test module that writes into the record the simple class name of the class
 * loader that defined it.
 */
package cn.rensaza.demo;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.txn.WebAction;

/**
 * <p>Description: 测试模块的交易：说明自己由哪个类装载器定义</p>
 */
public class DemoAction extends WebAction
{
	protected void prepare(TxnContext context) throws TxnException
	{
	}

	protected void txnService(TxnContext context) throws TxnException
	{
		// Reads getClass() at run time, so the name comes from the loader of this class, not of
		// WebAction.
		context.getRecord("record").setValue("message", "jar模块:" + getClass().getClassLoader().getClass().getSimpleName());
	}
}
