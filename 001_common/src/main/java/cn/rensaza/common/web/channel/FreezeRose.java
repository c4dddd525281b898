package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Abstract plugin base whose register call stores the registering instance as a process-wide
 * singleton. Subclasses run an action against a TxnContext and map a TxnException to the
 * TxnForward that handles it.
 */
public abstract class FreezeRose implements Plugin {
	/**
	 * 日志的对象
	 */
	protected static Logger log = TxnLogger.getLogger(FreezeRose.class.getName());

	/**
	 * Null until register is first called; each call overwrites it, so the last registered plugin
	 * wins and getInstance returns null before any registration.
	 */
	private static FreezeRose instance = null;

	public void register(String pluginName, Class pluginClass) {
		log.info("注册插件[" + pluginName + "] ==> [" + pluginClass.getName());
		instance = this;
	}

	public static FreezeRose getInstance() {
		return instance;
	}

	public abstract TxnForward execute(ActionDefine action,
			TxnContext context, HttpServletRequest request,
			HttpServletResponse response);

	/**
	 * 取得交易异常对应的处理
	 */
	public abstract TxnForward getActionForward(ActionDefine action,
			HttpServletRequest request, TxnContext context, TxnException e);
}
