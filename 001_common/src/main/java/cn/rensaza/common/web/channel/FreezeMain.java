/*
 * Servlet entry point that maps a transaction code to a registered UserServlet. The code comes
 * from the "txn-code" parameter for "/freeze.main" paths and JSP paths, or from the servlet path
 * without its leading slash. Public servlets are run and forwarded here; all others go to
 * BaseHttpServlet.doRequest, and process looks the servlet up again to call doService.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.util.RequestUtil;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FreezeMain extends BaseHttpServlet {

	private static final long serialVersionUID = 200511110101011203L;

	private static final String COMMAND_CODE = "txn-code";

	// 交易码到用户Servlet的映射
	private static HashMap userServlet = new HashMap();
	
	/**
	 * 构造函数
	 */
	public FreezeMain() {
		super();
		
		// Passed to forwardNextPage when rendering the next page.
		protocalName = 2;
	}
	
	/**
	 * 注册用户的servlet
	 * 
	 * @param servlet Servlet的对象
	 */
	public static void registerServlet(UserServlet servlet) {
		userServlet.put(servlet.getActionName(), servlet);
	}
	
	/**
	 * 取得事务代码
	 * 
	 * @param request HTTP请求
	 */
	protected String getTxnCode(HttpServletRequest request)
			throws ServletException {
		String txnCode;
		String servletPath = request.getServletPath();
		if (servletPath.startsWith("/freeze.main") || servletPath.endsWith(".jsp")) {
			// 通过参数传递事务代码
			txnCode = request.getParameter(COMMAND_CODE);
			if( txnCode == null) {
				throw new ServletException("请求格式错误，必须带参数" + COMMAND_CODE);
			}
		} else {
			// 通过URL传递事务代码
			txnCode = servletPath.substring(1);
		}
		return txnCode;
	}

	/**
	 * 处理请求
	 * 
	 * @param txnCode	事务代码
	 * @param request	HTTP请求
	 * @param response	HTTP应答
	 */
	protected void doRequest(String txnCode, HttpServletRequest request, 
							HttpServletResponse response)
			throws IOException, ServletException {
		
		RequestUtil util = new RequestUtil(request);
		util.printRequest();
		UserServlet servlet = (UserServlet)userServlet.get(txnCode);

		if( servlet == null) {
			log.error("没有找到交易[" + txnCode + "]的处理函数");
			throw new ServletException("没有找到交易[" + txnCode + "]的处理函数");
		}
		
		//region 对公开访问权限的处理
		if (servlet.isPublic()) {
			TxnForward forward = null;
			try {
				forward = servlet.doService(request, response);
			} catch (TxnException e) {
				throw new ServletException(e.getMessage(), e);
			}
			try {
				if (forward != null) {
					forward.forwardNextPage(protocalName, request, response);
				}
			} catch(Throwable e) {
				// 并不抛出异常，只记录日志
				log.error("生成页面时错误：", e);
			}
			return;
		}
		//endregion

		super.doRequest(txnCode, request, response);
	}
	
	/**
	 * 处理一般action
	 */
	protected TxnForward process(String txnCode, HttpServletRequest request, HttpServletResponse response)
			throws TxnException {
		UserServlet servlet = (UserServlet)userServlet.get(txnCode);
		
		return servlet.doService(request, response);
	}
}
