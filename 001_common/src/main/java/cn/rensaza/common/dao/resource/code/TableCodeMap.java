/*
 * Supplies the code lists for code types from table sys_code and caches each type's recordset in
 * memory. lookup reads a type through the listCode function on first use and stores the result,
 * and remove drops the entry so the next lookup reads it again. getCodeDesc scans the cached list
 * for a value's name, and getValueListFromClass delegates to another CodeMap found by class name.
 * lookup and remove synchronize on the instance, which guards the plain HashMap.
 */
package cn.rensaza.common.dao.resource.code;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCodeItem;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.dao.resource.PublicResource;

import java.util.HashMap;

/**
 * <p>Description: 代码表插件：代码取自表sys_code(函数listCode，按sortvalue排序)，记录的字段同VoCodeItem；
 * 每个代码类型读取一次后缓存，remove后重新读取</p>
 */
public class TableCodeMap implements CodeMap, Plugin {
  /** 代码表的表名 */
  private static final String CODE_TABLE = "sys_code";

  /** 代码类型 ==> 代码表的全部记录 */
  private HashMap codes = new HashMap();

  /**
   * 注册插件时设为公共的代码表
   */
  public void register(String name, Class clazz) {
    // Registering makes this instance the shared code factory; name and clazz are ignored.
    PublicResource.setCodeFactory(this);
  }

  /**
   * 代码类型没有任何代码时抛出SQL303
   */
  public synchronized Recordset lookup(TxnContext data, String codeType) throws TxnException {
    // The lock is held during the database read, so concurrent first lookups of one type read it
    // only once while the others wait.
    Recordset list = (Recordset) codes.get(codeType);
    if (list == null) {
      DataBus key = new DataBus();
      key.setValue("codetype", codeType);
      list = TableFactory.getInstance().getTableObject(this, CODE_TABLE).executeRowset("listCode", data, key);
      // An empty result is never cached, so a missing type is queried again, and fails again, on
      // every call.
      if (list == null || list.size() == 0) {
        throw new TxnDataException(DaoErrorConstants.DB_CODETYPE_NOTFOUND, "没有找到代码类型[" + codeType + "]");
      }
      codes.put(codeType, list);
    }
    return list;
  }

  public synchronized void remove(String codeType) {
    codes.remove(codeType);
  }

  /**
   * 代码表中没有该代码时返回代码值本身
   */
  public String getCodeDesc(TxnContext data, String codeType, String codeValue) throws TxnException {
    Recordset list = lookup(data, codeType);
    for (int ii = 0; ii < list.size(); ii++) {
      // The scan follows listCode's order, and the first record with an equal value decides the
      // name.
      VoCodeItem item = new VoCodeItem(list.get(ii));
      if (item.getCodevalue().equals(codeValue)) {
        return item.getCodename();
      }
    }
    // An unknown value is returned unchanged, so callers can still display something.
    return codeValue;
  }

  /**
   * servicePath是另一个代码表(CodeMap)的类名，由它查找代码表
   */
  public Recordset getValueListFromClass(TxnContext data, String codeType, String servicePath) throws TxnException {
    // The other code map keeps its own caching rules; only the type check happens here.
    Object service = TxnClassFactory.getInstance().getObject(this, servicePath);
    if (!(service instanceof CodeMap)) {
      throw new TxnDataException(ErrorConstant.BEAN_TYPE_ERROR, "类[" + servicePath + "]不是代码表");
    }
    return ((CodeMap) service).lookup(data, codeType);
  }
}
