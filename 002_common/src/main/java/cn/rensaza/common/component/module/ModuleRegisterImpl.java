/*
 * Implements both callbacks by creating the class through its no-argument constructor and casting
 * it, to Plugin for registration or to InitModule for initialisation. Every failure, including a
 * failed cast or an error thrown by the callback, is logged and swallowed, so neither method
 * actually throws.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;

import org.apache.log4j.Logger;

public class ModuleRegisterImpl implements ModuleRegister {
	protected static Logger log = TxnLogger.getLogger(ModuleRegisterImpl.class.getName());
	
	public void registerClass(String clazzName, Class clazz) throws TxnException {
		try {
			Plugin plugin = (Plugin)clazz.newInstance();
			plugin.register(clazzName, clazz);
		} catch (InstantiationException e) {
			log.warn("不能实例化类[" + clazzName + "]");
		} catch (Throwable e) {
			log.error("实例化类[" + clazzName + "]时错误", e);
		}
	}
	
	public void initModule(String clazzName, Class clazz) throws TxnException {
		try {
			InitModule init = (InitModule)clazz.newInstance();
			init.initModule();
		} catch (InstantiationException e) {
			log.warn("不能实例化类[" + clazzName + "]");
		} catch (Throwable e) {
			log.error("实例化类[" + clazzName + "]时错误", e);
		}
	}
}
