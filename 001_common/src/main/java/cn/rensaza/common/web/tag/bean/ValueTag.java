package cn.rensaza.common.web.tag.bean;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.jsp.JspException;

/**
 * 名称:写变量值<br>
 * 
 * 功能描述:根据名称将一个内部变量的值写入到JSP内容中。<br>
 * 可以定义prefix，postfix确定在当前内容前后是否需要追加内容<br>
 * 如果定义了"session","request","txn"范围， 将按照输入的范围进行查找
 * 默认情况下，在交易结果中进行查找
 * 
 */

public class ValueTag extends BeanTag {
	/**
	 * 序列化标识
	 */
	private static final long serialVersionUID = 2005050501010106131L;
	/**
	 * 变量值之前的符号
	 */
	private String prefix = null;
	/**
	 * 变量值之后的符号
	 */
	private String postfix = null;

	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.release()
	 */
	public void release() {
		prefix = null;
		postfix = null;
		super.release();
	}

	/** 
	* @return 将postfix进行返回 
	*/
	public String getPostfix() {
		return postfix;
	}

	/**
	* 设置变量后缀
	 * @param postfix , 将postfix设置到 postfix
	 */
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}
	

	/** 
	* 获取变量前缀
	 * @return 将prefix进行返回 
	*/
	public String getPrefix() {
		return prefix;
	}

	/**
	* 设置变量前缀
	 * @param prefix , 将prefix设置到 prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}


	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.doStartTag()
	 */
	public int doStartTag() throws JspException {
		String value = null;

		// The prefix is written before the lookup. When the lookup fails, the prefix and postfix
		// still appear with nothing between them.
		if (prefix != null && prefix.length() != 0)
			TagHelp.write(pageContext, prefix);

		// 按范围取变量值并输出
		try {
			// With no scope this reads the request data bus, and "session", "request" or "txn…"
			// select the other stores.
			value = getItemValue(getProperty());
			// This write is reached only when the lookup succeeded. A failure is only logged, and
			// the page continues.
			TagHelp.write(pageContext, value);
		} catch (TxnException pe) {
			log.warn("取变量[" + getProperty() + "]的内容时错误", pe);
		}

		if (postfix != null && postfix.length() != 0)
			TagHelp.write(pageContext, postfix);

		return EVAL_BODY_INCLUDE;
	}

	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.doEndTag()
	 */
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

}
