/*
 * Runs a web action in process, with empty transaction and registration hooks. callService takes
 * the first step of the action, logs start and stop times, and routes unexpected failures into a
 * TxnErrorException carrying the transaction code. execute looks the step's bean up by name
 * through TxnClassFactory and accepts it only if it is a WebAction. It then initializes the bean
 * with its name and the step's initial values, and calls the step's function with the request and
 * context.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.TxnContainer;
import cn.rensaza.common.web.txn.WebAction;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class WebContainerClient extends TxnProxyClient {

	/**
	 * The given container is not stored, so the inherited container field stays null for instances
	 * built here.
	 */
	public WebContainerClient(TxnContainer container) throws TxnException {
	}

	public void begin(TxnContext context) throws TxnException {
	}

	public void commit(TxnContext context) throws TxnException {
	}

	public void rollback(TxnContext context) {
	}

	protected void register(TxnDefine txn) throws TxnException {
	}

	public void close() {
	}

	protected void callService(ActionDefine action, HttpServletRequest request,
			TxnContext context) throws TxnException {
		StepDefine[] stepList = action.getStepList();
		// A null or empty step list makes the call a silent no-op.
		if (stepList == null || stepList.length < 1) {
			return;
		}

		int i = 0;
		// Only index 0 runs. For an action with three steps, only the first step's bean is called.
		StepDefine step = stepList[i];

		long startTime = Calendar.getInstance().getTimeInMillis();
		log.info("start call time:" + String.valueOf(startTime));

		try {
			execute(step, request, context);
		} catch (TxnException e) {
			throw e;
		} catch (Throwable e) {
			throw new TxnErrorException("999999:未知的错误", "调用业务"
					+ action.getTxnCode() + "时意外错误", e);
		} finally {
			// Runs on success and on failure, so every start log line is matched by a stop line.
			long stopTime = Calendar.getInstance().getTimeInMillis();
			log.info("stop call time:" + String.valueOf(stopTime));
		}
	}

	protected void execute(StepDefine step, HttpServletRequest request,
			TxnContext context) throws TxnException {
		WebAction txnService = null;
		String beanName = step.getBeanName();
		Object obj = TxnClassFactory.getInstance().getObject(this, beanName);
		// A null result also fails this test and reaches the else branch. Because instanceof has
		// already passed, the cast below cannot fail.
		if (obj instanceof WebAction) {
			try {
				txnService = (WebAction) obj;
			} catch (ClassCastException e) {
				throw new TxnErrorException("101004:加载业务组件时错误", "生成类["
						+ beanName + "]的实例时错误，不是有效的业务组件", e);
			}
			// 初始化业务对象
			txnService.initClass(beanName);
			txnService.setParam(step.getInitValues());
			String funcName = step.getFuncName();
			txnService.execute(funcName, request, context);
		} else {
			throw new TxnErrorException("101004:加载业务组件时错误", "不是有效的业务组件");
		}
	}

}
