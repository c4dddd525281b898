/*
 * Writes a script block that declares one JavaScript variable, named by getVarName, and assigns it
 * the value of property. The value is looked up through BeanTag's scope rules and escaped for a
 * single-quoted string. If the lookup fails, a warning is logged and the variable is set to an
 * empty string.
 */
package cn.rensaza.common.web.tag.bean;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.tag.TagService;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.jsp.JspException;

/**
 * 名称:取标签
 * 
 * 功能描述:将变量值输出为一个JavaScript变量
 */
public class GetTag extends BeanTag {
	/**
	 * 序列化标识
	 */
	private static final long serialVersionUID = 2005050501010106131L;

	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.doStartTag()
	 */
	public int doStartTag() throws JspException {
		String value = null;

		try {
			value = getItemValue(getProperty());
		} catch (TxnException pe) {
			log.warn("取变量[" + getProperty() + "]的内容时错误", pe);
			// With an empty value the script stays valid; a missing property "user-id" outputs var
			// user_id = '';.
			value = "";
		}

		StringBuffer results = new StringBuffer();
		results.append("<script language=\"javascript\">\nvar ");
		results.append(getVarName());
		results.append(" = '");
		results.append(TagService.escapeScriptString(value));
		results.append("';\n");

		results.append("</script>\n");
		TagHelp.write(pageContext, results.toString());

		return EVAL_BODY_INCLUDE;
	}

	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.doEndTag()
	 */
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

}
