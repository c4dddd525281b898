/*
 * Serializable holder for one business parameter's value, as returned by the parameter plugin. The
 * value may be null and is fixed at construction.
 */
package cn.rensaza.common.dao.resource.para;

import java.io.Serializable;

/**
 * <p>Description: 一个业务参数的取值</p>
 */
public class ParaValue implements Serializable {
  private static final long serialVersionUID = 200511110101010702L;

  /** 参数值 */
  private String value = null;

  public ParaValue(String value) {
    this.value = value;
  }

  public String getValue() { return value; }
}
