/*
 * Locates and creates the application's system initialization hook through PluginCollection.
 * register stores the registered class under InitConfig's own name, and getInstance looks it up
 * and builds a fresh instance on every call.
 */
package cn.rensaza.common.web.channel.plugin;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.web.WebConfig;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;

public abstract class InitConfig implements Plugin {

    protected static Logger log = TxnLogger.getLogger(InitConfig.class.getName());

    public void register(String className, Class clazz) {
        PluginCollection.getInstance().register(InitConfig.class.getName(), clazz);
    }

    public static InitConfig getInstance() throws ServletException {
        Class clazz = null;
        try {
            // A failed lookup is treated as no hook being configured and yields null rather than
            // an error.
            clazz = PluginCollection.findClass(InitConfig.class.getName());
        } catch (Exception e) {
            return null;
        }
        try {
            // Instantiation failures are logged and rethrown as a ServletException naming the
            // class.
            return (InitConfig) clazz.newInstance();
        } catch (Throwable e) {
            log.error("调用系统初始化函数[" + clazz.getName() + "]时错误", e);
            throw new ServletException("调用系统初始化函数[" + clazz.getName() + "]时错误", e);
        }
    }

    public abstract void initConfig(ServletContext context, WebConfig config);
}
