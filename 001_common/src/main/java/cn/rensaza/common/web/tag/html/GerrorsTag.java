package cn.rensaza.common.web.tag.html;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.tag.util.TagHelp;
import cn.rensaza.common.web.util.ErrorMessages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * Always writes a span with id 'frror'. It holds the error text when errors exist and is hidden
 * and empty otherwise, so the element is present on every page.
 */
public class GerrorsTag extends TagSupport {

	protected static Logger log = TxnLogger.getLogger( GerrorsTag.class.getName() );

	private static final long serialVersionUID = 2005050501010102190L;

	private String bundle = null;

	private String locale = null;

	/**
	 * <p>Description: Bundle Name </p>
	 * @return the bundle
	 */
	public String getBundle() {
		return bundle;
	}

	/**
	 * <p>Description: 设置 Bundle Name</p>
	 * @param bundle the bundle to set
	 */
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	/**
	 * <p>Description: 返回错误提示信息的国家语言代码</p>
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * <p>Description: 设置错误提示信息的国家语言代码</p>
	 * @param locale the locale to set
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * <p>Description: 释放所占用资源</p>
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	public void release() {
		this.bundle = null;
		this.locale = null;
	}

	/**
	 * <p>Description: 定义GERROR的标签（显示错误标签所定义的错误信息）</p>
	 * @throws JspException
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		ErrorMessages errors = ErrorMessages.loadErrorMessages( request );
		// A null message holder and one with no messages are treated alike and both produce the
		// hidden span.
		if( errors != null && errors.haveMessage() ) {
			//输出出错信息标签
			StringBuffer results = new StringBuffer( "<span name='frror' id='frror'>" );
			results.append( errors.message( request, bundle, locale ) );
			results.append( "</span>" );
			TagHelp.write( pageContext, results.toString() );
		} else {
			//没有错误信息时输出隐藏的出错信息标签
			TagHelp.write( pageContext, "<span name='frror' id='frror' style='display:none'></span>" );
		}

		// The body is evaluated in both cases; this tag only adds the span in front of it.
		return ( EVAL_BODY_INCLUDE );
	}

}
