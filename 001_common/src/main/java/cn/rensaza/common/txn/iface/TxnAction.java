package cn.rensaza.common.txn.iface;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.ParamValues;

import java.lang.reflect.Method;

public abstract class TxnAction {
  protected ParamValues param = new ParamValues();

  /**
   * <p>Method execute.</p>
   * @param funcName String
   * @param context TxnContext
   * @throws TxnException
   */
  public abstract void execute(String funcName, TxnContext context)
          throws TxnException;

  public abstract void initClass(String className);

  /**
   * <p>Method forward.</p>
   * @param context TxnContext
   * @param txnCode String
   * @throws TxnException
   */
  public void forward(TxnContext context, String txnCode)
          throws TxnException {
  }

  /**
   * <p>Method redirect.</p>
   * @param context TxnContext
   * @param txnCode String
   * @throws TxnException
   */
  public void redirect(TxnContext context, String txnCode)
          throws TxnException {
  }

  /**
   * <p>Method getParam.</p>
   * @return ParamValues
   */
  public ParamValues getParam() {
    // Returns the live instance, not a copy; changes made by callers are seen by this action.
    return this.param;
  }

  /**
   * <p>Method setParam.</p>
   * @param param ParamValues
   */
  public void setParam(ParamValues param) {
    this.param = param;
  }

  /**
   * <p>Method getMethods.</p>
   * @return StringArray
   */
  public StringArray getMethods() {
    StringArray apiList = new StringArray();
    Method[] list = getClass().getMethods();

    // 没有任何方法
    if (list == null || list.length == 0) return apiList;

    for (int ii = 0; ii < list.length; ++ii) {
      Class[] type = list[ii].getParameterTypes();

      // Lists every public method taking exactly one TxnContext, including inherited ones such as
      // execute's helpers if public; names may repeat for overloads.
      if (type.length == 1 && type[0].equals(TxnContext.class))
        apiList.add(list[ii].getName());
    }

    return apiList;
  }
}
