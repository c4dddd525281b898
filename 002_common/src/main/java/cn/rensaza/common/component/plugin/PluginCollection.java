/*
 * Keeps one shared registry that maps names to implementation classes. loadModules reads the
 * plugin records from the XML config. For each record it loads the named class, creates an
 * instance as a Plugin, and that instance calls register(name, cls) back on this same singleton to
 * choose the key. getPlugin, findClass and getObject look classes up in the map. They throw if
 * nothing has been registered under the requested name.
 */
package cn.rensaza.common.component.plugin;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Plugin Collection<br>
 */
public class PluginCollection {

    protected static Logger log = TxnLogger.getLogger(PluginCollection.class.getName());

    protected static final String PLUGIN_CONFIG = "/classes/config/txn/plugin.xml";

    private static PluginCollection instance = new PluginCollection();

    /**
     * Keys are names and values are Class objects. Registering the same name again replaces the
     * earlier class.
     */
    private HashMap plugins = new HashMap();

    /**
     * Plugin Collection<br>
     * <p>
     */
    private PluginCollection() {
    }

    public static PluginCollection getInstance() {
        return instance;
    }

    public void loadModules() {
        log.info("加载[plugin.xml]中配置的插件");
        DataBus data = null;
        try {
            data = XmlParser.parserXmlFile(PLUGIN_CONFIG);
        } catch (TxnException e) {
            // A TxnException with code FILE01 is passed over without logging, and any other code
            // is logged. In both cases data stays null and nothing is registered.
            if (e.getErrCode().compareTo("FILE01") != 0) {
                log.error("解析插件注册文件[" + PLUGIN_CONFIG + "]时错误", e);
            }
        }
        // A TxnException raised while reading the records ends the loop without logging, so the
        // records after it are not registered.
        try {
            if (data != null) {
                Recordset list = data.getRecordset("plugin");
                for (int ii = 0; ii < list.size(); ii++) {
                    DataBus plugin = list.get(ii);
                    // Each record's clazz value names a Plugin class. Its own register method
                    // decides the key it is stored under.
                    instance.register(plugin.getValue("clazz"));
                }
            }
        } catch (TxnException e) {
        }
    }

    /**
     * Get plugin<br>
     *
     * @param className
     * @return Class
     */
    public Class getPlugin(String className) throws TxnException {
        Class cls = (Class) plugins.get(className);
        // A null result means nothing was registered under this exact name.
        if (cls == null)
            throw new TxnErrorException("103102:类没有定义", "没有找到[" + className + "]的实现类");
        return cls;
    }

    public static Class findClass(String className) throws TxnException {
        return instance.getPlugin(className);
    }

    /**
     * Get plugin<br>
     *
     * @param className
     * @return Object
     */
    public static Object getObject(String className) throws TxnException {
        Class cls = instance.getPlugin(className);
        try {
            // Each call returns a new object, so the class needs an accessible no-argument
            // constructor. Any failure is wrapped with code 103103.
            return cls.newInstance();
        } catch (Exception e) {
            throw new TxnErrorException("103103:类不能被实例化", "实例化类[" + className + "]时错误", e);
        }
    }

    /**
     * Register plugin<br>
     *
     * @param className
     * @param cls
     */
    public void register(String className, Class cls) {
        log.info("注册插件[" + className + "] ==> [" + cls.getName());
        plugins.put(className, cls);
    }

    /**
     * Register plugin<br>
     *
     * @param cls
     */
    public void register(Class cls) {
        try {
            // The instance picks the key. For example, SearchEngine ignores the name passed here
            // and registers under its own base class name.
            Plugin obj = (Plugin) cls.newInstance();
            obj.register(cls.getName(), cls);
        } catch (Exception e) {
            log.error("注册插件[" + cls.getName() + "]时错误", e);
        }
    }

    /**
     * Register plugin<br>
     *
     * @param className
     */
    public void register(String className) {
        try {
            Class cls = TxnClassFactory.getInstance().findClass(this, className, null);
            Plugin obj = (Plugin) cls.newInstance();
            // obj.getClass() is the same class that was just loaded. Errors from loading, casting
            // or registering are only logged, so one bad entry does not stop the caller.
            obj.register(className, obj.getClass());
        } catch (Exception e) {
            log.error("注册插件[" + className + "]时错误", e);
        }
    }
}
