/*
 * Holds the single session-check plugin: the latest instance to call register becomes the one
 * getInstance returns, and TxnServlet calls its afterAction after each successful transaction.
 */
package cn.rensaza.common.web.channel.plugin;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.TxnContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public abstract class CheckSession implements Plugin {

    protected static Logger log = TxnLogger.getLogger(CheckSession.class.getName());

    /**
     * Stays null until some subclass instance is registered, and getInstance returns it as is.
     */
    private static CheckSession instance = null;

    public static CheckSession getInstance() {
        return instance;
    }

    public abstract void beforeAction(String txnCode, HttpServletRequest request) throws TxnException;

    public abstract boolean afterAction(String txnCode, HttpServletRequest request, TxnContext context) throws TxnException;

    public void register(String className, Class clazz) {
        log.info("注册插件[" + className + "] ==> [" + clazz.getName());
        instance = this;
    }
}
