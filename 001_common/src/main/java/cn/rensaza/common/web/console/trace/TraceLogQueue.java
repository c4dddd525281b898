/*
 * An abstract plugin that receives transaction trace records. register makes the registering
 * instance the static target. The static addTraceLog then resolves the action definition for a
 * transaction code and passes it to the subclass's addTraceLog1.
 */
package cn.rensaza.common.web.console.trace;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.ActionUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 交易跟踪队列
 * 
 */
public abstract class TraceLogQueue implements Plugin {
    protected static Logger log = TxnLogger.getLogger(TraceLogQueue.class.getName());

	
	private static TraceLogQueue instance = null;

	public TraceLogQueue() {
	}

	/**
	 * 注册插件
	 * 
	 * @param className
	 * @param clazz
	 */
	public void register(String className, Class clazz) {
		log.info("注册插件[" + className + "] ==> [" + clazz.getName());
		// Each registration overwrites the target, so the last plugin registered receives all
		// trace logs.
		instance = this;
	}
	/**
	 * 增加交易日志
	 * @param txnCode
	 * @param request
	 */
    public static void addTraceLog(String txnCode,HttpServletRequest request) {
        // Any Exception, including the one raised when no plugin has been registered, is caught
        // and ignored, so trace logging never passes an Exception to its caller.
        try {
            ActionDefine actionDefine = ActionUtil.getActionDefine(txnCode);
            instance.addTraceLog1(actionDefine,request);
        } catch (Exception e) {
        }
    }
	/**
	 * 增加交易日志
	 * @param actionDefine
	 * @param request
	 */
    protected abstract void addTraceLog1(ActionDefine actionDefine,HttpServletRequest request);
}
