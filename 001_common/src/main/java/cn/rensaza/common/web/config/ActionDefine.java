/*
 * Holds the configuration of one transaction action, built from a parsed DataBus. The constructor
 * reads the attributes, looks up the container by name, and turns text flags into booleans and
 * txn-type into an int code. It also builds and links the step list, and groups forward pages into
 * one default Navigation plus named Navigations. Once that parsing is done, the action registers
 * itself with TxnClient. At request time, getStep and getForwardPage resolve steps and pages, and
 * toString renders a Struts-style action element. The menu accessors read and write the
 * StrutsFileInfo passed to the constructor.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.web.proxy.TxnClient;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ActionDefine
  implements Serializable
{
  private static final long serialVersionUID = 200511110101008001L;
  protected static Logger log = TxnLogger.getLogger(ActionDefine.class.getName());
  public static final String TXN_LOAD_CODE_FROM_CLASS = "FFFF01";
  public static final String TXN_LOAD_CODE_FROM_DAO = "FFFF02";
  public static final String TXN_GET_SERIAL_CODE = "FFFF03";
  public static final String TXN_REGISTER_SERIAL = "FFFF04";
  /**
   * setTxnCode and the static isLoginTxn treat these two codes as login transactions; the logout
   * code is not one.
   */
  public static final String TXN_SYSUSER_LOGIN = "999997";
  public static final String TXN_LOGIN = "999999";
  public static final String TXN_LOGOUT = "999998";
  /**
   * If check-type is missing or empty, init uses "check". A "public" check type makes getLogFlag
   * return false.
   */
  public static final String AUTH_PUBLIC = "public";
  public static final String AUTH_LOGIN = "login";
  public static final String AUTH_SYSTEM = "system";
  public static final String AUTH_CHECK = "check";
  private StrutsFileInfo fileInfo = null;
  private String txnCode = null;
  /**
   * Derived only in setTxnCode from the code value; there is no separate setter.
   */
  private boolean loginTxn = false;
  private String inputPage = null;
  private String formName = null;
  private boolean logFlag = true;
  private String checkType = null;
  private TxnContainer container = null;
  /**
   * Codes set by init: 0 for a missing or unknown type, 1 batch, 2 async, 3 restricted, 4 system.
   */
  private int txnType = 0;
  private boolean reentry = false;
  private String flowId = null;
  private String domainName = null;
  private String description = null;
  /**
   * Holds forwards without a name; the navigations map keys each forward name to its own
   * Navigation.
   */
  private Navigation defaultNavigator = new Navigation();
  private HashMap navigations = new HashMap();
  private StepDefine[] stepList = null;
  private FormDefine formDefine = null;

  public ActionDefine(StrutsFileInfo finfo, DataBus info) throws TxnException {
    // With null info, every field keeps its default, including a null fileInfo, and the action is
    // not registered with TxnClient.
    if (info == null) return;
    this.fileInfo = finfo;
    init(info);
  }

  private void init(DataBus info) throws TxnException {
    // Called first because it also sets loginTxn, and it needs a non-null txn-code, since it calls
    // compareTo on it.
    setTxnCode(info.getValue("txn-code"));
    this.inputPage = info.getValue("input");
    this.formName = info.getValue("name");
    this.description = info.getValue("description");
    this.flowId = info.getValue("flow-id");
    this.domainName = info.getValue("domain-name");
    this.checkType = info.getValue("check-type");
    if ((this.checkType == null) || (this.checkType.length() == 0)) {
      this.checkType = "check";
    }

    String msg = info.getValue("container");
    this.container = TxnContainers.getInstance().getContainer(msg);
    // A missing container is only printed; parsing goes on with a null container.
    if (this.container == null) System.out.println("没有找到交易容器：" + msg);

    msg = info.getValue("log-flag");
    // Only the exact, case-sensitive values "false", "no" and "0" turn logging off; null or
    // anything else, such as "False", leaves it on.
    if ((msg != null) && ((msg.compareTo("false") == 0) || (msg.compareTo("no") == 0) || (msg.compareTo("0") == 0)))
	  this.logFlag = false;
    else {
      this.logFlag = true;
    }
    msg = info.getValue("re-entry");
    // Only the exact string "true" enables re-entry.
    if ((msg != null) && (msg.compareTo("true") == 0))
      this.reentry = true;
    else {
      this.reentry = false;
    }
    // For example, "async" gives 2; a null or unrecognised value gives 0.
    msg = info.getValue("txn-type");
    if (msg == null)
      this.txnType = 0;
    else if (msg.compareTo("batch") == 0)
      this.txnType = 1;
    else if (msg.compareTo("async") == 0)
      this.txnType = 2;
    else if (msg.compareTo("restricted") == 0)
      this.txnType = 3;
    else if (msg.compareTo("system") == 0)
      this.txnType = 4;
    else {
      this.txnType = 0;
    }

    // Any TxnException while reading or initialising steps leaves stepList null; the action is
    // still registered later.
    try
    {
      DataBus subData = null;
      Recordset list = info.getRecordset("step");
      this.stepList = new StepDefine[list.size()];
      for (int ii = 0; ii < list.size(); ii++) {
        subData = list.get(ii);
        this.stepList[ii] = new StepDefine();
	this.stepList[ii].init(subData);
      }
      // Linking runs in a second pass so that linkNextStep gets an array in which every step has
      // already been built and initialised.
      for (int ii = 0; ii < list.size(); ii++)
        this.stepList[ii].linkNextStep(this.stepList);
    }
    catch (TxnException e)
    {
      this.stepList = null;
      System.out.println("交易[" + this.fileInfo.getFileName() + ":" + this.txnCode + "]" + "没有配置处理流程");
    }

    try
    {
      ForwardPage forward = null;
      String naviName = null;
      // Each ForwardPage receives the file's menu path to resolve its target against.
      String menuPath = this.fileInfo.getMenuPath();
      Recordset list = info.getRecordset("forward");
      for (int ii = 0; ii < list.size(); ii++) {
        try {
	  forward = new ForwardPage(menuPath, list.get(ii));
	} catch (TxnException e) { e.addMessage("解析forward配置信息时错误");
	  throw e;
	}

	naviName = forward.getName();
	// Unnamed forwards go to the default navigator. Named forwards share a Navigation that is
	// created on first use, so two forwards named "edit" end up in one Navigation.
	if (naviName == null)
	  this.defaultNavigator.addPage(forward);
	else {
	  Navigation navi = (Navigation)this.navigations.get(naviName);
	  if (navi == null) {
	    navi = new Navigation();
	    this.navigations.put(naviName, navi);
	  }
	  navi.addPage(forward);
	}
      }
    }
    catch (TxnException e)
    {
      // No warning is printed for batch (1) or system (4) transactions, which may have no pages.
      if ((this.txnType != 4) && (this.txnType != 1)) {
        System.out.println("交易[" + this.fileInfo.getFileName() + ":" + this.txnCode + "]" + "没有页面导航信息");
      }

    }

    // Registration runs after all parsing, even when steps or forwards could not be read.
    TxnClient.getInstance().registerAction(this);
  }

  public StrutsFileInfo getFileInfo() {
    return this.fileInfo;
  }

  public void setFileInfo(StrutsFileInfo finfo) {
    this.fileInfo = finfo;
  }

  public String getTxnCode() {
    return this.txnCode;
  }

  public void setTxnCode(String txnCode) {
    this.txnCode = txnCode;
    if ((txnCode.compareTo("999999") == 0) || (txnCode.compareTo("999997") == 0))
      this.loginTxn = true;
    else
      this.loginTxn = false;
  }

  public String getInputPage() {
    return this.inputPage;
  }

  public void setInputPage(String inputPage) {
    this.inputPage = inputPage;
  }

  public String getFormName() {
    return this.formName;
  }

  public void setFormName(String name) {
    this.formName = name;
  }

  public boolean getLogFlag() {
    // A public check type always disables logging, whatever logFlag holds.
    if (this.checkType.compareTo("public") == 0) return false;
    return this.logFlag;
  }

  public void setLogFlag(boolean flag) {
    this.logFlag = flag;
  }

  public String getCheckType() {
    return this.checkType;
  }

  public void setCheckType(String checkType) {
    this.checkType = checkType;
  }

  public TxnContainer getContainer() {
    return this.container;
  }

  public int getTxnType() {
    return this.txnType;
  }

  public void setTxnType(int txnType) {
    this.txnType = txnType;
  }

  public boolean getReentry() {
    return this.reentry;
  }

  public void setReentry(boolean reentry) {
    this.reentry = reentry;
  }

  public String getFlowId() {
    return this.flowId;
  }

  public void setFlowId(String flowId) {
    this.flowId = flowId;
  }

  public String getDomainName() {
    return this.domainName;
  }

  public void setDomainName(String forward) {
    this.domainName = forward;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public StepDefine[] getStepList() {
    return this.stepList;
  }

  public void setStepList(StepDefine[] steplist) {
    this.stepList = steplist;
  }

  public FormDefine getFormDefine() {
    return this.formDefine;
  }

  public void setFormDefine(FormDefine value) {
    this.formDefine = value;
  }

  /**
   * These menu accessors read and write the StrutsFileInfo object itself, so changes show through
   * every reference to it.
   */
  public String getMenuName() {
    return this.fileInfo.getMenuName();
  }

  public void setMenuName(String menuName) {
    this.fileInfo.setMenuName(menuName);
  }

  public String getMenuPath() {
    return this.fileInfo.getMenuPath();
  }

  public void setMenuPath(String menuPath) {
    this.fileInfo.setMenuPath(menuPath);
  }

  public String getMenuDescription() {
    return this.fileInfo.getMenuDescription();
  }

  public void setMenuDescription(String menuDescription) {
    this.fileInfo.setMenuDescription(menuDescription);
  }

  /**
   * Linear search by exact index string; returns null when there are no steps or none matches.
   */
  public StepDefine getStep(String index) {
    if (this.stepList == null) return null;
    for (int ii = 0; ii < this.stepList.length; ii++) {
      if (this.stepList[ii].getIndex().compareTo(index) == 0)
        return this.stepList[ii];
    }
    return null;
  }

  public ForwardPage getForwardPage(String name, String errCode)
  {
    // A null, empty or "000000" error code is looked up under the "success" key.
    if ((errCode == null) || (errCode.length() == 0) || (errCode.compareTo("000000") == 0))
      errCode = "success";
    if ((name == null) || (name.length() == 0)) {
      return this.defaultNavigator.getForwardPage(errCode);
    }
    // A named Navigation is tried first, and the default navigator is the fallback. For example,
    // name "edit" with code "000000" looks for "success" in "edit", then in the default navigator.
    Navigation navi = (Navigation)this.navigations.get(name);
    if (navi != null) {
      ForwardPage nextPage = navi.getForwardPage(errCode);
      if (nextPage != null) return nextPage;
    }
    return this.defaultNavigator.getForwardPage(errCode);
  }

  public String toString() {
    StringBuffer str = new StringBuffer("<action");

    String msg = this.fileInfo.getFileName();
    if ((msg != null) && (msg.length() != 0)) {
      str.append(" config-file=\"");
      str.append(msg);
      str.append("\"");
    }

    if ((this.inputPage != null) && (this.inputPage.length() != 0)) {
      str.append(" input=\"");
      // A relative input is joined to the menu path by plain concatenation, so menu path "/sys/"
      // and input "list.jsp" give "/sys/list.jsp".
      if (!this.inputPage.startsWith("/"))
        str.append(this.fileInfo.getMenuPath());
      str.append(this.inputPage);
      str.append("\"");
    }

    if (this.formName != null) {
      str.append(" name=\"");
      str.append(this.formName);
      str.append("\"");
    }

    if (this.txnCode != null) {
      str.append(" path=\"");
      // The action path is "/txn" followed by the code, for example "/txn999999".
      str.append("/txn");
      str.append(this.txnCode);
      str.append("\"");
    }

    str.append(" scope=\"request\"");

    str.append(" type=\"cn.rensaza.common.web.channel.FreezeRose\">\n");

    if ((this.description != null) && (this.description.length() != 0)) {
      str.append("<description>");
      str.append(this.description);
      str.append("</description>\n");
    }

    // Only the default navigator's pages are written; named navigations do not appear in the
    // output.
    str.append(this.defaultNavigator.toString());

    str.append("</action>\n");

    return str.toString();
  }

  public void debug() {
    // Does nothing unless the logger reports that tracing is enabled.
    if (!((TxnLogger) (Object) log).traceEnable()) return;

    StringBuffer str = new StringBuffer();
    str.append("开始处理");

    String msg = this.fileInfo.getFileName();
    if ((msg != null) && (msg.length() != 0)) {
      str.append("[");
      str.append(msg);
      str.append("]的交易：");
    } else {
      str.append("交易：");
    }
    str.append(this.txnCode);
    log.info(str.toString());
  }

  public boolean isLoginTxn() {
    return this.loginTxn;
  }

  /**
   * Static check on a raw code string, using the same two login codes as setTxnCode.
   */
  public static boolean isLoginTxn(String txncode) {
    if ((txncode.compareTo("999999") == 0) || (txncode.compareTo("999997") == 0))
      return true;
    return false;
  }
}
