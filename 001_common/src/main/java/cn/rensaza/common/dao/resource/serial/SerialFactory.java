package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

/**
 * Serial generators registered under a key and looked up by that key.
 */
public interface SerialFactory {
  /**
   * 取序列号清单
   */
  public String[] getSerialList();

  /**
   * 注册一个序列号
   */
  SerialResource register(String key, String clazz) throws TxnException;
  /**
   * Overloads differ in how the class is given and whether fetching the next value must be
   * synchronized.
   */
  SerialResource register(String key, String className, boolean synchronizeFlag) throws TxnException;
  SerialResource register(String key, Class clazz, boolean synchronizeFlag) throws TxnException;

  /**
   * 取下一序列号
   * @param key String
   * @return String
   */
  public String getNextSerial(String key) throws TxnException;

  /**
   * 取下一序列号（采取分类）
   * @param key String
   * @return String
   */
  public String getNextSerial(String key, String sortName) throws TxnException;

  /**
   * 从数据环境属性取序列号
   * @param key String
   * @return String
   */
  public String getNextSerial(String key, TxnContext data) throws TxnException;

}
