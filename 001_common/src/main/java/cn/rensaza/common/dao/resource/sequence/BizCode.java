package cn.rensaza.common.dao.resource.sequence;

import java.io.Serializable;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 业务流水号，按流水名和分类取得的当前号码</p>
 */
public class BizCode implements Serializable {
  private static final long serialVersionUID = 200511110101010701L;

  /** 流水名 */
  private String seqName = null;

  /** 分类名，不分类时为null */
  private String sortName = null;

  /** 当前号码 */
  private long value = 0;

  public BizCode(String seqName, String sortName, long value) {
    this.seqName = seqName;
    this.sortName = sortName;
    this.value = value;
  }

  public String getSeqName() { return seqName; }

  public String getSortName() { return sortName; }

  public long getValue() { return value; }
}
