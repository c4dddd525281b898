/*
 * A web transaction whose prepare step does nothing and whose service step writes the text 版本1
 * into the message field of the record named record.
 */
package cn.rensaza.hot;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.txn.WebAction;

/**
 * <p>Description: 放在WEB-INF/classes中的交易类，测试时改成"版本2"后重新编译</p>
 */
public class HotAction extends WebAction
{
	protected void prepare(TxnContext context) throws TxnException
	{
	}

	protected void txnService(TxnContext context) throws TxnException
	{
		context.getRecord("record").setValue("message", "版本1");
	}
}
