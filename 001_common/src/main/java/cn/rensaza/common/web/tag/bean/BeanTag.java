package cn.rensaza.common.web.tag.bean;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title:数据支持标签
 * </p>
 * <p>
 * Description: 根据名称读写一个内部变量的值。
 * 如果输入了Scope，那么将使用该scope进行查找。 scope可以是request,session,txn。
 * 如果没有输入scope， 那么将按照默认的规则进行查找，具体规则见实现。
 * </p>
 * 
 */
public abstract class BeanTag extends TagSupport {
	/**
	 * 日志输出
	 */
	protected Logger log = TxnLogger.getLogger(BeanTag.class.getName());
	/**
	 * bean名称
	 */
	private String name = null;
	/**
	 * bean属性名
	 */
	private String property = null;
	/**
	 * bean所在的范围
	 */
	private String scope = null;

	/**
	 * 设置bean名称
	 * 
	 * @param newName
	 *            bean名称
	 */
	public void setName(String newName) {
		this.name = newName;
	}
	/** 
	 * 获取bean名称
	 * 
	 * @return 将name进行返回 
	*/
	public String getName(){
		return name;
	}
	

	/**
	 * 设置 bean 属性名称
	 * 
	 * @param string
	 *            属性名称
	 */
	public void setProperty(String string) {
		property = string;
	}

	/** 
	 * 获取bean 属性名称
	 * 
	 * @return bean 属性名称 
	*/
	public String getProperty() {
		return property;
	}
	
	/**
	 * 设置 bean 范围
	 * 
	 * @param string
	 *            范围
	 */
	public void setScope(String string) {
		scope = string;
	}

	/** 
	 * 获取bean 范围
	 * 
	 * @return bean 范围 
	*/
	public String getScope() {
		return scope;
	}

	/*
	 * (非 Java 文档) 此处没有注解 Overrides:
	 * javax.servlet.jsp.tagext.TagSupport.release()
	 */
	public void release() {
		name = null;
		property = null;
		scope = null;
		super.release();
	}

	/**
	 * 取变量名,其中的'-'替换为'_'
	 * 
	 * @return 变量名
	 */
	protected String getVarName() {
		// An empty name falls back to property. Dashes become underscores, so "order-no" yields
		// "order_no", which GetTag uses as a script variable name.
		if (name == null || name.length() == 0)
			return property.replace('-', '_');
		return name.replace('-', '_');
	}

	/**
	 * 返回数据总线
	 * 
	 * @return 数据总线
	 * @throws TxnException
	 *             取不到数据总线
	 */
	protected TxnContext getContext() throws TxnException {
		// 取当前request
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

		// 从request中取数据总线
		Object databus = request.getAttribute("freeze-databus");
		// The request attribute "freeze-databus" must hold a TxnContext. When it is absent or of
		// another type, the default scope fails with TxnDataException.
		if (databus == null || !(databus instanceof TxnContext)) {
			throw new TxnDataException("100103:数据项不存在", "数据总线还没有初始化");
		}

		return (TxnContext) databus;
	}

	/**
	 * 根据变量名读取变量值
	 * 
	 * @param key
	 *            变量名
	 * @return 变量值
	 * @throws TxnException
	 *             取不到值
	 */
	protected String getItemValue(String key) throws TxnException {
		String value = null;
		// 无范围,从结果中取
		if (scope == null) {
			// When no scope is given, the value is read from the data bus in the current request.
			value = getItemValueFromResult(key);
		} else if (scope.compareTo("session") == 0) {
			// session域
			value = getItemValueFromSession(key);
		} else if (scope.compareTo("request") == 0) {
			// request域
			value = getItemValueFromRequest(key);
		} else if (scope.startsWith("txn")) {
			// 事务中取指定的交易
			String txnCode = scope.substring(3);
			value = getItemValueFromTxnCache(txnCode, key);
		} else {
			// 不认识的其他类型域,取相当于没有输入域
			value = getItemValueFromResult(key);
		}

		return value;
	}

	/**
	 * 从session域内取得数据值
	 * 
	 * @param key
	 *            变量名
	 * @return 变量值
	 * @throws TxnException
	 *             取不到值
	 */
	private String getItemValueFromSession(String key) throws TxnException {
		Object hash = null;

		// 取当前session
		HttpSession session = pageContext.getSession();

		// 考虑 group:entity:field 的结构
		String group = null;
		String entity = null;
		int pos = key.indexOf(":");
		// A key is split only when ':' comes after at least one character. For "user:addr:city",
		// "user" is the session attribute, "addr" is a record and "city" is the field. A key
		// starting with ':' is used whole as the attribute name.
		if (pos > 0) {
			group = key.substring(0, pos);
			entity = key.substring(pos + 1);
		} else {
			entity = null;
			group = key;
		}

		// 从session中取数据对象
		hash = session.getAttribute(group);
		if (hash == null) {
			throw new TxnDataException("100103:数据项不存在",
					"session中没有找到变量[" + group + "]");
		}
		// 不带':'的变量直接存放在session中
		if (entity == null) {
			// A plain key returns toString() of whatever object the attribute holds. It does not
			// have to be a DataBus.
			return hash.toString();
		}

		// 不是数据对象时报错
		DataBus databus = null;
		// Only keys containing ':' require the attribute to be a DataBus.
		if (!(hash instanceof DataBus)) {
			throw new TxnDataException("100103:数据项不存在",
					"session中没有找到变量[" + group + "] " + key);
		}
		databus = (DataBus) hash;
		// 处理剩下的部分
		while ((pos = entity.indexOf(":")) > 0) {
			group = entity.substring(0, pos);
			entity = entity.substring(pos + 1);
			// Each middle segment steps one record level deeper, and the last segment is the field
			// name.
			databus = databus.getRecord(group);
		}

		return databus.getValue(entity);
	}

	/**
	 * 从request域内取得数据值
	 * 
	 * @param key
	 *            变量名
	 * @return 变量值
	 * @throws TxnException
	 *             取不到值
	 */
	private String getItemValueFromRequest(String key) throws TxnException {

		// 取当前request和相关类
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		RequestUtil prequest = new RequestUtil(request);
		String value = prequest.getParameterValue(key);

		// A missing parameter throws instead of returning null, so callers see it as a failed
		// lookup.
		if (value == null) {
			throw new TxnDataException("100103:数据项不存在",
					"request中没有找到变量[" + key + "]");
		}

		return value;
	}

	/**
	 * 从交易缓存中取得数据值
	 * 
	 * @param key
	 *            变量名
	 * @return 变量值
	 * @throws TxnException
	 *             取不到值
	 */
	private String getItemValueFromTxnCache(String txnCode, String key)
			throws TxnException {

		// 从事务内取数据总线
		HttpSession session = pageContext.getSession();
		ControlData cdata = ControlData.getControlData(session);
		DataBus databus = cdata.getCacheData(txnCode);
		return databus.getString(key);
	}

	/**
	 * 返回数据值
	 * 
	 * @param key
	 *            变量名
	 * @return 变量值
	 * @throws TxnException
	 *             取不到值
	 */
	private String getItemValueFromResult(String key) throws TxnException {
		DataBus databus = getContext();
		return databus.getString(key);
	}

	/**
	 * 设置 bean 属性值
	 * 
	 * @param key
	 *            属性名称
	 * @param value
	 *            属性值
	 * @throws TxnException
	 *             存放错误
	 */
	protected void setItemValue(String key, String value) throws TxnException {
		if (scope == null) {
			// 无范围,存放到结果中
			setItemValueToResult(key, value);
		} else if (scope.compareTo("session") == 0) {
			// session域
			setItemValueToSession(key, value);
		} else if (scope.compareTo("request") == 0) {
			// request域
			setItemValueToRequest(key, value);
		} else if (scope.startsWith("txn")) {
			// 事务中取指定的交易
			String txnCode = scope.substring(3);
			setItemValueToTxnCache(txnCode, key, value);
		} else {
			// 不认识的其他类型域,取相当于没有输入域
			setItemValueToResult(key, value);
		}
	}

	/**
	 * 将数据值存放到session域内
	 * 
	 * @param key
	 *            变量名
	 * @param value
	 *            变量值
	 * @throws TxnException
	 *             存放错误
	 */
	private void setItemValueToSession(String key, String value) throws TxnException {
		Object hash = null;

		// 取当前session
		HttpSession session = pageContext.getSession();

		// 考虑 group:entity:field 的结构
		String group = null;
		String entity = null;
		int pos = key.indexOf(":");
		if (pos > 0) {
			group = key.substring(0, pos);
			entity = key.substring(pos + 1);
		} else {
			// A key without a usable ':' is stored as a session attribute as given, even when the
			// value is null or empty.
			session.setAttribute(key, value);
			return;
		}

		// 从session中取数据对象
		hash = session.getAttribute(group);
		// The group attribute must already exist. Writing never creates it.
		if (hash == null) {
			throw new TxnDataException("100103:数据项不存在",
					"session中没有找到变量[" + group + "]");
		}

		// 不是数据对象时报错
		DataBus databus = null;
		if (!(hash instanceof DataBus)) {
			throw new TxnDataException("100103:数据项不存在",
					"session中没有找到变量[" + group + "] " + key);
		}

		databus = (DataBus) hash;
		// 处理剩下的部分
		while ((pos = entity.indexOf(":")) > 0) {
			group = entity.substring(0, pos);
			entity = entity.substring(pos + 1);
			databus = databus.getRecord(group);
		}

		// On the DataBus path, a null or empty value removes the field instead of storing an empty
		// string.
		if (value == null || value.length() == 0) {
			databus.remove(entity);
		} else {
			databus.setValue(entity, value);
		}
	}

	/**
	 * 设置bean 值到request中
	 * 
	 * @param key
	 *            属性名称
	 * @param value
	 *            属性值
	 * @throws TxnException
	 *             存放错误
	 */
	private void setItemValueToRequest(String key, String value) throws TxnException {

		// 取当前request
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

		// This stores a request attribute, while the request-scope read goes through
		// RequestUtil.getParameterValue.
		request.setAttribute(key, value);
	}

	/**
	 * 设置bean 值到交易缓存中
	 * 
	 * @param key
	 *            属性名称
	 * @param value
	 *            属性值
	 * @throws TxnException
	 *             存放错误
	 */
	protected void setItemValueToTxnCache(String txnCode, String key,
			String value) throws TxnException {
		// 取当前session
		HttpSession session = pageContext.getSession();
		ControlData cdata = ControlData.getControlData(session);

		DataBus databus = cdata.getCacheData(txnCode);
		databus.put(key, value);
	}

	/**
	 * 设置bean 属性值到数据总线中
	 * 
	 * @param key
	 *            属性名称
	 * @param value
	 *            属性值
	 * @throws TxnException
	 *             存放错误
	 */
	private void setItemValueToResult(String key, String value) throws TxnException {
		DataBus databus = getContext();
		databus.put(key, value);
	}

}
