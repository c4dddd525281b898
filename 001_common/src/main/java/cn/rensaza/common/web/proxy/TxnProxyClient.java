/*
 * Base for proxies that run a business action inside a transaction. Subclasses supply the begin,
 * commit, rollback and close hooks, the registration step and callService. This class wraps those
 * hooks with one instance flag, so begin runs only while no transaction is open, and commit or
 * rollback run only after a begin. doService opens the transaction and then calls callService,
 * leaving commit, rollback and release to the caller. register(ActionDefine) copies the action's
 * settings into a TxnDefine and passes it to the abstract register.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsFileInfo;
import cn.rensaza.common.web.config.TxnContainer;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public abstract class TxnProxyClient {

	protected static Logger log = TxnLogger.getLogger(TxnProxyClient.class
			.getName());

	/** 事务标志，false-未启动事务；true-已启动事务 */
	private boolean transactionFlag = false;

	/**
	 * Stays null until a subclass assigns it, and getName and getType dereference it, so calling
	 * them before then throws NullPointerException.
	 */
	protected TxnContainer container = null;

	public String getName() {
		return container.getName();
	}

	public String getType() {
		return container.getType();
	}

	// 注册业务组件
	protected abstract void register(TxnDefine txn) throws TxnException;

	protected void register(ActionDefine action) throws TxnException {
		TxnDefine txn = new TxnDefine();

		txn.setTxnCode(action.getTxnCode());
		txn.setTxnType(action.getTxnType());
		txn.setLogFlag(action.getLogFlag());
		txn.setFlowId(action.getFlowId());
		txn.setDescription(action.getDescription());
		txn.setStepList(action.getStepList());
		// getFileInfo must not return null. The sort name is taken from the menu description, not
		// from the menu name.
		StrutsFileInfo fileInfo = action.getFileInfo();
		txn.setSortName(fileInfo.getMenuDescription());
		txn.setMenuName(fileInfo.getMenuName());
		register(txn);
	}

	// 执行业务处理
	protected abstract void callService(ActionDefine action,
			HttpServletRequest request, TxnContext context) throws TxnException;

	// 调用业务
	protected void doService(ActionDefine action, HttpServletRequest request,
			TxnContext context) throws TxnException {
		beginTransaction(context);
		callService(action, request, context);
	}

	// 启动事务处理
	protected void beginTransaction(TxnContext context) throws TxnException {
		if (!this.transactionFlag) {
			// The flag is set before begin runs, so if begin throws, the flag stays true and a
			// later rollbackTransaction still calls rollback.
			this.transactionFlag = true;
			begin(context);
		}
	}

	// 回退事务处理
	protected void rollbackTransaction(TxnContext context) {
		if (!this.transactionFlag) {
			return;
		}

		rollback(context);
		// Cleared only after rollback returns, so a second rollbackTransaction call is a no-op.
		this.transactionFlag = false;

		return;
	}

	// 提交事务处理
	protected void commitTransaction(TxnContext context) throws TxnException {
		if (!this.transactionFlag) {
			return;
		}

		// If commit throws, the flag stays true, so a following rollbackTransaction still rolls
		// back.
		commit(context);
		this.transactionFlag = false;
	}

	protected void release() {
		// Drops the flag without committing or rolling back, then frees resources through close.
		this.transactionFlag = false;
		close();
	}

	// 启动事务处理
	protected abstract void begin(TxnContext context) throws TxnException;

	// 提交事务处理
	protected abstract void commit(TxnContext context) throws TxnException;

	// 回退事务处理
	protected abstract void rollback(TxnContext context);

	// 资源释放
	protected abstract void close();

}
