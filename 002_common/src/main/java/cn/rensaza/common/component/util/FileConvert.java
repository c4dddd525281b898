/*
 * Holds one shared FileConvert implementation that turns a Java source file into HTML. The plugin
 * becomes the shared instance when its own register method is called.
 */
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;

import org.apache.log4j.Logger;

/**
 * 将其他格式文件转换成HTML
 */
public abstract class FileConvert implements Plugin {
    private static FileConvert instance = null;
    protected static Logger    log      = TxnLogger.getLogger(FileConvert.class.getName());

    /**
     * 注成一个插件
     */
    public void register(String className, Class clazz) {
        log.info("注册插件[" + className + "] ==> [" + clazz.getName());
        // The object whose register runs last is the one that getInstance returns.
        instance = this;
    }

    /**
     * Returns null until some implementation has been registered.
     */
    public static FileConvert getInstance() {
        return instance;
    }

    /**
     * 把Java转为HTML
     */
    public abstract String java2HTML(String fileName, String charset, String preview) throws TxnException;

}
