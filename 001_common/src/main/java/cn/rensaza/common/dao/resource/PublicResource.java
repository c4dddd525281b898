/*
 * Holds process-wide static slots for the code table, the business parameters and the
 * serial-number factory, and hands out database sequence values and UUIDs. Serial generators
 * registered before any factory is set are buffered as SerialCacheInfo entries in serialCache,
 * then replayed into the factory when setSerialFactory receives one. Registrations made after that
 * go straight to the factory. Sequence values are read through a DBController that ConnectFactory
 * returns for a database name.
 */
package cn.rensaza.common.dao.resource;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.UUIDGenerator;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.resource.code.CodeMap;
import cn.rensaza.common.dao.resource.para.BizPara;
import cn.rensaza.common.dao.resource.serial.SerialCacheInfo;
import cn.rensaza.common.dao.resource.serial.SerialFactory;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class PublicResource {
  protected static Logger log = TxnLogger.getLogger(PublicResource.class.getName());

  /**
   * 代码表工厂
   */
  private static CodeMap codeMap = null;

  /**
   * 业务参数缓存
   */
  private static BizPara bizPara = null;

  /**
   * 序列号生成器工厂未设置时暂存的注册信息
   */
  private static ArrayList serialCache = null;

  /**
   * 序列号生成器工厂
   */
  private static SerialFactory serialFactory = null;

  /**
   * 构造函数
   */
  public PublicResource() {
  }

  /** 取得代码表 */
  public static CodeMap getCodeFactory() {
    return codeMap;
  }

  /** 设置新的代码表 */
  public static void setCodeFactory(CodeMap codeMap) {
    PublicResource.codeMap = codeMap;
  }

  /** 取得业务常量对象 */
  public static BizPara getBizPara() {
    return bizPara;
  }

  /** 设置新的业务常量对象 */
  public static void setBizPara(BizPara bizPara) {
    PublicResource.bizPara = bizPara;
  }

  /** 取得序列号生成器工厂 */
  public static SerialFactory getSerialFactory() {
    return serialFactory;
  }

  /** 设置序列号生成器工厂 */
  public static void setSerialFactory(SerialFactory serialFactory) {
    // The factory is stored before the replay, so a registerSerial call made during or after the
    // replay goes straight to it. The buffer is not emptied afterwards, so each later non-null
    // setSerialFactory call registers the same buffered entries again.
    PublicResource.serialFactory = serialFactory;
    if (serialFactory != null) {
      if (serialCache != null) {
        for (int ii = 0; ii < serialCache.size(); ii++) {
          SerialCacheInfo serial = (SerialCacheInfo) serialCache.get(ii);
          try {
            serialFactory.register(serial.getName(), serial.getClazz(), serial.isSynchronizeFlag());
          }
          catch (Exception e) {
            // A failing entry is logged with its class and skipped; the loop goes on with the
            // remaining buffered entries, and no exception reaches the caller.
            log.warn(new StringBuffer().append("注册序列号生成器错误：").append(serial.getClazz()).toString(), e);
          }
        }
      }
    }
  }

  /**
   * With a factory present the registration is passed through and its exceptions propagate;
   * otherwise the arguments are kept as a SerialCacheInfo in a list created on first need, to be
   * replayed in setSerialFactory.
   */
  public static void registerSerial(String key, Class clazz, boolean synchronizeFlag) throws TxnException {
    if (serialFactory != null) {
      serialFactory.register(key, clazz, synchronizeFlag);
    }
    else {
      if (serialCache == null) {
        serialCache = new ArrayList();
      }
      SerialCacheInfo serial = new SerialCacheInfo(key, clazz, synchronizeFlag);
      serialCache.add(serial);
    }
  }

  /** 取指定的序列号 */
  public static long getSequenceValue(String dbName, String seqName) throws TxnException {
    DBController conn = ConnectFactory.getInstance().getConnection(dbName);
    long seq = conn.getNextValue(seqName);
    return seq;
  }

  /**
   * Uses the connection ConnectFactory returns for a null database name and reads the sequence
   * named "flowid".
   */
  public static long getSequenceValue() throws TxnException {
    DBController conn = ConnectFactory.getInstance().getConnection(null);
    long seq = conn.getNextValue("flowid");
    return seq;
  }

  /**
   * 取唯一的标识符
   */
  public static String getUUID() {
    return UUIDGenerator.getUUID();
  }
}
