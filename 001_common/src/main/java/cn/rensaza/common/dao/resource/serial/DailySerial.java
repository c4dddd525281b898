/*
 * Builds daily serial numbers: today's date followed by the sequence value. The sequence is named
 * by bizSequenceName and uses today's date as its sort key, so numbering starts again at 1 each
 * day. Registering adds the class under "daily" without factory locking, and init defaults the
 * sequence name to the serial's name.
 */
package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.dao.resource.PublicResource;

import org.apache.log4j.Logger;

/**
 * <p>Description: 按日编号的流水号(序列号daily)：当天日期yyyyMMdd加6位流水，流水取自业务流水工厂
 * (流水名同序列号名称，分类为当天日期)；作为插件注册时登记到序列号生成器工厂</p>
 */
public class DailySerial extends BizSerialCode implements Plugin {
  protected static Logger log = TxnLogger.getLogger(DailySerial.class.getName());

  /** 序列号名称 */
  public static final String SERIAL_NAME = "daily";

  public void register(String name, Class clazz) {
    try {
      // false makes the factory call this generator without locking; each number still comes from
      // one committed database increment.
      PublicResource.registerSerial(SERIAL_NAME, clazz, false);
    }
    catch (TxnException e) {
      log.error("注册序列号[" + SERIAL_NAME + "]时错误", e);
    }
  }

  /**
   * 没有指定流水名时用序列号名称
   */
  public void init() {
    if (getBizSequenceName() == null) {
      setBizSequenceName(getName());
    }
  }

  public String getNextSerialNo() throws TxnException {
    String today = DateUtil.currentDate();
    // The date serves as both the sort key and the prefix, so the same sequence value on different
    // days yields different numbers.
    return today + right(String.valueOf(getSequence(today).getValue()), 6);
  }
}
