/*
 * Wraps one HttpServletRequest to read per-request state kept in request attributes and the
 * session: the request and response page paths, the user context, user and customer data,
 * parameters and the preferred locale. checkStartPoint records the servlet path as the request
 * page on its first call in a request and sets up ThreadValue, and isStartPoint then compares that
 * path with the response page. Parameter lookups read a HashMap stored under the attribute
 * cn.rensaza.common.web.util.request when present, and otherwise the raw request parameters. The
 * two print methods write the request and session contents to the log.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.context.vo.VoCust;
import cn.rensaza.common.context.vo.VoUser;
import cn.rensaza.common.web.context.UserContext;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * HttpServlet工具类
 * 
 */

public class RequestUtil {
	protected static Logger log = TxnLogger.getLogger(RequestUtil.class.getName());

	/**
	 * Request attribute key holding the path of the servlet that first handled this request; only
	 * checkStartPoint sets it.
	 */
	private static final String REQUEST_PAGE = "inner-flag:request-path";

	/**
	 * Request attribute key for the next page to show; setResponsePage sets or clears it.
	 */
	private static final String RESPONSE_PAGE = "inner-flag:response-path";

	// HttpServlet对象
	private HttpServletRequest servletRequest = null;

	/**
	 * 构造函数
	 * 
	 * @param request
	 *            Servlet中的request对象
	 */
	public RequestUtil(HttpServletRequest request) {
		this.servletRequest = request;
	}

	// 取得当前的请求url路径
	public String getRequestPage() {
		return (String)servletRequest.getAttribute(REQUEST_PAGE);
	}

	// 取得当前的应答url路径
	public String getResponsePage() {
		String page = (String)servletRequest
				.getAttribute(RESPONSE_PAGE);
		// With no explicit response page the current servlet path is used, so a request that never
		// called setResponsePage answers with its own path.
		if (page == null) {
			page = servletRequest.getServletPath();
		}

		return page;
	}

	// 设置应答url路径
	public String setResponsePage(String nextPage) {
		// The previous value is read before the change so the caller gets the old response page
		// back, or null if none was set.
		String pageName = (String)servletRequest
				.getAttribute(RESPONSE_PAGE);

		if (nextPage == null) {
			servletRequest.removeAttribute(RESPONSE_PAGE);
		} else {
			// Collapses relative segments before storing: one name segment followed by /.. is
			// dropped, two name segments followed by /../.. are dropped, and any /. is dropped;
			// for example /app/page/../next.jsp becomes /app/next.jsp.
			nextPage = nextPage.replaceAll("(([\\/][\\w|-]+){2}([\\/][\\.][\\.]){2})|([\\/][\\w|-]+[\\/][\\.][\\.])|([\\/][\\.])", "");
			servletRequest.setAttribute(RESPONSE_PAGE, nextPage);
		}

		return pageName;
	}

	// 得到用户信息
	public UserContext getUserContext() {
		// getSession(false) does not create a session just to look for a user; with no session or
		// no user-context attribute the result is null.
		HttpSession session = servletRequest.getSession(false);
		if (session == null) {
			return null;
		}

		UserContext user = (UserContext)session
				.getAttribute("user-context");
		if (user == null) {
			return null;
		}

		return user;
	}

	/**
	 * 从Session中取得用户信息
	 * 
	 * @return 用户信息对象
	 */
	public VoUser getUserInfo() {
		// Unlike getUserContext, a missing session or oper-data attribute yields a new empty
		// VoUser, so callers get an object rather than null.
		HttpSession session = servletRequest.getSession(false);
		if (session == null) {
			return new VoUser();
		}

		VoUser user = (VoUser)session.getAttribute("oper-data");
		if (user == null) {
			return new VoUser();
		}

		return user;
	}

	/**
	 * 从Session中取得客户信息
	 * 
	 * @return 客户信息对象
	 */
	public VoCust getCustInfo() {
		// Same fallback as getUserInfo: a missing session or cust-data attribute gives a new empty
		// VoCust.
		HttpSession session = servletRequest.getSession(false);
		if (session == null) {
			return new VoCust();
		}

		VoCust cust = (VoCust)session.getAttribute("cust-data");
		if (cust == null) {
			return new VoCust();
		}

		return cust;
	}

	// 检查请求是否起始点，fromJsp表示对显示层调用
	public boolean checkStartPoint(boolean fromJsp) {
		boolean startPoint = false;

		// 取得当前的PATH信息
		String pageName = (String)servletRequest
				.getAttribute(REQUEST_PAGE);
		// Only the first call within a request finds no stored path; it initializes ThreadValue,
		// records the servlet path and returns true, and every later call on the same request
		// returns false.
		if (pageName == null) {
			ThreadValue.init();
			servletRequest.setAttribute(REQUEST_PAGE, servletRequest.getServletPath());
			startPoint = true;
		}

		return startPoint;
	}

	// 用作ACTION调用
	public boolean isStartPoint() {
		// 取得当前的PATH信息
		String pageName = (String)servletRequest
				.getAttribute(REQUEST_PAGE);
		// True when checkStartPoint has not run yet, or when it stored an empty path.
		if (pageName == null || pageName.length() == 0) {
			return true;
		}

		// 没有下一页面的地址，表示从原页面返回原页面
		String url = getResponsePage();
		// Also true when the response page equals the request page; for example request page /a.do
		// with no response page set and servlet path /a.do gives true.
		if (pageName.compareTo(url) == 0) {
			return true;
		}

		return false;
	}

	/*-------------------------- 取得参数值，处理包装过的参数 --------------------------*/

	/**
	 * 取参数的值
	 * 
	 * @param name
	 *            参数的属性名
	 * @return String[] 参数的值
	 */
	public String[] getParameterValues(String name) {
		String[] paraValue = null;
		// The wrapped parameter map, when present, replaces the request parameters entirely: a
		// name absent from it gives null even if the raw request carries it.
		HashMap<?, ?> elements = (HashMap<?,?>)servletRequest
				.getAttribute("cn.rensaza.common.web.util.request");
		if (elements != null) {
			paraValue = (String[])elements.get(name);
		} else {
			paraValue = servletRequest.getParameterValues(name);
		}

		return paraValue;
	}

	/**
	 * 取参数的值（仅仅取第一个值）
	 * 
	 * @param name
	 *            参数的属性名
	 * @return String 参数的值
	 */
	public String getParameterValue(String name) {
		String[] paraValue = null;
		HashMap<?, ?> elements = (HashMap<?, ?>)servletRequest
				.getAttribute("cn.rensaza.common.web.util.request");
		if (elements != null) {
			paraValue = (String[])elements.get(name);
		} else {
			paraValue = servletRequest.getParameterValues(name);
		}

		// With no value or an empty array, a request attribute of the same name is returned, so
		// values set with setAttribute can stand in for parameters.
		if (paraValue == null || paraValue.length < 1) {
			// 从ATTR属性中取一次
			return (String)servletRequest.getAttribute(name);
		}

		return paraValue[0];
	}

	/*-------------------------- 窗口打开方式的管理 --------------------------*/

	/**
	 * 取窗口打开方式
	 * 
	 * @return 当前窗口的打开方式
	 */
	public String getWindowOpenType() {
		// 取当前窗口的打开方式
		String openType = getParameterValue("inner-flag:open-type");
		if (openType == null) {
			openType = "window";
		} else {
			// Only modal, new-window and subframe are kept; null or any other value, such as
			// popup, becomes window.
			if (openType.compareTo("modal") != 0 && openType.compareTo("new-window") != 0 && openType.compareTo("subframe") != 0) {
				openType = "window";
			}
		}

		return openType;
	}

	/**
	 * 取出用户所在地区
	 * 
	 * @param locale
	 *            用户浏览器中取出的地区编码
	 * @return 用户所在地区
	 */
	public Locale getUserLocale(String locale) {
		Locale userLocale = null;

		if (locale != null) {
			try {
				// 根据用户浏览器传过来的locale得到Locale
				int ptr = locale.indexOf("-");
				// ptr > 0 requires a language before the dash: zh-CN becomes Locale(zh, CN), while
				// en or -CN fall back to the request locale.
				if (ptr > 0) {
					String lang = locale.substring(0, ptr);
					String country = locale.substring(ptr + 1);
					userLocale = new Locale(lang, country);
				} else {
					// 从HttpServletRequest取得用户所在地区对象
					userLocale = servletRequest.getLocale();
				}
			} catch (Throwable e) {
				// Any failure while building the locale also falls back to the request locale.
				userLocale = servletRequest.getLocale();
			}
		} else {
			// 从request取得用户所在地区对象
			userLocale = servletRequest.getLocale();
		}

		// The JVM default locale is the last resort when the request gives none.
		if (userLocale == null) {
			userLocale = Locale.getDefault();
		}

		return userLocale;
	}

	/**
	 * 打印request中的所有内容
	 */
	public void printRequest() {
		// Nothing is printed unless trace is enabled, although the lines themselves are written at
		// debug level.
		if (!log.isTraceEnabled()) {
			return;
		}

		// 设置请求的字符集编码
		try {
			// GBK is set before parameter names are read here; if the encoding cannot be set,
			// nothing is logged.
			servletRequest.setCharacterEncoding("GBK");
		} catch (UnsupportedEncodingException e) {
			return;
		}

		boolean multiFlag = false;

		Enumeration<?> fieldNames = null;
		HashMap<?, ?> params = (HashMap<?,?>)servletRequest
				.getAttribute("cn.rensaza.common.web.util.request");
		// multiFlag records which source the names came from, so values are read from that same
		// source in the loop below.
		if (params != null) {
			multiFlag = true;
			fieldNames = Collections.enumeration(params.keySet());
		} else {
			fieldNames = servletRequest.getParameterNames();
		}

		// request head
		log.debug("request encoding = " + servletRequest.getCharacterEncoding());

		// request body
		while (fieldNames.hasMoreElements()) {
			String paraName = (String)fieldNames.nextElement();
			// Internal inner-flag: parameters are left out of the log.
			if (paraName
					.startsWith("inner-flag:")) {
				continue;
			}

			String[] paraValueList;
			if (multiFlag) {
				paraValueList = (String[])params.get(paraName);
			} else {
				paraValueList = servletRequest.getParameterValues(paraName);
			}
			if (paraValueList == null || paraValueList.length <= 0) {
				continue;
			}
			if (paraValueList.length == 1) {
				String paraValue = paraValueList[0];
				if (paraValue != null) {
					log.debug(paraName + "=" + paraValue);
				}
			} else if (paraValueList.length > 1) {
				for (int i = 0; i < paraValueList.length; i++) {
					log.debug(paraName + "=" + paraValueList[i]);
				}
			}
		}

		// cookie
		log.debug("cookie: ==>");
		Cookie[] cookies = servletRequest.getCookies();
		if (cookies != null) {
			for (int ii = 0; ii < cookies.length; ii++) {
				String paraName = cookies[ii].getName();

				String paraValue = cookies[ii].getValue();
				String domainName = cookies[ii].getDomain();
				String path = cookies[ii].getPath();

				// Cookies with empty values are skipped; domain and path are appended only when
				// present.
				if (paraValue == null || paraValue.length() == 0) {
					continue;
				}

				StringBuffer b = new StringBuffer(128);
				b.append(paraName);
				b.append(" = ");
				b.append(paraValue);
				if (domainName != null) {
					b.append(", domain=");
					b.append(domainName);
				}
				if (path != null) {
					b.append(", path=");
					b.append(path);
				}

				log.debug(b.toString());
			}
		}
	}

	/**
	 * 打印session中的所有内容
	 */
	public void printSession() {
		// Without an existing session nothing is logged, and getSession(false) creates none.
		HttpSession session = servletRequest.getSession(false);
		if (session == null) {
			return;
		}

		// session head
		log.debug("session ID=" + session.getId());

		// session body
		Enumeration<?> names = session.getAttributeNames();
		// Each session attribute is logged as name=value using its toString.
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			Object value = session.getAttribute(name);

			log.debug(name + "=" + value.toString());
		}
	}

}
