/*
 * Tracks whether a child when/otherwise tag has already run. Children ask gainPermission before
 * running and call subtagSucceeded once their condition holds.
 */
package cn.rensaza.common.web.tag.jstl;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>Description: choose 标签，其中的 when/otherwise 只有第一个条件成立的执行</p>
 */
public class ChooseTag extends TagSupport
{
	private static final long serialVersionUID = 2005050501010106131L;

	/** 已有子标签执行 */
	private boolean succeeded = false;

	public int doStartTag() throws JspException
	{
		// The flag is reset at each start, so an instance the container reuses does not carry it
		// over.
		succeeded = false;
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 子标签是否还可以执行：还没有子标签执行时才可以
	 */
	public boolean gainPermission()
	{
		return !succeeded;
	}

	/**
	 * 子标签的条件成立，以后的子标签不再执行
	 */
	public void subtagSucceeded()
	{
		succeeded = true;
	}
}
