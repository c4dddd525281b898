package cn.rensaza.common.dao.resource.code;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

/**
 * Lookup of code tables by code type; lookup may return null, so callers must check before reading
 * rows, which are numbered from 1.
 */
public interface CodeMap {
  /**
   * 查找代码表，返回全表记录
   * 务必使用：
   *   Recordset recordset = codeMap.lookup(data, "abccode");
   *   if (recordset != null) {
   *     int count = recordset.getCount();
   *     for (int ii=1;ii<=count;ii++) {
   *       DataBus row = recordset.getRow(ii);
   *       if (row.getString("value").equals("xxx")) {
   *         ...
   *       }
   *     }
   *   }
   *
   * @param codeType String 代码类型
   * @return Recordset 代码表的全部记录
   */
  public Recordset lookup(TxnContext data, String codeType) throws TxnException;

  /**
   * 从代码表中移除。
   * @param codeType String
   */
  public void remove(String codeType);

  /**
   * 根据代码类型、代码值取代码翻译的结果
   *
   * @param codeType String 代码类型
   * @param codeValue String 代码值
   * @return String 代码翻译的结果
   */
  public String getCodeDesc(TxnContext data, String codeType, String codeValue) throws TxnException;

  /**
   * 从服务类中返回代码表
   * @param codeType String
   */
  public Recordset getValueListFromClass(TxnContext data, String codeType,String servicePath)throws TxnException;
}
