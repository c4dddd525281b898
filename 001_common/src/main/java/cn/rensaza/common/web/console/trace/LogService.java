/*
 * A servlet that dispatches each request to a UserServlet handler, chosen by the "txn-code"
 * request parameter. Handlers are put into a static map keyed by action name through
 * registerServlet, which must happen before matching requests arrive. doRequest runs public
 * handlers itself and forwards to the page they return. Non-public handlers are left to
 * BaseHttpServlet.doRequest. process looks handlers up in the same map.
 */
package cn.rensaza.common.web.console.trace;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.channel.BaseHttpServlet;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogService extends BaseHttpServlet {
    private static final long serialVersionUID = 200511110101002013L;
    private static final String COMMAND_CODE = "txn-code";
    private static HashMap userServlet = new HashMap();
    public static void registerServlet(UserServlet servlet) {
        // Registering a second handler with the same action name replaces the first.
        userServlet.put(servlet.getActionName(),servlet);
    }
	/**
	 * 构造函数
	 */
	public LogService() {
        super();
        // This value is passed to forwardNextPage when a public handler's result is forwarded.
        protocalName = 2;
	}
	/* (non-Javadoc)
	 * @see cn.rensaza.common.web.channel.BaseHttpServlet#getTxnCode(javax.servlet.http.HttpServletRequest)
	 */
	protected String getTxnCode(HttpServletRequest request) throws ServletException {
	    String txnCode = request.getParameter(COMMAND_CODE);
	    // Only a missing parameter is rejected; an empty value is returned and then fails the
	    // handler lookup.
	    if (txnCode == null) throw new ServletException("请求格式错误，必须带参数"+COMMAND_CODE);
        return txnCode;
	}
    /* (non-Javadoc)
     * @see cn.rensaza.common.web.channel.BaseHttpServlet#doRequest(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doRequest(String txnCode, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        UserServlet servlet = (UserServlet)userServlet.get(txnCode);
        if (servlet == null) {
            log.error("没有找到交易["+txnCode+"]的处理函数");
            throw new ServletException("没有找到交易["+txnCode+"]的处理函数");
        }
        // Public handlers are run directly here and skip BaseHttpServlet.doRequest.
        if (servlet.isPublic()) {
            TxnForward forward = null;
            try {
                forward = servlet.doService(request,response);
            } catch (TxnException e) {
                // Wraps the TxnException and keeps it as the cause.
                throw new ServletException(e.getMessage(),e);
            }
            // 转向另一个页面
            try {
                // A null forward means no page forward is done.
                if (forward != null)
                    forward.forwardNextPage(protocalName,request,response);
            } catch (Throwable e) {
                // Any failure while forwarding is only logged, so the request completes without an
                // exception.
                log.error("生成页面时错误：", e);
            }
        }
        else
            super.doRequest(txnCode,request,response);
    }
    /*
    (non-Javadoc)
    * @see cn.rensaza.common.web.channel.BaseHttpServlet#process(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   protected TxnForward process(String txnCode, HttpServletRequest request, HttpServletResponse response) throws TxnException {
        UserServlet servlet = (UserServlet)userServlet.get(txnCode);
        return servlet.doService(request,response);
   }
}
