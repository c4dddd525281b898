/*
 * Fills a TxnContext from an HTTP request according to a form definition, then binds operator and
 * customer data from the session. prepareDataForm is the main path. It reuses a context already
 * stored under "freeze-databus" when there is one. Otherwise it resolves the user name, may
 * restore saved data for reentry actions, loads the request in preview, multipart or plain mode,
 * may save data back, sets the flow id and finally calls initSession. Parameter names may carry a
 * prefix before ':', and setValue uses that prefix to route each value into plain values, inner
 * flags, control data, attributes or named groups. When the request attribute
 * "cn.rensaza.common.web.util.request" holds a map, that map is read instead of the request
 * parameters.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.context.vo.VoCust;
import cn.rensaza.common.context.vo.VoUser;
import cn.rensaza.common.web.common.MultipartRequest;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.FormDefine;
import cn.rensaza.common.web.config.FormProperty;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.util.ActionUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Serializable holder of one transaction context; prepareDataForm replaces the context object
 * outright when a bus is already attached, and createPreviewForm replaces it when a preview file
 * loads.
 */
public class FreezeForm implements Serializable {
	protected static Logger log = TxnLogger.getLogger(FreezeForm.class.getName());

	private static final long serialVersionUID = 200511110101011202L;

	/**
	 * 交易的上下文存放交易的请求数据、输入输出数据等
	 */
	private TxnContext context = new TxnContext();

	/**
	 * 取得交易的上下文
	 */
	public TxnContext getContext() {
		return context;
	}

	/**
	 * 设置交易的上下文
	 * 
	 * @param context
	 *            交易的上下文
	 */
	public void setContext(TxnContext context) {
		this.context = context;
	}

	/**
	 * 根据请求装入交易的上下文
	 */
	protected void prepareDataForm(HttpServletRequest request,
			ActionDefine actionDefine, int protocalName) throws TxnException {
		//region 设置请求人员
		Object data = request.getAttribute("freeze-databus");
		// An attached context is taken as it is, so for this request there is no user name lookup,
		// menu path, reentry handling, flow id or session setup.
		if (data != null) {
			// 请求中已有数据总线时直接使用
			context = (TxnContext) data;
			return;
		}
		
		prepareUserName(request);

		HttpSession session = request.getSession();
		ControlData ctrl = ControlData.getControlData(session);
		//endregion
		
		//region 设置菜单路径
		if (protocalName != 1) {
			ctrl.setMenuPath(actionDefine.getMenuPath());
		}
		//endregion
		
		String flag = request.getParameter("inner-flag:back-flag");
		boolean backupFlag = false;
		// Only the exact string "true" counts; "TRUE" or "yes" leaves backupFlag false.
		if (flag != null && flag.compareTo("true") == 0) {
			backupFlag = true;
		}
		// On a back request for a reentry action, the data saved for this transaction code is
		// restored into the context before the request values are loaded after it.
		if (actionDefine.getReentry()) {
			// 需要从session中装入保存的数据
			if (backupFlag) {
					ctrl.loadRequestData(actionDefine.getTxnCode(), context);
			}
		}
		FormDefine formDefine = actionDefine.getFormDefine();
		String previewFlag = request.getParameter("inner-flag:preview-flag");
		if (previewFlag != null && previewFlag.compareTo("true") == 0) {
			createPreviewForm(formDefine);
		} else {
			String contentType = request.getContentType();
			String method = request.getMethod();
			// The multipart path needs both a content type starting with "multipart/form-data" and
			// POST; a multipart GET falls through to processRequest.
			if (contentType != null
					&& contentType.startsWith("multipart/form-data")
					&& method.equalsIgnoreCase("POST")) {
				processMultipartRequest(request, formDefine);
			} else {
				processRequest(request, formDefine);
			}
		}

		// Data is saved only on a forward (non-back) request, so the stored copy is the latest
		// submitted data, which a later back request restores.
		if (actionDefine.getReentry() && (!backupFlag)) {
			// 需要保存数据到session中
			ctrl.saveRequestData(actionDefine.getTxnCode(), context);
		}
		
		//如果页面上有inner-flag:flowno参数，则把改参数赋值给ctrldata中的flowId
		String flowId = request.getParameter("inner-flag:flowno");
		// An empty flowno string is still copied; only an absent parameter skips it.
		if(flowId != null){			
			VoCtrl ctrlData = context.getConttrolData();
			ctrlData.setFlowid(flowId);
		}
		
		// initSession runs after createPreviewForm may have swapped in a new context, so operator
		// and customer data go into the context object that is current at the end.
		initSession(context, actionDefine, request);
	}

	/**
	 * 根据交易码创建formData
	 */
	public void createDataForm(String txnCode, HttpServletRequest request)
			throws TxnException {
		ActionDefine actionDefine = ActionUtil.getActionDefine(txnCode); 
		createDataForm(actionDefine, request);	
	}

	/**
	 * 根据交易定义创建formData
	 */
	public void createDataForm(ActionDefine actionDefine,
			HttpServletRequest request) throws TxnException {
		// Clearing first means the context holds only what initSession and loadServiceData add; no
		// reentry restore, menu path or control-node scan is done here.
		context.clear();
		prepareUserName(request);
		initSession(context, actionDefine, request);
		loadServiceData(actionDefine, request);
	}

	public void loadServiceData(ActionDefine actionDefine,
			HttpServletRequest request) throws TxnException {
		String previewFlag = request.getParameter("inner-flag:preview-flag");
		if (previewFlag != null && previewFlag.compareTo("true") == 0) {
			createPreviewForm(actionDefine.getFormDefine());
			return;
		}

		FormProperty[] properties;
		FormDefine formDefine = actionDefine.getFormDefine();
		properties = formDefine.getFormProperties();
		
		// When this attribute holds a map of names to String[] values, it fully replaces request
		// parameters; only declared form properties are looked up, e.g. "amount" then
		// "original:amount", and if both are absent setValue ignores the field.
		HashMap elements = (HashMap)request.getAttribute("cn.rensaza.common.web.util.request");
		if (elements != null){
			for (int ii = 0; ii < properties.length; ii++) {
				String paramName = properties[ii].getFieldName();
				// 法1:按属性名取得数据
				String[] paraValue = (String[])elements.get(paramName);
				if(paraValue == null){
					// 法2:法1失败时取得传入的原始参数
					paraValue = (String[])elements.get("original:"+paramName);
				}
				
				setValue(paramName, paraValue);
			}
			
			return;
		}
		
		for (int ii = 0; ii < properties.length; ii++) {
			String paramName = properties[ii].getFieldName();
			// 法1:按属性名取得数据
			String[] paraValue = request.getParameterValues(paramName);
			if(paraValue == null){
				// 法2:法1失败时取得传入的原始参数
				paraValue = request.getParameterValues("original:"+paramName);
			}
			
			setValue(paramName, paraValue);
		}
	}

	/**
	 * 装入form 处理有文件上传的情况，其中请求数据要经过formData 过渡。
	 */
	private void processMultipartRequest(HttpServletRequest request,
			FormDefine formDefine) throws TxnException {
		
		// MultipartRequest builds the name-to-values map from the body; properties of type
		// "object" are still read through setAllValues from the attribute map or plain parameters,
		// not from allElements, and other values are cast to String[].
		HashMap allElements = MultipartRequest.getInstance().process(context, request); 
		FormProperty[] properties = formDefine.getFormProperties();
		for (int ii = 0; ii < properties.length; ii++) {
			try {
				// 结构体形式的属性
				if (properties[ii].getType().compareTo("object") == 0) {
					setAllValues(properties[ii].getFieldName(), request);
				} else {
					String paraName = properties[ii].getFieldName();
					Object paraValue = allElements.get(paraName);
					setValue(paraName, (String[]) paraValue);
				}
			} catch (TxnException e) {
				//针对异常的处理：主要是在异常的消息中加入具体的提示信息
				String paraName = properties[ii].getFieldName();
				e.addMessage("The property " + paraName + " is invalid");
				// Rethrowing stops the loop at the first failing property, so properties after it
				// are not loaded.
				throw e;
			}
		}//end for

		// Scans all parameters, not just declared properties, so control-node and attribute-node
		// values load even when the form does not declare them; running last, its value is the
		// final one written for a shared name.
		setControlValues(request);
	}

	/**
	 * 装入form 根据请求信息将相应值放入formData对象中
	 */
	private void processRequest(HttpServletRequest request, FormDefine formDefine) throws TxnException {
		// Same flow as the multipart path, but values come straight from request parameters;
		// undeclared parameters without a control or attribute prefix are ignored.
		FormProperty[] properties = formDefine.getFormProperties();
		for (int ii = 0; ii < properties.length; ii++) {
			try {
				if (properties[ii].getType().compareTo("object") == 0) {
					// 结构体形式的属性
					setAllValues(properties[ii].getFieldName(), request);
				} else {
					String paraName = properties[ii].getFieldName();
					String[] paraValue = request.getParameterValues(paraName);
					setValue(paraName, paraValue);
				}
			} catch (TxnException e) {
				//针对异常的处理：主要是在异常的消息中加入具体的提示信息
				String paraName = properties[ii].getFieldName();
				e.addMessage("The property " + paraName + " is invalid");
				throw e;
			}
		}

		setControlValues(request);
	}

	/**
	 * 取得request中以指定前缀开头的所有参数的属性名和取值列表
	 */
	private void setAllValues(String prefix, HttpServletRequest request)
			throws TxnException {
		// The colon is appended so prefix "cust" matches "cust:name" but not "customer:name"; each
		// match keeps its full name so setValue routes it by prefix.
		String paraName = prefix + ":";
		boolean multiFlag = false;
		HashMap params = (HashMap)request.getAttribute("cn.rensaza.common.web.util.request");
		Enumeration fieldNames;
		// As in loadServiceData, the attribute map, when present, replaces the request parameter
		// list entirely.
		if(params != null){
			multiFlag = true;
			fieldNames = Collections.enumeration(params.keySet());
		} else {
			fieldNames = request.getParameterNames();
		}

		while (fieldNames.hasMoreElements()) {
			String itemName = (String) fieldNames.nextElement();
			if (itemName.startsWith(paraName)) {
				String[] itemValue;
				if(multiFlag){
					itemValue = (String[]) params.get(itemName);
				} else {
					itemValue = request.getParameterValues(itemName);
				}
				setValue(itemName, itemValue);
			}
		}
	}

	/**
	 * 取得请求中的控制信息和属性信息
	 */
	private void setControlValues(HttpServletRequest request)
			throws TxnException {
		boolean multiFlag = false;
		HashMap params = (HashMap)request.getAttribute("cn.rensaza.common.web.util.request");
		Enumeration fieldNames;
		if(params != null){
			multiFlag = true;
			fieldNames = Collections.enumeration(params.keySet());
		} else {
			fieldNames = request.getParameterNames();
		}
		VoCtrl ctrl = context.getConttrolData();
		while (fieldNames.hasMoreElements()) {
			String itemName = (String) fieldNames.nextElement();
			String prefix;
			String name;
			// "control-node:" is 13 characters and "attribute-node:" is 15, so the substring keeps
			// only the part after the colon, e.g. "control-node:page" gives "page".
			if (itemName.startsWith("control-node:")) {
				prefix = "control-node";
				name = itemName.substring(13);
			} else if (itemName.startsWith("attribute-node:")) {
				prefix = "attribute-node";
				name = itemName.substring(15);
			} else {
				continue;
			}

			String[] itemValues;
			if(multiFlag){
				itemValues = (String[]) params.get(itemName);
			} else {
				itemValues = request.getParameterValues(itemName);
			}
			
			String itemValue;
			// Only the first value is used, and a name with no values becomes the empty string
			// rather than being skipped.
			if (itemValues != null && itemValues.length >= 1) {
				itemValue = itemValues[0];
			} else {
				itemValue = "";
			}

			if (prefix.compareTo("attribute-node") == 0) {
				context.setAttribute(null, name, itemValue);
			} else {
				ctrl.setValue(name, itemValue);
			}
		}
	}

	/**
	 * 将请求中的值按前缀放入context中
	 */
	private void setValue(String fieldName, String[] paraValue)
			throws TxnException {
		String prefix = null;
		String name;
		String[] values = paraValue;
		// A null array means the parameter is absent, and the context is left unchanged.
		if (values == null) {
			return;
		}

		// 如果包含前缀，则取出前缀和名称
		int ptr = fieldName.indexOf(':');
		// Testing ptr > 0 rather than >= 0 makes a name that starts with ':' count as unprefixed;
		// only the first colon splits, so "grp:id" gives prefix "grp", name "id", and "a:b:c"
		// gives prefix "a", name "b:c".
		if (ptr > 0) {
			prefix = fieldName.substring(0, ptr);
			name = fieldName.substring(ptr + 1);
		} else {
			name = fieldName;
		}

		// Simple, inner-flag, control-node and attribute-node entries keep only the first value;
		// any other prefix stores the whole array under that prefix, which is how multi-valued
		// grouped fields are kept.
		if (prefix == null) { // 没有前缀，说明是简单的变量
			context.setValue(name, values[0]);
		} else if (prefix.compareTo("inner-flag") == 0) {
			context.put(prefix, name, values[0]);
		} else if (prefix.compareTo("control-node") == 0) {
			VoCtrl ctrl = context.getConttrolData();
			ctrl.setValue(name, values[0]);
		} else if (prefix.compareTo("attribute-node") == 0) {
			context.setAttribute(null, name, values[0]);
		} else {
			context.put(prefix, name, values);
		}
	}

	/**
	 * 处理预览模式下的数据
	 */
	public void createPreviewForm(FormDefine formDefine) {
		// 预览模式下，从预览文件中读取元数据模型

		String rootPath = Config.getRootPath();
		String fileName;

		if (rootPath != null) {
			// The path is rootPath + "/preview-data/" + form name + ".xml"; a successfully parsed
			// file replaces the whole context, dropping anything loaded earlier.
			fileName = rootPath + "/preview-data/" + formDefine.getName()
					+ ".xml";
			File fp = new File(fileName);

			if (fp.exists()) {
				try {
					DataBus previewContent = XmlParser.parserXmlFile(fileName);
					context = new TxnContext(previewContent);
					return;
				} catch (TxnException e) {
					log.error("加载预览文件时错误", e);
				}
			}
		}

		// 预览文件不存在或者读取时发生错误，自动生成预览数据
		try {
			// As a fallback, each non-object property gets the array {"a","b","c"} under its own
			// prefix and name; a TxnException ends generation silently, keeping the properties
			// already filled.
			String[] defaultValue = { "a", "b", "c" };

			FormProperty[] properties;

			properties = formDefine.getFormProperties();
			for (int ii = 0; ii < properties.length; ii++) {
				if (properties[ii].getType().compareTo("object") == 0) {
					continue;
				}
				context.put(properties[ii].getPrefix(), properties[ii].getName(), defaultValue);
			}
		} catch (TxnException e) {
			// 忽略生成预览数据时的异常
		}
	}

	/**
	 * 取得操作员的用户名
	 */
	protected void prepareUserName(HttpServletRequest request) {
		// A thread value wins; the session attribute "username" is read only when the thread has
		// none, and "init" is the last fallback. The result is written back so initSession reads
		// the same name. getSession(false) creates no session here.
		String userName = ThreadValue.getUserName();

		if (userName == null || userName.length() == 0) {
			// 线程中没有用户名时从session中取得
			HttpSession session = request.getSession(false);
			if (session != null) {
				userName = (String) session
						.getAttribute("username");
			}

			if (userName == null || userName.length() == 0) {
				userName = "init";
			}

			ThreadValue.setUserName(userName);
		}
		
	}

	/**
	 * 初始化session中的数据
	 */
	public static void initSession(TxnContext context, ActionDefine action,
			HttpServletRequest request) throws TxnException {
		// getSession() creates a session when none exists, so both branches below have one to
		// store into.
		HttpSession session = request.getSession();

		// A login transaction always puts new operator and customer objects in both context and
		// session. Otherwise the session's existing objects are reused, created once when missing,
		// and only the user name is refreshed.
		if (action.isLoginTxn()) {
			VoUser user = new VoUser();
			user.setUserName(ThreadValue.getUserName());
			user.setSessionId(request.getRequestedSessionId());
			context.setOperData(user);
			session.setAttribute("oper-data", user);

			VoCust val = new VoCust();
			context.setCustData(val);
			session.setAttribute("cust-data", val);
		} else {
			VoUser user = (VoUser) session
					.getAttribute("oper-data");
			if (user == null) {
				user = new VoUser();
				session
						.setAttribute("oper-data",
								user);
			}
			// 用户名权限信息
			user.setUserName(ThreadValue.getUserName());
			context.setOperData(user);

			VoCust cust = (VoCust) session
					.getAttribute("cust-data");
			if (cust == null) {
				cust = new VoCust();
				session.setAttribute("cust-data",
						cust);
			}

			context.setCustData(cust);
		}
	}
}
