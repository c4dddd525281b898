/*
 * Builds order numbers as today's date plus a counter kept in memory. On the first call of each
 * day, including the very first call, it reloads the day's highest order number from sample_order
 * through maxOrderNo and continues from there. curDate and lastNo are shared between calls, so it
 * registers with synchronization.
 */
package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.resource.PublicResource;

/**
 * <p>Description: 示例订单号(序列号order_no)：当天日期yyyyMMdd加4位顺序号，接着表sample_order中当天的
 * 最大订单号(函数maxOrderNo)；作为插件注册时登记到序列号生成器工厂</p>
 */
public class OrderNoSerial extends SerialCode implements Plugin {
  /** 序列号名称 */
  public static final String SERIAL_NAME = "order_no";

  /** curDate日最后取出的顺序号 */
  private int lastNo = 0;

  public void register(String name, Class clazz) {
    try {
      // true makes the factory hold this generator's lock around each call, which the unguarded
      // lastNo++ below depends on.
      PublicResource.registerSerial(SERIAL_NAME, clazz, true);
    }
    catch (TxnException e) {
      log.error("注册序列号[" + SERIAL_NAME + "]时错误", e);
    }
  }

  /**
   * 日期变化后重新从表中取当天的最大订单号
   */
  public String getNextSerialNo() throws TxnException {
    String today = DateUtil.currentDate();
    if (!today.equals(curDate)) {
      curDate = today;
      String maxNo = getSerialFromTable("sample_order", "maxOrderNo", new DataBus());
      // The part after the date prefix is the counter: with an 8-character date T, a stored
      // maximum "T0012" gives 12, so the next number ends in 13. With no orders the counter starts
      // at 0, so the first number ends in 1.
      lastNo = (maxNo == null || maxNo.length() == 0) ? 0 : Integer.parseInt(maxNo.substring(today.length()));
    }
    lastNo++;
    return curDate + right(String.valueOf(lastNo), 4);
  }
}
