/*
 * Base class for transaction services that run a named function of a subclass through reflection.
 * execute reads the input and output node names from the inherited param and the transaction code
 * from the context's control data. It then runs prepare, the chosen function and cleanup, in that
 * order, and logs start and stop times when tracing is on. A null, empty or "txnService" name runs
 * the txnService hook, whose default throws; any other name is looked up as a public method taking
 * one TxnContext. initClass sets the logger that execute uses, so it must run before execute. The
 * callService methods run another component by class name, or another transaction by code.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.txn.iface.TxnAction;
import cn.rensaza.common.txn.service.Action;
import cn.rensaza.common.txn.service.ServiceContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.log4j.Logger;

public abstract class TxnService extends TxnAction {
  /**
   * Set by initClass; execute casts it to TxnLogger to check tracing, so the object must really be
   * a TxnLogger.
   */
  protected Logger log = null;

  /**
   * Copied from the context's control data on each execute and used only in error messages.
   */
  protected String txnCode = null;

  protected String className = null;

  /**
   * Both node names are refreshed from param at the start of every execute.
   */
  protected String inputNode = null;

  protected String outputNode = null;

  /**
   * Holds the single parameter type, TxnContext, used to look up public service methods by name.
   */
  private Class[] types = new Class[] { TxnContext.class };

  /**
   * <p>Method execute.</p>
   * @param funcName String
   * @param context TxnContext
   * @throws TxnException
   */
  public void execute(String funcName, TxnContext context) throws TxnException {
    // param is inherited from TxnAction and may have been replaced through setParam, as
    // callService does when it hands its own param to a child.
    inputNode = param.getInputNode();
    outputNode = param.getOutputNode();

    VoCtrl ctrl = context.getConttrolData();
    txnCode = ctrl.getTxnCode();

    // A missing name falls back to the default entry point, so execute(null, ctx) and execute("",
    // ctx) both reach txnService.
    if (funcName == null || funcName.length() == 0) funcName = "txnService";

    // 服务调用日志记录
    if (((TxnLogger) (Object) log).traceEnable()) {
      // The start message is only built when tracing is enabled, so no string work is done
      // otherwise.
      StringBuffer logBuffer = new StringBuffer(128);
      long startTime = Calendar.getInstance().getTimeInMillis();

      logBuffer.append("start call service [");
      logBuffer.append(className);
      logBuffer.append(":");
      logBuffer.append(funcName);
      logBuffer.append("] time:");
      logBuffer.append(String.valueOf(startTime));

      log.debug(logBuffer.toString());
    }

    // cleanup sits inside the try and not in finally, so it is skipped whenever prepare or the
    // function throws.
    try {
      // 准备事务处理
      prepare(context);

      // The hook is called directly because getMethod only finds public methods, and txnService is
      // protected here.
      if (funcName.compareTo("txnService") == 0) {
        txnService(context);
      } else {
        doService(funcName, context);
      }

      // 善后处理
      cleanup(context);
    } catch (TxnException e) {
      // A TxnException is logged and rethrown unchanged; any other exception is wrapped as code
      // 999999 with the cause kept.
      log.error("调用服务[" + className + "]时错误");
      throw e;
    } catch (Exception e) {
      log.error("调用服务[" + className + "]时产生未知错误");
      throw new TxnErrorException("999999:未知的错误",
              "调用服务[" + className + "]时产生未知错误", e);
    } finally {
      // 服务调用日志记录
      if (((TxnLogger) (Object) log).traceEnable()) {
        // Because this runs in finally, the stop time is logged on both success and failure.
        long stopTime = Calendar.getInstance().getTimeInMillis();
        log.debug("stop call service time:" + String.valueOf(stopTime));
      }
    }
  }

  /**
   * <p>Method doService.</p>
   * @param funcName String
   * @param context TxnContext
   * @throws TxnException
   */
  protected void doService(String funcName, TxnContext context)
          throws TxnException {
    Method method = null;

    try {
      // Finds a public method, inherited ones included, with exactly the signature (TxnContext);
      // for example "query" matches public void query(TxnContext).
      method = getClass().getMethod(funcName, this.types);
    } catch (NoSuchMethodException e) {
      // Qualifies the name with the runtime class for the message, for example MySvc#query.
      funcName = getClass().getName() + "#" + funcName;
      throw new TxnErrorException("103101:类中没有找到该方法",
              "没有找到交易码[" + txnCode + ":" + funcName + "]的处理函数", e);
    }

    invoke(method, context);
  }

  /**
   * <p>Method invoke.</p>
   * @param method Method
   * @param context TxnContext
   * @throws TxnException
   */
  protected void invoke(Method method, TxnContext context)
          throws TxnException {
    try {
      Object[] args = new Object[] { context };
      method.invoke(this, args);
    } catch (IllegalAccessException ex) {
      String funcName = getClass().getName() + "#" + method.getName();
      throw new TxnDataException("103104:没有存取权限",
              "没有权限访问交易：[" + txnCode + ":" + funcName + "]的缺省构造函数", ex);
    } catch (InvocationTargetException ex) {
      // A TxnException thrown inside the service method is unwrapped and rethrown as is, so
      // callers see its own code; other causes become 103105.
      if (ex.getCause() != null && ex.getCause() instanceof TxnException)
        throw (TxnException) ex.getCause();

      String funcName = getClass().getName() + "#" + method.getName();
      throw new TxnDataException("103105:调用目标异常",
              "调用交易[" + txnCode + ":" + funcName + "]异常", ex);
    }
  }

  /**
   * <p>Method initClass.</p>
   * @param className String
   */
  public void initClass(String className) {
    this.log = TxnLogger.getLogger(className);
    this.className = className;
  }

  /**
   * <p>Method prepare.</p>
   * @param context TxnContext
   * @throws TxnException
   */
  protected abstract void prepare(TxnContext context) throws TxnException;

  /**
   * <p>Method cleanup.</p>
   * @param context TxnContext
   * @throws TxnException
   */
  protected void cleanup(TxnContext context) throws TxnException {
  }

  /**
   * <p>Method txnService.</p>
   * @param context TxnContext
   * @throws TxnException
   */
  protected void txnService(TxnContext context) throws TxnException {
    // Default for the "txnService" name: subclasses without their own entry point fail here with
    // code 999999.
    throw new TxnErrorException("999999:未知的错误",
            "没有找到交易[" + className + ":" + txnCode + "]的处理函数");
  }

  /**
   * <p>Method callService.</p>
   * @param clazzName String
   * @param funcName String
   * @param context TxnContext
   * @throws TxnException
   */
  protected void callService(String clazzName, String funcName,
                             TxnContext context) throws TxnException {
    // Gets an instance of the named class from the factory, with this service passed along; only
    // TxnAction subclasses are accepted.
    Object obj = TxnClassFactory.getInstance().getObject(this, clazzName);
    if (!(obj instanceof TxnAction))
      throw new TxnErrorException("101004:加载业务组件时错误",
              "不是有效的业务组件");

    TxnAction txnService = (TxnAction) obj;
    // The child is set up the same way before it runs: its logger and name first, then this
    // service's param object, then execute.
    txnService.initClass(clazzName);
    txnService.setParam(getParam());
    txnService.execute(funcName, context);
  }

  /**
   * <p>Method callService.</p>
   * @param txnCode String
   * @param context TxnContext
   * @throws TxnException
   */
  protected void callService(String txnCode, TxnContext context)
          throws TxnException {
    // A null action means the code has no configured definition.
    Action action = ServiceContainer.getInstance().getAction(txnCode);

    if (action == null)
      throw new TxnErrorException("TXN001:找不到交易配置信息",
              "查找交易[" + txnCode + "]的定义信息时错误");

    // The caller's code and name are saved and restored in finally, so after the nested call,
    // whether it returns or throws, the control data names this transaction again.
    VoCtrl ctrl = context.getConttrolData();
    String oTxnCode = ctrl.getTxnCode();
    String oTxnName = ctrl.getTxnName();

    try {
      action.callService(context);
    } finally {
      ctrl.setTxnCode(oTxnCode);
      ctrl.setTxnName(oTxnName);
    }
  }

  /**
   * <p>Method getAllMethod.</p>
   * @param thisClazz Class
   * @param paramType Class
   * @return HashMap
   */
  protected static HashMap getAllMethod(Class thisClazz, Class paramType) {
    HashMap methods = new HashMap();
    // getMethods returns only public methods, inherited ones included.
    Method[] list = thisClazz.getMethods();

    // 没有任何方法
    if (list == null || list.length == 0) return methods;

    for (int ii = 0; ii < list.length; ++ii) {
      String methodName = list[ii].getName();
      // Any public method named prepare is left out of the map.
      if (methodName.compareTo("prepare") == 0) continue;

      Class[] type = list[ii].getParameterTypes();

      // Only methods with exactly one parameter of paramType are kept; among overloads sharing a
      // name, the one met later in getMethods order replaces the earlier.
      if (type.length == 1 && type[0].equals(paramType))
        methods.put(methodName, list[ii]);
    }

    return methods;
  }
}
