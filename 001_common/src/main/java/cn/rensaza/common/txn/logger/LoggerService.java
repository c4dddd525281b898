/*
 * Abstract business-log plugin. Implementations register under this class's name in the
 * PluginCollection, and getInstance returns the registered one. If that lookup or the cast fails
 * in any way, getInstance falls back to a new LoggerFileService.
 */
package cn.rensaza.common.txn.logger;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.TxnDefine;

import org.apache.log4j.Logger;

public abstract class LoggerService implements Plugin {

  /**
   * One logger shared by all subclasses, named after LoggerService.
   */
  protected static Logger log = TxnLogger.getLogger(LoggerService.class.getName());
  //--------------------------------------------------------------------------
  // 注册插件接口
  //--------------------------------------------------------------------------

  /**
   * <p>Method register.</p>
   * @param name String
   * @param clazz Class
   */
  public void register(String name, Class clazz) {
    // clazz is stored under LoggerService's class name, the same key getInstance reads, not under
    // the name argument.
    PluginCollection.getInstance().register(
		LoggerService.class.getName(),
            clazz);
  }

  /**
   * <p>Method getInstance.</p>
   * @return LoggerService
   */
  public static LoggerService getInstance() {
    try {
      return (LoggerService) PluginCollection.getObject(
	        LoggerService.class.getName());
    } catch (Throwable e) {
      // Any Throwable from the lookup or the cast, such as no registered plugin, gives a fresh
      // file-based logger instead.
      return new LoggerFileService();
    }
  }

  //--------------------------------------------------------------------------
  // LoggerService Methods
  //--------------------------------------------------------------------------

  /**
   * <p>Method writeLogger.</p>
   * @param txnDefine TxnDefine
   * @param context TxnContext
   * @param errCode String
   * @param errDesc String
   * @throws TxnException
   */
  public abstract void writeLogger(TxnDefine txnDefine,
                                   TxnContext context,
                                   String errCode, String errDesc)
          throws TxnException;

}
