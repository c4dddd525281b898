/*
 * Instantiates plugin and module classes through their no-argument constructors. Any that
 * implement HttpServletAware get the held servlet context and config injected before register or
 * initModule is called. setContext and setConfig must be called first, otherwise null is injected.
 */
package cn.rensaza.common.web.channel.plugin;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.InitModule;
import cn.rensaza.common.component.module.ModuleRegister;
import cn.rensaza.common.component.plugin.Plugin;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class ModuleRegisterImpl implements ModuleRegister {

    protected static Logger log = TxnLogger.getLogger(ModuleRegisterImpl.class.getName());

    private ServletContext context = null;
    private ServletConfig config = null;

    public ServletConfig getConfig() {
        return config;
    }

    public void setConfig(ServletConfig config) {
        this.config = config;
    }

    public ServletContext getContext() {
        return context;
    }

    public void setContext(ServletContext context) {
        this.context = context;
    }

    /**
     * Errors are logged, not thrown: a class that cannot be created, is not a Plugin or fails in
     * register leaves only a log entry. An abstract class or interface raises
     * InstantiationException and gets just a warning.
     */
    public void registerClass(String clazzName, Class clazz) throws TxnException {
        try {
            Plugin plugin = (Plugin) clazz.newInstance();
            if (plugin instanceof HttpServletAware) {
                HttpServletAware aware = (HttpServletAware) plugin;
                aware.setServletContext(context);
                aware.setServletConfig(config);
            }
            plugin.register(clazzName, clazz);
        } catch (InstantiationException e) {
            log.warn("不能实例化类[" + clazzName + "]");
        } catch (Throwable e) {
            log.error("实例化类[" + clazzName + "]时错误", e);
        }
    }

    /**
     * Follows the same pattern as registerClass for InitModule classes, running initModule once on
     * a new instance per call.
     */
    public void initModule(String clazzName, Class clazz) throws TxnException {
        try {
            InitModule init = (InitModule) clazz.newInstance();
            if (init instanceof HttpServletAware) {
                HttpServletAware aware = (HttpServletAware) init;
                aware.setServletContext(context);
                aware.setServletConfig(config);
            }
            init.initModule();
        } catch (InstantiationException e) {
            log.warn("不能实例化类[" + clazzName + "]");
        } catch (Throwable e) {
            log.error("实例化类[" + clazzName + "]时错误", e);
        }
    }
}
