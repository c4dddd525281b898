/*
 * Includes one resource into the page, chosen by the suffix of href. .js, .css and .htc become
 * script, link and import markup; any other path is included on the server through
 * TagHelp.includePage. A relative href gets the session's menu path after the context path.
 * doStartTag only flushes the writer and doEndTag does the work, so an empty href produces nothing
 * beyond that flush.
 */
package cn.rensaza.common.web.tag.html;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class GincludeTag extends TagSupport {

	private static final long serialVersionUID = 2005050501010102201L;

	protected static Logger log = TxnLogger.getLogger( GincludeTag.class.getName() );

	private String href = null;

	/**
	 * <p>Description: 获得根文件相对于应用的路径访问的文件名称</p>
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * <p>Description: 设置根文件相对于应用的路径访问的文件名称</p>
	 * @param href the href to set
	 */
	public void setHref(String href) {
		// Trimming here means " a.js " counts as a .js file and an all-blank value counts as
		// empty, which both tag methods skip.
		if( href != null )
			href = href.trim();
		this.href = href;
	}

	/**
	 * <p>Description: 释放所占用资源</p>
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	public void release() {
		href = null;
	}

	/**
	 * <p>Description: 标签启动时的工作执行</p>
	 * @throws JspException
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// 当需要包含的文件时，先输出缓冲区的数据
		try {
			// Flushing first keeps earlier page output ahead of a server-side include; a flush
			// failure is only logged.
			pageContext.getOut().flush();
		} catch (Exception e) {
			log.warn( "输出缓冲区的数据时错误", e );
		}

		if( href == null || href.length() == 0 )
			return ( SKIP_BODY );

		return ( EVAL_BODY_INCLUDE );
	}

	/**
	 * <p>Description: 标签结束时的工作</p>
	 * @throws JspException
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		if( href == null || href.length() == 0 )
			return ( EVAL_PAGE );
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		ControlData ctrlData = ControlData.getControlData( request
				.getSession() );
		// The suffix tests are case-sensitive, so A.JS goes to the server-side include branch.
		if( href.endsWith( ".js" ) ) {
			// 签入javascript文件
			StringBuffer result = new StringBuffer();
			result.append( "<script language=\"javascript\" src=\"" );
			result.append( request.getContextPath() );
			if( !href.startsWith( "/" ) && ctrlData.getMenuPath() != null ) {
				// 插入当前相对于应用的路径
				result.append( ctrlData.getMenuPath() );
			}
			result.append( href );
			result.append( "\"></script>\n" );
			TagHelp.write( pageContext, result.toString() );
		} else if( href.endsWith( ".css" ) ) {
			// 签入CSS文件
			StringBuffer result = new StringBuffer();
			result.append( "<link href=\"" );
			result.append( request.getContextPath() );
			if( !href.startsWith( "/" ) && ctrlData.getMenuPath() != null ) {
				// 插入当前相对于应用的路径
				result.append( ctrlData.getMenuPath() );
			}
			result.append( href );
			result
					.append( "\" rel=\"stylesheet\" type=\"text/css\">\n" );
			TagHelp.write( pageContext, result.toString() );
		} else if( href.endsWith( ".htc" ) ) {
			// 外部HTML控件
			StringBuffer result = new StringBuffer();
			result.append( "<?import namespace=\"XS\" implementation=\"" );
			result.append( request.getContextPath() );
			if( !href.startsWith( "/" ) && ctrlData.getMenuPath() != null ) {
				// 插入当前相对于应用的路径
				result.append( ctrlData.getMenuPath() );
			}
			result.append( href );
			result.append( "\"/>\n" );
			TagHelp.write( pageContext, result.toString() );
		} else {
			// Here the prefixed path is stored back into href itself. An include failure is logged
			// and rethrown as a JspException naming the path.
			if( !href.startsWith( "/" ) && ctrlData.getMenuPath() != null ) {
				// 插入当前相对于应用的路径
				href = ctrlData.getMenuPath() + href;
			}
			try {
				TagHelp.includePage( pageContext, href );
			} catch( Exception e ) {
				log.error( "包含页面[" + href + "]时错误", e );
				throw new JspException( "包含页面[" + href + "]时错误", e );
			}
		}

		return ( EVAL_PAGE );
	}

}
