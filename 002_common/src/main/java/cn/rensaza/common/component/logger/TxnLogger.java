package cn.rensaza.common.component.logger;

import org.apache.log4j.Logger;

/**
 * <p>Description: 系统日志，由TxnLoggerFactory按配置的级别创建，并提供跟踪(TRACE)标记</p>
 */
public class TxnLogger extends Logger {
	/** 日志工厂，创建时读取日志配置并设置log4j */
	private static final TxnLoggerFactory factory = new TxnLoggerFactory();

	/**
	 * 构造函数，由TxnLoggerFactory调用
	 * @param name 日志名称
	 */
	public TxnLogger(String name) {
		super(name);
	}

	/**
	 * 取日志对象
	 * @param name 日志名称
	 * @return TxnLogger
	 */
	public static Logger getLogger(String name) {
		// The factory is only used when a name is first requested; later calls return the same
		// logger.
		return Logger.getLogger(name, factory);
	}

	/**
	 * 是否处于跟踪模式(日志级别配置为TRACE)
	 */
	public boolean isTraceEnabled() {
		// Reads the flag shared through the factory instead of checking this logger's own level.
		return factory.traceFlag;
	}

	/**
	 * 是否处于跟踪模式，同isTraceEnabled
	 */
	public boolean traceEnable() {
		return isTraceEnabled();
	}
}
