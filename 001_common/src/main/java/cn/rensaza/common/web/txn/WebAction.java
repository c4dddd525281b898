/*
 * Base class for web transaction handlers: execute runs one call through prepare, then either
 * txnService or a public method found by name through reflection, and finally cleanup. initClass
 * must be called before execute, because execute logs through log, which stays null until then.
 * Any exception that is not a TxnException is wrapped into error 999999, and the start and stop
 * times are logged in every case. The request, the transaction code and the node names are kept in
 * fields so the subclass can read them while the call runs.
 */
package cn.rensaza.common.web.txn;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.proxy.config.ParamValues;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 各个类的基本服务类 <br>
 */
public abstract class WebAction {

	/* 系统日志记录功能 */
	protected Logger log = null;

	/* 交易码 */
	protected String txnCode = null;

	/* 本类的类名称 */
	protected String className = null;

	// 请求Node的代表名称
	protected String inputNode = null;

	// 应答Node的代表名称
	protected String outputNode = null;

	/* 记录参数信息 */
	private ParamValues param = new ParamValues();

	/* 客户请求信息 */
	protected HttpServletRequest request = null;

	/**
	 * Parameter signature used by doService: a target method must take exactly one TxnContext.
	 */
	private Class[] types = { TxnContext.class }; // 动态调用的参数类型

	/**
	 * 初始化类 <br>
	 * @param className
	 *            --Class Name
	 */
	public void initClass(String className) {
		log = TxnLogger.getLogger(className);
		this.className = className;
	}

	/**
	 * 进行交易服务处理 <br>
	 * 
	 * @param funcName
	 *            --调用函数名称
	 * @param request
	 *            --客户请求信息
	 * @param context
	 *            --交易上下文
	 */
	public void execute(String funcName, HttpServletRequest request,
			TxnContext context) throws TxnException {
		/* 取得请求和应答节点名称 */
		inputNode = param.getInputNode();
		// Node names come from param, which setParam may replace, and they are read again on every
		// call.
		outputNode = param.getOutputNode();
		this.request = request;

		VoCtrl ctrl = context.getConttrolData();
		txnCode = ctrl.getTxnCode();

		// A null or empty name falls back to txnService, the standard entry point.
		if (funcName == null || funcName.length() == 0) /* 缺省调用名称 */
			funcName = "txnService";

		/* 输出开始调用服务的日志信息 */
		StringBuffer logBuffer = new StringBuffer(128);
		long startTime = Calendar.getInstance().getTimeInMillis();
		logBuffer.append("start call service [");
		logBuffer.append(className);
		logBuffer.append(":");
		logBuffer.append(funcName);
		logBuffer.append("] time:");
		logBuffer.append(String.valueOf(startTime));
		log.info(logBuffer.toString());

		try {
			/* 首先初始化请求信息以及系统的动作信息 */
			prepare(context);
			if (funcName.compareTo("txnService") == 0) /* 系统标准调用 */
				txnService(context);
			else
				doService(funcName, context); /* 转而使用关联出去的函数调用 */
			// cleanup runs only when the call succeeds; after any exception it is skipped.
			cleanup(context); /* 结束并清除本次交易 */
		} catch (TxnException e) {
			log.error("调用服务[" + className + "]时错误");
			// A TxnException is rethrown unchanged so its own code reaches the caller; anything
			// else becomes 999999.
			throw e; /* 这个必须直接抛出 */
		} catch (Exception e) {
			log.error("调用服务[" + className + "]时产生未知错误");
			throw new TxnErrorException("999999:未知的错误",
					"调用服务[" + className + "]时产生未知错误", e);
		} finally {
			/* 输出结束调用服务的日志信息 */
			long stopTime = Calendar.getInstance().getTimeInMillis();
			log.info("stop call service time:" + String.valueOf(stopTime));
		}
	}

	/**
	 * 基本的交易处理服务，相当于处理链可以采用此来处理服务调用 <br>
	 * 
	 * @param context
	 *            --交易调用的上下文
	 */
	protected void txnService(TxnContext context) throws TxnException {
		// The default fails with 999999; a subclass handles the standard call by overriding this
		// method.
		throw new TxnErrorException("999999:未知的错误", "没有找到交易[" + className + ":"
				+ txnCode + "]的处理函数");
	}

	/**
	 * 处理服务项目 <br>
	 * 
	 * @param funcName
	 *            --函数名称
	 * @param context
	 *            --交易调用的上下文
	 */
	protected void doService(String funcName, TxnContext context)
			throws TxnException {
		Method method = null;

		try {
			// getMethod finds only public methods, inherited ones included, so the handler must be
			// public and take a single TxnContext; a missing handler gives 103101.
			method = this.getClass().getMethod(funcName, types);
		} catch (NoSuchMethodException e) {
			throw new TxnErrorException("103101:类中没有找到该方法", "没有找到交易码[" + txnCode
					+ ":" + funcName + "]的处理函数", e);
		}

		try {
			Object[] args = { context };
			method.invoke(this, args);
		} catch (IllegalAccessException ex) {
			throw new TxnDataException("103104:没有存取权限", "没有权限访问交易：["
					+ txnCode + ":" + funcName + "]的缺省构造函数", ex);
		} catch (InvocationTargetException ex) {
			/* 如果抛出的是TxnException，则继续向上抛出 */
			if (ex.getCause() != null && ex.getCause() instanceof TxnException) {
				// A TxnException thrown inside the handler is unwrapped so its code survives;
				// other failures become 103105.
				throw (TxnException) ex.getCause();
			}
			throw new TxnDataException("103105:调用目标异常", "调用交易[" + txnCode + ":"
					+ funcName + "]异常", ex);
		}
	}

	/**
	 * 请求信息处理 <br>
	 * 
	 * @param context
	 *            --交易调用的上下文
	 */
	protected abstract void prepare(TxnContext context) throws TxnException;

	/**
	 * 清除所有的对象，准备下一次的使用 <br>
	 * 
	 * @param context
	 *            --交易调用的上下文
	 */
	protected void cleanup(TxnContext context) throws TxnException {

	}

	/**
	 * @return Returns the param.
	 */
	public ParamValues getParam() {
		return param;
	}

	/**
	 * @param param
	 *            The param to set.
	 */
	public void setParam(ParamValues param) {
		this.param = param;
	}

}
