/*
 * Keeps one generator instance per serial name and hands out the next numbers. register
 * instantiates the class, checks that it is a SerialResource, sets its name and flag, calls init,
 * and then stores it, replacing any generator of the same name. Each getNextSerial looks the
 * generator up under the factory lock and then calls it either directly or while holding the
 * generator's own monitor. Synchronized generators therefore serve one caller at a time, while
 * other generators run concurrently.
 */
package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.resource.PublicResource;

import java.util.HashMap;

/**
 * <p>Description: 序列号生成器工厂插件：注册时设为公共的工厂(此前用PublicResource.registerSerial注册的生成器
 * 随即加入)；每个名称一个生成器实例，需要同步的生成器串行取号</p>
 */
public class SerialFactoryImpl implements SerialFactory, Plugin {
  /** 名称 ==> 序列号生成器 */
  private HashMap serials = new HashMap();

  public void register(String name, Class clazz) {
    PublicResource.setSerialFactory(this);
  }

  public synchronized String[] getSerialList() {
    // The array is a snapshot taken under the lock, so later registrations do not change it.
    return (String[]) serials.keySet().toArray(new String[serials.size()]);
  }

  public SerialResource register(String key, String clazz) throws TxnException {
    // The two-argument form registers the generator as synchronized.
    return register(key, clazz, true);
  }

  public SerialResource register(String key, String className, boolean synchronizeFlag) throws TxnException {
    return register(key, TxnClassFactory.getInstance().findClass(this, className, null), synchronizeFlag);
  }

  /**
   * 生成同名的生成器时替换原来的
   */
  public SerialResource register(String key, Class clazz, boolean synchronizeFlag) throws TxnException {
    Object obj;
    try {
      // The class needs an accessible no-argument constructor; any failure is wrapped with the
      // serial name.
      obj = clazz.newInstance();
    }
    catch (Exception e) {
      throw new TxnErrorException(ErrorConstant.JAVA_CLASS_NOTINSTANCE, "生成序列号[" + key + "]的生成器[" + clazz.getName() + "]时错误", e);
    }
    if (!(obj instanceof SerialResource)) {
      throw new TxnErrorException(ErrorConstant.BEAN_TYPE_ERROR, "类[" + clazz.getName() + "]不是序列号生成器");
    }
    SerialResource serial = (SerialResource) obj;
    serial.setName(key);
    serial.synchronizeFlag = synchronizeFlag;
    // init runs before the instance is placed in the map, so no caller sees an uninitialised
    // generator; DailySerial, for example, sets its sequence name here.
    serial.init();
    // Only the map update is locked, so a slow constructor or init does not block lookups of other
    // serials.
    synchronized (this) {
      serials.put(key, serial);
    }
    return serial;
  }

  public String getNextSerial(String key) throws TxnException {
    SerialResource serial = getSerial(key);
    if (!serial.synchronizeFlag) {
      return serial.getNextSerialNo();
    }
    // Locking the generator instead of the factory keeps callers of different serials from waiting
    // on each other.
    synchronized (serial) {
      return serial.getNextSerialNo();
    }
  }

  public String getNextSerial(String key, String sortName) throws TxnException {
    SerialResource serial = getSerial(key);
    if (!serial.synchronizeFlag) {
      return serial.getNextSerialNo(sortName);
    }
    synchronized (serial) {
      return serial.getNextSerialNo(sortName);
    }
  }

  public String getNextSerial(String key, TxnContext data) throws TxnException {
    SerialResource serial = getSerial(key);
    if (!serial.synchronizeFlag) {
      return serial.getNextSerialNo(data);
    }
    synchronized (serial) {
      return serial.getNextSerialNo(data);
    }
  }

  /**
   * An unknown name throws instead of returning null, so the getNextSerial methods can call the
   * result directly.
   */
  private synchronized SerialResource getSerial(String key) throws TxnException {
    SerialResource serial = (SerialResource) serials.get(key);
    if (serial == null) {
      throw new TxnDataException(ErrorConstant.SERIAL_BEAN_NOTFOUND, "没有找到序列号[" + key + "]的生成器");
    }
    return serial;
  }
}
