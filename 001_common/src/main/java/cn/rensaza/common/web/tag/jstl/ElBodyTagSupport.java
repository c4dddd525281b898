/*
 * Helpers for body tags whose attributes are EL expressions. They evaluate expressions with the
 * page's evaluator, map scope names to PageContext constants for setting and removing variables,
 * and convert values by EL rules. createObject combines evaluation with the request's data bus by
 * turning a string result into a node of that bus.
 */
package cn.rensaza.common.web.tag.jstl;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.tag.util.DataForm;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>Description: 属性为EL表达式的标签基类，提供表达式求值、范围变量的存取和类型转换</p>
 */
public abstract class ElBodyTagSupport extends BodyTagSupport
{
	private static final long serialVersionUID = 2005050501010106133L;

	/**
	 * 范围名称转为PageContext的范围：page、request、session、application；其它返回-1(未指定)
	 */
	protected int getScope(String scope)
	{
		if ("page".equals(scope)) {
			return PageContext.PAGE_SCOPE;
		} else if ("request".equals(scope)) {
			return PageContext.REQUEST_SCOPE;
		} else if ("session".equals(scope)) {
			return PageContext.SESSION_SCOPE;
		} else if ("application".equals(scope)) {
			return PageContext.APPLICATION_SCOPE;
		}
		// -1 stands for no scope, and setAttribute and removeAttribute treat any negative value
		// that way; names are case-sensitive, so "Page" also gives -1.
		return -1;
	}

	/**
	 * 计算EL表达式，表达式为空时返回null
	 */
	protected Object evaluate(String expr, Class expected) throws JspException
	{
		if (expr == null) {
			return null;
		}
		try {
			// Variables resolve through the page's resolver, so expressions see page, request,
			// session and application attributes.
			return pageContext.getExpressionEvaluator().evaluate(expr, expected, pageContext.getVariableResolver(), null);
		} catch (ELException e) {
			throw new JspException("计算表达式[" + expr + "]时错误", e);
		}
	}

	/**
	 * 取目标对象：表达式的结果；结果是名称时取数据总线中的该节点，节点不存在时建立
	 */
	protected Object createObject(String targetExpr) throws JspException
	{
		Object target = evaluate(targetExpr, Object.class);
		// Results that are not strings, including null from a null expression, are returned as
		// they are.
		if (!(target instanceof String)) {
			return target;
		}
		TxnContext context = DataForm.getContext(pageContext);
		if (context == null) {
			return null;
		}
		String name = (String) target;
		Object node = context.get(name);
		// A value node found by that name comes first; otherwise the name is looked up as a
		// record.
		return (node != null) ? node : context.getRecord(name);
	}

	/**
	 * 设置范围变量，未指定范围时放在page范围
	 */
	protected void setAttribute(int scope, String name, String value)
	{
		if (scope < 0) {
			pageContext.setAttribute(name, value);
		} else {
			pageContext.setAttribute(name, value, scope);
		}
	}

	/**
	 * 删除范围变量，未指定范围时从所有范围中删除
	 */
	protected void removeAttribute(int scope, String name)
	{
		if (scope < 0) {
			// With no scope given, the name is removed from all four scopes.
			pageContext.removeAttribute(name);
		} else {
			pageContext.removeAttribute(name, scope);
		}
	}

	/**
	 * 按EL的类型转换规则把值转为指定的类型
	 */
	protected Object convertToExpectedType(final Object value, Class type) throws ELException
	{
		// The resolver answers every variable name with value, so "${value}" evaluates to that
		// object and EL then converts it to type; for example "12" with Integer.class gives 12.
		VariableResolver resolver = new VariableResolver()
		{
			public Object resolveVariable(String name)
			{
				return value;
			}
		};
		return pageContext.getExpressionEvaluator().evaluate("${value}", type, resolver, null);
	}
}
