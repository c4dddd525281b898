/*
 * Common base of the serial generators: it holds a name, a flag for synchronized retrieval and a
 * padding helper. It declares the init and getNextSerialNo overloads that each generator
 * implements.
 */
package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

public abstract class SerialResource {

  /** 左补零用的字符串 */
  protected static String zeroString = "00000000000000000000000000000000";

  /**
   * 是否需要同步取值（多线程环境下避免错误）缺省需要同步
   */
  public boolean synchronizeFlag = true;

  /**
   * 名称
   */
  protected String name = null;
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  /**
   * 取指定长度的字符串（过长时保留左边部分，不足部分左补'0'）
   * @param src String
   * @param len int
   * @return String
   */
  protected static String right(String src, int len) {
    // Trims or pads src to exactly len characters. For example, right("42", 5) gives "00042" and
    // right("123456", 4) gives "1234". Padding comes from zeroString, so len minus the source
    // length may not exceed its length, or substring throws.
    int srcLength = src.length();
    if (srcLength > len) {
      //多余的字串从右边截掉
      src = src.substring(0,len);
    }
    else if (srcLength < len) {
      //不足的字串左补零
      src = new StringBuffer().append(zeroString.substring(0,len-srcLength)).append(src).toString();
    }
    return src;
  }

  /**
   * 构造函数
   */
  public SerialResource() {
  }

  /**
   * 初始化
   */
  public abstract void init();

  /**
   * 获取下一序列号
   * @return String
   */
  public abstract String getNextSerialNo() throws TxnException;

  /**
   * 获取下一序列号
   * @return String
   */
  public abstract String getNextSerialNo(TxnContext data) throws TxnException;

  /**
   * 获取下一序列号，分类
   * @return String
   */
  public abstract String getNextSerialNo(String key) throws TxnException;
}
