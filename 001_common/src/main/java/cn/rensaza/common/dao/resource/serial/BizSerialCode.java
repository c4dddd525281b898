/*
 * Serial generator whose values come from the SequenceFactory singleton, looked up under the
 * sequence name set through setBizSequenceName. It leaves getNextSerialNo() to subclasses, and
 * both of its other getNextSerialNo overloads route to that method.
 */
package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.resource.sequence.BizCode;
import cn.rensaza.common.dao.resource.sequence.SequenceFactory;

/**
 * <p>标题: 产生序列号的接口</p>
 */
public abstract class BizSerialCode extends SerialResource {
  /**
   * 序列号名
   */
  private String bizSequenceName = null;

  /**
   * 构造函数
   */
  public BizSerialCode() {
  }

  /**
   * 获取下一序列号
   * @return String
   */
  public String getNextSerialNo(TxnContext data) throws TxnException {
    return getNextSerialNo();
  }

  /**
   * 获取下一序列号，分类
   * @return String
   */
  public String getNextSerialNo(String key) throws TxnException {
    return getNextSerialNo();
  }

  public String getBizSequenceName() {
    return bizSequenceName;
  }

  public void setBizSequenceName(String bizSequenceName) {
    this.bizSequenceName = bizSequenceName;
  }

  /** 取流水 */
  protected BizCode getSequence(String sortName) throws TxnException {
    // SequenceFactory.getInstance() returns null until a factory has registered, so this needs a
    // registered factory and a sequence name set beforehand.
    return SequenceFactory.getInstance().getSequence(bizSequenceName,sortName);
  }
  /** 取流水 */
  public BizCode getSequence() throws TxnException {
    return SequenceFactory.getInstance().getSequence(bizSequenceName);
  }

}
