/*
 * Holds the name, class and synchronization flag of a serial generator registered before the
 * serial factory exists, so the generator can be added once the factory is set. All three values
 * are fixed at construction.
 */
package cn.rensaza.common.dao.resource.serial;

/**
 * <p>Description: 序列号生成器工厂设置前暂存的注册信息</p>
 */
public class SerialCacheInfo {
  /** 序列号名 */
  private String name = null;

  /** 序列号生成器的类 */
  private Class clazz = null;

  /** 是否需要同步取值 */
  private boolean synchronizeFlag = true;

  public SerialCacheInfo(String name, Class clazz, boolean synchronizeFlag) {
    this.name = name;
    this.clazz = clazz;
    this.synchronizeFlag = synchronizeFlag;
  }

  public String getName() { return name; }

  public Class getClazz() { return clazz; }

  public boolean isSynchronizeFlag() { return synchronizeFlag; }
}
