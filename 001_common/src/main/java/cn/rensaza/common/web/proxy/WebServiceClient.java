/*
 * Stands for a component type that is not supported. The constructor always throws, so no instance
 * can be created. register and callService throw the same 101005 error, naming the container type,
 * and the transaction hooks do nothing.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.TxnContainer;

import javax.servlet.http.HttpServletRequest;

public class WebServiceClient extends TxnProxyClient {

	public WebServiceClient(TxnContainer container) throws TxnException {
		this.container = container;
		// The message reads the type from the constructor parameter, and the error is raised
		// unconditionally.
		throw new TxnErrorException("101005:业务组件类型错误",
				"不支持的组件类型[" + container.getType() + "]");
	}

	protected void register(TxnDefine txn) throws TxnException {
		throw new TxnErrorException("101005:业务组件类型错误",
				"不支持的组件类型[" + container.getType() + "]");
	}

	public void begin(TxnContext context) throws TxnException {
	}

	public void commit(TxnContext context) throws TxnException {
	}

	public void rollback(TxnContext context) {
	}

	public void close() {
	}

	protected void callService(ActionDefine action, HttpServletRequest request,
			TxnContext context) throws TxnException {
		throw new TxnErrorException("101005:业务组件类型错误",
				"不支持的组件类型[" + container.getType() + "]");
	}

}
