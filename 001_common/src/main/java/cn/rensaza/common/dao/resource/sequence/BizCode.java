/*
 * Serializable holder for a sequence number. TableSequenceFactory fills it with the current_no it
 * reads right after incrementing.
 */
package cn.rensaza.common.dao.resource.sequence;

import java.io.Serializable;

/**
 * <p>Description: 业务流水号，按流水名和分类取得的当前号码</p>
 */
public class BizCode implements Serializable {
  private static final long serialVersionUID = 200511110101010701L;

  /** 当前号码 */
  private long value = 0;

  public BizCode(long value) {
    this.value = value;
  }

  public long getValue() { return value; }
}
