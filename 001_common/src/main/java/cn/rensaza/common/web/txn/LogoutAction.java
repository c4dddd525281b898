/*
 * Sign-out transaction that logs the session's username and invalidates the HTTP session.
 */
package cn.rensaza.common.web.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

import javax.servlet.http.HttpSession;

/**
 * <p>Description: 签退交易(999998)，在servlet类型的交易容器中运行，注销用户的Session</p>
 */
public class LogoutAction extends WebAction {

	protected void prepare(TxnContext context) throws TxnException {
	}

	/**
	 * 注销当前用户的Session，以后的交易需要重新签到
	 */
	protected void txnService(TxnContext context) throws TxnException {
		// false keeps a request that has no session from creating one just to invalidate it.
		HttpSession session = request.getSession(false);
		if (session != null) {
			log.info("用户[" + session.getAttribute("username") + "]签退");
			session.invalidate();
		}
	}
}
