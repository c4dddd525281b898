/*
 * Base for tags that include their body only when the subclass's condition() returns true, and
 * skip it otherwise.
 */
package cn.rensaza.common.web.tag.jstl;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>Description: 条件标签的基类，条件成立时执行标签体</p>
 */
public abstract class ConditionalTagSupport extends TagSupport
{
	private static final long serialVersionUID = 2005050501010106130L;

	/**
	 * 子类给出的条件
	 */
	protected abstract boolean condition() throws JspTagException;

	public int doStartTag() throws JspException
	{
		// EVAL_BODY_INCLUDE writes the body straight to the output without buffering it.
		return condition() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
}
