/*
 * Renders the outer html element of a JSP page and runs per-request setup and teardown around its
 * body. At a start point doStartTag sets the encoding, starts the thread monitor and checks login.
 * It then picks a layout template and writes the opening markup built by renderHtmlStartElement,
 * prepareIncludeFile and prepareGlobalValue. prepareGlobalValue may set skipBody, so that only a
 * redirect call is emitted instead of the body. doEndTag includes the layout file recorded in the
 * request, stops the monitor at a start point and closes the html element.
 */
package cn.rensaza.common.web.tag.html;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.common.Login;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.context.UserContext;
import cn.rensaza.common.web.proxy.TxnClient;
import cn.rensaza.common.web.tag.layout.LayoutContext;
import cn.rensaza.common.web.tag.layout.LayoutFactory;
import cn.rensaza.common.web.tag.layout.LayoutTemplate;
import cn.rensaza.common.web.tag.util.TagHelp;
import cn.rensaza.common.web.util.ErrorMessages;
import cn.rensaza.common.web.util.RequestUtil;
import cn.rensaza.common.web.util.TxnForward;

import java.util.Calendar;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * template, openType, skipBody and includeFlag are set while doStartTag runs and are read later by
 * its helpers and by doEndTag, so the methods depend on that call order.
 */
public class GhtmlTag extends TagSupport {

	private static final long serialVersionUID = 2005050501010102200L;

	protected static Logger log = TxnLogger.getLogger( GhtmlTag.class.getName() );

	// 是否输出当前浏览器国家语言代码
	protected boolean locale = false;

	// 是否支持xml:lang属性，默认为false(不支持)
	protected boolean xhtml = false;

	// 是否支持lang属性，默认为false(不支持)
	protected boolean lang = false;

	// 外部css链接的地址
	private String css = null;

	// 外部script链接的地址
	private String script = null;

	// html元素扩展的名字空间
	private String namespace = null;

	// 当前浏览器窗口的标题
	private String title = null;

	// 当前浏览器窗口的布局名
	private String layout = null;

	// 当前浏览器窗口的布局模板
	private LayoutTemplate template = null;

	// 当前浏览器窗口的浏览器的宽度
	private String width = null;

	// 当前浏览器窗口的浏览器的高度
	private String height = null;

	// 是否在后续处理时跳过当前文件
	private boolean skipBody = false;

	// 是否作为包含文件返回页面的头尾
	private boolean includeFlag = false;

	// 当前的浏览器窗口打开方式
	private String openType = null;


	/**
	 * <p>Description: 返回是否输出当前浏览器国家语言代码</p>
	 * @return the locale
	 */
	public boolean getLocale() {
		return locale;
	}

	/**
	 * <p>Description: 设置是否输出当前浏览器国家语言代码</p>
	 * @param locale the locale to set
	 */
	public void setLocale(boolean locale) {
		this.locale = locale;
	}

	/**
	 * <p>Description: 返回是否支持xml:lang属性</p>
	 * @return the xhtml
	 */
	public boolean getXhtml() {
		return xhtml;
	}

	/**
	 * <p>Description: 设置是否支持xml:lang属性</p>
	 * @param xhtml the xhtml to set
	 */
	public void setXhtml(boolean xhtml) {
		this.xhtml = xhtml;
	}

	/**
	 * <p>Description: 返回 是否支持lang属性</p>
	 * @return the lang
	 */
	public boolean getLang() {
		return lang;
	}

	/**
	 * <p>Description: 设置是否支持lang属性</p>
	 * @param lang the lang to set
	 */
	public void setLang(boolean lang) {
		this.lang = lang;
	}

	/**
	 * <p>Description: 返回外部css链接的地址</p>
	 * @return the css
	 */
	public String getCss() {
		return css;
	}

	/**
	 * <p>Description: 设置外部css链接的地址</p>
	 * @param css the css to set
	 */
	public void setCss(String css) {
		this.css = css;
	}

	/**
	 * <p>Description: 返回外部script链接的地址</p>
	 * @return the script
	 */
	public String getScript() {
		return script;
	}

	/**
	 * <p>Description: 设置外部script链接的地址</p>
	 * @param script the script to set
	 */
	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * <p>Description: 返回元素扩展的名字空间</p>
	 * @return the namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * <p>Description: 设置元素扩展的名字空间</p>
	 * @param namespace the namespace to set
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * <p>Description: 返回当前浏览器窗口的标题</p>
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * <p>Description: 设置当前浏览器窗口的标题</p>
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * <p>Description: 返回当前浏览器窗口的浏览器的高度</p>
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * <p>Description: 设置当前浏览器窗口的浏览器的高度</p>
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * <p>Description: 返回当前浏览器窗口的浏览器的宽度</p>
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * <p>Description: 设置当前浏览器窗口的浏览器的宽度</p>
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * <p>Description: 返回当前浏览器窗口的布局名</p>
	 * @return the layout
	 */
	public String getLayout() {
		return layout;
	}

	/**
	 * <p>Description: 设置当前浏览器窗口的布局名</p>
	 * @param layout the layout to set
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * <p>Description: 释放所占用的资源</p>
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	public void release() {
		locale = false;
		xhtml = false;
		lang = false;
		css = null;
		script = null;
		namespace = null;
		title = null;
		width = null;
		height = null;
		layout = null;
	}

	/**
	 * <p>Description: 标签启动时所明确的工作</p>
	 * @throws JspException
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// Cleared first so that doEndTag never acts on a value left over from an earlier page
		// handled by this tag instance.
		includeFlag = false;
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response =  (HttpServletResponse) pageContext.getResponse();
		RequestUtil requestUtil = new RequestUtil( request );

		// Encoding, monitor start and login check run only when requestUtil reports a start point;
		// doEndTag tests isStartPoint again before it stops the monitor.
		if( requestUtil.checkStartPoint( true ) ) {
			//设置request的编码类型
			try {
				// The servlet API requires the character encoding to be set before request
				// parameters are read. A failure here is only logged and the page goes on.
				request.setCharacterEncoding( "GBK" );
			    response.setContentType( "text/html; charset=GBK" );
			} catch( Exception e ) {
				log.warn( "不支持字符集：GBK", e );
			}

			//启动线程监视器
			ThreadMonitor.startMonitor( "jsp" );
			ThreadMonitor.getData().setAction( request.getServletPath() );

			//登录检查
			boolean loggedIn = checkLogin( request, response );
			// On a failed login, checkLogin has already forwarded to an error page, so the body is
			// skipped. The container still calls doEndTag, which writes the closing markup.
			if( loggedIn == false ) {
				log.warn( "用户没有签到" );
				return ( SKIP_BODY );
			}
		}

		//检查是否包含文件
		String includeParam = request.getParameter( "@include-flag" );
		// A page loaded with the @include-flag parameter is embedded in another page. Nothing is
		// written here, and includeFlag makes doEndTag write nothing either, so no second html
		// element, layout or script block appears.
		if( includeParam != null ) {
			includeFlag = true;
			return ( EVAL_BODY_INCLUDE );
		}

		//取得布局标签(用局部变量，用户的布局不写回标签属性)
		String layout = this.layout;
		// Without a layout attribute, the user context's layout is used, or the factory template
		// for a null name when there is no user. An empty attribute also becomes null, so
		// layout="" and a missing user both ask the factory for null.
		if( layout == null ) {
			UserContext user = requestUtil.getUserContext();
			if( user != null ) {
				layout = user.getLayoutName();
				template = user.getLayout();
			} else {
				template = LayoutFactory.loadTemplate( request, null );
			}
		} else {
			if( layout.length() == 0 ) {
				layout = null;
			}

			template = LayoutFactory.loadTemplate( request, layout );
		}
		String thisPage = requestUtil.getResponsePage();
		if( layout == null ) {
			log.debug( "开始输出页面：" + thisPage );
		} else {
			log.debug( "开始输出页面[layout=" + layout + "]：" + thisPage );
		}

		//输出html文件的启动标记
		skipBody = false;
		TagHelp.write( pageContext, renderHtmlStartElement( request ) );
		if( skipBody == true )
			return ( SKIP_BODY );

		// openType is only known after renderHtmlStartElement has run, so this call must stay
		// after it. When the name is null, any LAYOUT_NODE left in the request is removed so that
		// doEndTag includes nothing.
		String templateFileName = template.getTemplateFile( openType );
		if( templateFileName != null ) {
			LayoutContext layoutContext = new LayoutContext();
			layoutContext.setLayoutName( layout );
			layoutContext.setLayout( template );
			layoutContext.setTemplateFileName( templateFileName );
			request.setAttribute( LayoutContext.LAYOUT_NODE, layoutContext );
		} else {
			request.removeAttribute( LayoutContext.LAYOUT_NODE );
		}

		return ( EVAL_BODY_INCLUDE );
	}

	/**
	 * <p>Description: 标签结束时所明确的工作</p>
	 * @throws JspException
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		if( includeFlag == true )
			return ( EVAL_PAGE );

		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response =  (HttpServletResponse) pageContext.getResponse();

		LayoutContext layoutContext = (LayoutContext) request
				.getAttribute( LayoutContext.LAYOUT_NODE );
		if( layoutContext != null ) {
			//包含布局的内容
			includeLayout( layoutContext, request, response );
		}

		RequestUtil requestUtil = new RequestUtil( request );
		// Pairs with the start-point branch of doStartTag: the monitor started there is stopped
		// here, together with the release of the local transaction client.
		if( requestUtil.isStartPoint() == true ) {
			//释放本地事务管理器
			TxnClient.getInstance().release();

			//停止线程监视器
			ThreadMonitor.stopMonitor();
		}

		StringBuffer result = new StringBuffer( 128 );
		// The closing script calls _browse.execute() after all body content, then ends the html
		// element and appends a comment naming the requested and the rendered page.
		result.append( "<script language='javascript'>_browse.execute();</script>\n" );
		result.append( "</html>\n" );
		result.append( "<!-- request page : " );
		result.append( requestUtil.getRequestPage() );
		result.append( " current page : " );
		result.append( requestUtil.getResponsePage() );
		result.append( " -->\n" );
		result.append( "<!-- power by beacon framework -->\n" );
		TagHelp.write( pageContext, result.toString() );

		return ( EVAL_PAGE );
	}

	/**
	 * <p>Description: 生成页面的html开始标记及页面头部信息</p>
	 * @param request
	 */
	private String renderHtmlStartElement(HttpServletRequest request) {
		StringBuffer result = new StringBuffer();

		RequestUtil requestUtil = new RequestUtil( request );
		openType = requestUtil.getWindowOpenType();
		// Modal windows get no-cache meta tags ahead of the html element, so a reopened dialog is
		// not taken from the browser cache.
		if( openType.compareTo( "modal" ) == 0 ) {
			result.append( "<META HTTP-EQUIV='pragma' CONTENT='no-cache'>\n" );
			result.append( "<META HTTP-EQUIV='Cache-Control' CONTENT='no-cache, must-revalidate'>\n" );
			result.append( "<META HTTP-EQUIV='expires' CONTENT='0'>\n" );
		}

		// Add the HTML element
		result.append( "<html" );
		result.append( " type='" );
		result.append( openType );
		result.append( "'" );
		// With locale zh and CN the attributes below read "zh-CN"; with an empty country they read
		// just "zh".
		Locale currentLocale = TagHelp.getUserLocale( pageContext, null );
		String language = currentLocale.getLanguage();
		String country = currentLocale.getCountry();
		boolean validLanguage = (language != null) && (language.length() > 0);
		boolean validCountry = (country.length() > 0);

		// Add the xhtml element
		if( xhtml ) {
			pageContext.setAttribute( "cn.rensaza.common.web.util.XHTML", "true",
					PageContext.PAGE_SCOPE );
			result.append( " xmlns=\"http://www.w3.org/1999/xhtml\"" );
		}

		// Add the lang element
		if( (lang || locale || xhtml) && validLanguage ) {
			result.append( " lang=\"" );
			result.append( language );
			if( validCountry ) {
				result.append( "-" );
				result.append( country );
			}
			result.append( "\"" );
		}

		// Add the xml:lang element
		if( xhtml && validLanguage ) {
			result.append( " xml:lang=\"" );
			result.append( language );
			if( validCountry ) {
				result.append( "-" );
				result.append( country );
			}
			result.append( "\"" );
		}

		// Add the namespace
		if( (namespace != null) && (namespace.length() != 0) ) {
			result.append( " " );
			result.append( namespace );
		}
		result.append( ">\n" );

		// Add the content type
		result.append( "<meta http-equiv=\"Content-Type\" content=\"" );
		result.append( "text/html; charset=" + "GBK" );
		result.append( "\">\n" );

		// Add the base target
		if( openType.compareTo( "modal" ) == 0 ) {
			result.append( "<base target=\"_self\">\n" );
		}

		// Add stamp for loading check
		Calendar cal = Calendar.getInstance();
		result.append( "<stamp value='" );
		result.append( cal.getTimeInMillis() );
		result.append( "'>\n" );

		// Add the title element
		if( (this.title != null) && (this.title.length() != 0) ) {
			result.append( "<head>" );
			result.append( "<title>" );
			result.append( title );
			result.append( "</title></head>\n" );
		}

		// Add the include javascript and css file
		result.append( template.getIncludeSource() );
		result.append( prepareIncludeFile( request ) );

		// Add the global value
		result.append( prepareGlobalValue( request ) );
		return ( result.toString() );
	}

	/**
	 * <p>Description: 为页面包含所有的javascript文件和CSS文件</p>
	 * @param request
	 */
	private String prepareIncludeFile(HttpServletRequest request) {
		StringBuffer result = new StringBuffer();

		//签入javascript文件
		if( script != null && script.length() != 0 ) {
			String rootPath = request.getContextPath();
			ControlData ctrlData = ControlData.getControlData( request.getSession() );
			String menuPath = ctrlData.getMenuPath();
			String[] parts = script.split( ";" );
			String value = null;
			for( int i = 0; i < parts.length; i++ ) {
				value = parts[i].trim();
				if( value.length() != 0 ) {
					result.append( "<script language=\"javascript\" src=\"" );
					result.append( rootPath );
					if( !value.startsWith( "/" ) && menuPath != null ) {
						// 插入当前相对于应用的路径
						result.append( menuPath );
					}
					result.append( value );
					result.append( "\"></script>\n" );
				}
			}
		}

		// 签入对应的CSS文件
		if( css != null && css.length() != 0 ) {
			String rootPath = request.getContextPath();
			result.append( "<link href=\"" );
			result.append( rootPath );
			result.append( css );
			result.append( "\" rel=\"stylesheet\" type=\"text/css\">\n" );
		}

		return ( result.toString() );
	}

	/**
	 * <p>Description: 生成页面的全局javascript变量，并根据处理结果决定是否跳转到下一页面</p>
	 * @param request
	 */
	private String prepareGlobalValue(HttpServletRequest request) {
		StringBuffer result = new StringBuffer();
		RequestUtil requestUtil = new RequestUtil( request );
		// rstCode stays 0 when the request has no ErrorMessages. It becomes 1 when they report
		// success and -1 otherwise; the hint and continue-flag steps branch on it.
		int rstCode = 0;

		result.append( "<script language=\"javascript\">\n" );

		//取得错误代码和错误描述
		ErrorMessages errors = ErrorMessages.loadErrorMessages( request );
		if( errors != null ) {
			String errCode = errors.getErrCode();
			result.append( "var errorCode = '" );
			result.append( errCode );
			result.append( "';\n" );
			if( errors.isSuccess() )
				rstCode = 1;
			else
				rstCode = -1;
		} else {
			result.append( "var errorCode = '';\n" );
		}

		String errDesc = null;
		if( errors != null )
			errDesc = errors.getFirstErrorMessage();
		if( errDesc != null ) {
			result.append( "var errorDesc = '" );
			// Quotes and line breaks are replaced by backquotes rather than escaped, so "it's"
			// followed by a newline and "bad" is written as errorDesc = 'it`s`bad'.
			String escapedDesc = errDesc.replace( '\'', '`' );
			result.append( escapedDesc.replace( '\n', '`' ) );
			result.append( "';\n" );
		} else {
			result.append( "var errorDesc = '';\n" );
		}

		//取得老的流水号
		String flowId = request.getParameter( "inner-flag:flowno" );
		if( flowId == null ) {
			result.append( "var oldFlowId = '';\n" );
		} else {
			result.append( "var oldFlowId = '" );
			result.append( escapeScriptString( flowId ) );
			result.append( "';\n" );
		}

		//取得当前的控制流程路径
		ControlData ctrlData = ControlData.getControlData( request.getSession( false ) );
		result.append( "var menuPath = '" );
		if( ctrlData.getMenuPath() != null )
			result.append( ctrlData.getMenuPath() );
		result.append( "';\n" );

		//取得前一页面
		String prePage = requestUtil.getParameterValue( "inner-flag:pre-page" );
		result.append( "var _prePageName = '" );
		if( prePage != null )
			result.append( escapeScriptString( prePage ) );
		result.append( "';\n" );

		//输出提示信息
		String hint = null;
		// A hint is shown only when ErrorMessages exist: success-hint for rstCode 1, failure-hint
		// for -1.
		if( rstCode == 1 )
			hint = requestUtil.getParameterValue( "inner-flag:success-hint" );
		else if( rstCode == -1 ) {
			hint = requestUtil.getParameterValue( "inner-flag:failure-hint" );
		}

		if( hint != null && hint.length() != 0 ) {
			// The hint's quotes become backquotes before escaping. The error message follows a \n
			// escape, which the alert shows as a second line.
			hint = escapeScriptString( hint.replace( '\'', '`' ) );
			if( errors != null ) {
				errDesc = errors.getErrorMessage();
				if( errDesc != null )
					hint = hint + "\\n" + escapeScriptString( errDesc.replace( '\'', '`' ) );
			}
			result.append( "alert('" );
			result.append( hint );
			result.append( "');\n" );
		}

		// 取得是否进行下一动作的标识
		if( rstCode != 0 ) {
			String continueFlag = requestUtil.getParameterValue( "inner-flag:continue-flag" );
			if( continueFlag != null ) {
				if( continueFlag.compareTo( "no" ) == 0
						|| continueFlag.compareTo( "false" ) == 0 ) {
					skipBody = true;
				}
				else if( continueFlag.compareTo( "success" ) == 0 ) {
					if( rstCode == -1 )
						skipBody = true;
				} else if( continueFlag.compareTo( "failure" ) == 0 ) {
					if( rstCode == 1 )
						skipBody = true;
				}
			}
		}

		log.debug( "prePage = " + prePage + " && " + String.valueOf( skipBody ) );
		// With skipBody set, the redirect call takes the place of the resize, and doStartTag
		// returns SKIP_BODY once this script is written.
		if( skipBody == true ) {
			// 需要进行页面跳转处理
			result.append( prepareNextPage( request ) );
		}
		else if( openType.compareTo( "new-window" ) == 0
				|| openType.compareTo( "modal" ) == 0 ) {
			// Resizing applies only to new-window or modal pages that have both width and height,
			// passed as quoted strings.
			if( width != null && height != null ) {
				result.append( "_browse.resizeTo('" );
				result.append( width );
				result.append( "', '" );
				result.append( height );
				result.append( "', true);\n" );
			}
		}

		result.append( "</script>\n" );

		return ( result.toString() );
	}

	/**
	 * <p>Description: 转换为可放入javascript字符串常量中的文字</p>
	 * @param value
	 */
	private static String escapeScriptString(String value) {
		StringBuffer sb = new StringBuffer( value.length() + 16 );
		for( int i = 0; i < value.length(); i++ ) {
			char c = value.charAt( i );
			if( c == '\\' || c == '\'' || c == '"' ) {
				sb.append( '\\' ).append( c );
			} else if( c < 0x20 || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029' ) {
				String hex = Integer.toHexString( c );
				sb.append( "\\u" );
				for( int j = hex.length(); j < 4; j++ )
					sb.append( '0' );
				sb.append( hex );
			} else {
				sb.append( c );
			}
		}
		return ( sb.toString() );
	}

	/**
	 * <p>Description: 页面处理为跳转动作</p>
	 * @param request
	 */
	protected String prepareNextPage(HttpServletRequest request) {
		RequestUtil requestUtil = new RequestUtil( request );
		StringBuffer result = new StringBuffer();

		// Writes _auto_goBack('<page>', <count>);, where the page is the next-page parameter with
		// its variables filled in, or empty when the parameter is absent.
		result.append( "_auto_goBack( '" );
		String nextPage = requestUtil.getParameterValue( "inner-flag:next-page" );
		if( nextPage != null ) {
			result.append( escapeScriptString( formatNextPage( result, request, nextPage ) ) );
		}

		result.append( "', " );
		String successNumber = requestUtil
				.getParameterValue( "inner-flag:success-number" );
		// Only an optionally signed integer is written unquoted into the script; anything else,
		// such as "2a", becomes 0.
		if( successNumber == null || !successNumber.matches( "-?\\d+" ) )
			successNumber = "0";
		result.append( successNumber );
		result.append( " );\n" );

		return ( result.toString() );
	}

	/**
	 * <p>Description: 格式化跳转页面，用数据总线中的值替换{name}形式的变量</p>
	 * @param result
	 * @param request
	 * @param tmpPage
	 */
	protected String formatNextPage(StringBuffer result,
			HttpServletRequest request, String tmpPage) {
		StringBuffer nextPage = new StringBuffer();

		// Each {name} is replaced by that name's value in the TxnContext held in the
		// freeze-databus request attribute. Without braces or without that context, the text is
		// copied unchanged. For "list.jsp?id={id}&x=1" with id 7, the loop copies "list.jsp?id=",
		// reads the name between indexes 13 and 15, appends 7, and the final copy adds "&x=1".
		int openIndex = tmpPage.indexOf( "{" );
		if( openIndex < 0 )
			nextPage.append( tmpPage );
		else {
			TxnContext context = (TxnContext) request
					.getAttribute( "freeze-databus" );
			if( context == null ) {
				nextPage.append( tmpPage );
			} else {
				int closeIndex = 0;
				String name = null;
				while( openIndex >= 0 ) {
					nextPage.append( tmpPage.substring( closeIndex, openIndex ) );
					closeIndex = tmpPage.indexOf( "}", openIndex );
					name = tmpPage.substring( openIndex + 1, closeIndex );
					try {
						nextPage.append( context.getString( name ) );
					} catch (TxnException e) {
						// 取不到变量值时忽略该变量
					}
					closeIndex++;
					openIndex = tmpPage.indexOf( "{", closeIndex );
				}
				nextPage.append( tmpPage.substring( closeIndex ) );
			}
		}

		String previewFlag = request.getParameter( "inner-flag:preview-flag" );
		// preview-flag=true is passed on by appending "&inner-flag:preview-flag=true" to the page
		// text as it stands.
		if( previewFlag != null && previewFlag.compareTo( "true" ) == 0 ) {
			nextPage.append( "&" );
			nextPage.append( "inner-flag:preview-flag" );
			nextPage.append( "=true" );
		}

		log.info( "redirectory ==>" + nextPage );

		return ( nextPage.toString() );
	}

	/**
	 * <p>Description: 填写页面包含文件的内容</p>
	 * @param layout
	 * @param request
	 * @param response
	 * @throws JspException
	 */
	private void includeLayout(LayoutContext layout, HttpServletRequest request,
			HttpServletResponse response) throws JspException {
		// 填写页面的中文件的头部信息
		TagHelp.write( pageContext, layout.getBodyHead() );

		// Flushing makes the body head written above reach the response before the template's
		// output. The finally block removes LAYOUT_NODE whether or not the include succeeds, and
		// failures are rethrown naming the layout.
		try {
			pageContext.getOut().flush();
			String templateFile = layout.getTemplateFileName();
			TagHelp.includePage( pageContext, templateFile );
		} catch (Exception e) {
			throw new JspException( "处理布局文件[" + layout.getLayoutName() + "]时错误", e );
		} finally {
			request.removeAttribute( LayoutContext.LAYOUT_NODE );
		}

		// 填写页面的中文件的尾部信息
		TagHelp.write( pageContext, layout.getBodyTail() );
	}

	/**
	 * <p>Description: 事务处理前检测用户是否是登录状态，未登录时输出错误页面</p>
	 * @param request
	 * @param response
	 */
	private boolean checkLogin(HttpServletRequest request, HttpServletResponse response) {
		TxnForward forward = null;
		TxnException ex;
		// A TxnException from Login.checkLogin is forwarded as is. Any other Throwable is wrapped
		// in a TxnErrorException with code 999999, so both cases build a failed TxnForward.
		try {
			Login.checkLogin( "jsp", request, response );
		} catch( TxnException e ) {
			log.error( "用户没有签到：", e );
			forward = new TxnForward( false, e );
		} catch( Throwable t ) {
			log.error( "检查用户状态时处理错误：", t );
			ex = new TxnErrorException( "999999:未知的错误", "检查用户状态时错误", t );
			forward = new TxnForward( false, ex );
		}

		if( forward != null ) {
			try {
				// A failure while forwarding is only logged; the method still returns false, so
				// doStartTag skips the body.
				forward.forwardNextPage( 3, request, response );
			} catch( Throwable t ) {
				log.error( "生成页面时错误：", t );
			}
			return ( false );
		}

		return ( true );
	}

}
