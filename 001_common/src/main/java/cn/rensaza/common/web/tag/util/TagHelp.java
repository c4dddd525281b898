/*
 * Static helpers shared by tags: write text to the page output, resolve the user's Locale through
 * RequestUtil, and include another page at the current point.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.web.util.RequestUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * <p>Description: 标签的公用函数：输出文本、取用户地区、包含页面</p>
 */
public class TagHelp
{
	/**
	 * 向页面输出文本，空值不输出
	 */
	public static void write(PageContext pageContext, String text) throws JspException
	{
		if (text == null) {
			return;
		}
		try {
			// An IOException from the page writer is wrapped in a JspException so tag methods can
			// pass it on under their declared exception type.
			pageContext.getOut().print(text);
		} catch (IOException e) {
			throw new JspException("输出页面内容时错误", e);
		}
	}

	/**
	 * 取用户所在地区
	 * @param locale 地区编码，如 zh-CN；为空时使用浏览器的地区
	 */
	public static Locale getUserLocale(PageContext pageContext, String locale)
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// Both the explicit locale and the browser fallback are handled by RequestUtil, built
		// around the page's request.
		return new RequestUtil(request).getUserLocale(locale);
	}

	/**
	 * 在当前位置包含页面，包含前先输出已有的内容
	 */
	public static void includePage(PageContext pageContext, String page) throws ServletException, IOException
	{
		pageContext.include(page);
	}
}
