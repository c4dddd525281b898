/*
 * Holds a single static SequenceFactory: the instance is stored by register and read back through
 * getInstance. Until some subclass object has been registered, getInstance returns null.
 * Subclasses supply getSequence by sequence name and sort name.
 */
package cn.rensaza.common.dao.resource.sequence;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;

import org.apache.log4j.Logger;

public abstract class SequenceFactory implements Plugin {
  protected static Logger log = TxnLogger.getLogger(SequenceFactory.class.getName());
  private static SequenceFactory instance = null;
  public static SequenceFactory getInstance() { return instance; }

  /**
   * 注册该服务
   * @param className String
   * @param clazz Class
   */
  public void register(String className, Class clazz) {
    log.info(new StringBuffer().append("注册插件[").append(className).append("] ==> [").append(clazz.getName()).toString());
    // Each call replaces the static instance, so the last object registered is the one getInstance
    // returns.
    instance = this;
  }

  /**
   * 获取编码
   */
  public abstract BizCode getSequence(String seqName, String sortName) throws TxnException;

  public BizCode getSequence(String seqName) throws TxnException {
    // The one-argument form passes a null sort name.
    return getSequence(seqName, null);
  }
}
