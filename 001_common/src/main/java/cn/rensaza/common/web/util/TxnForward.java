/*
 * Works out which page a web transaction goes to next, then sends the response there. The
 * constructors pick the target: a fixed URL, the login or error page, or a forward looked up in
 * the action definition by navigation name and return code, where "000000" means success. They
 * also fill the error messages from the exception. forwardNextPage records the page on the request
 * and dispatches by protocol (1 for XML/ajax, 0 for HTML, anything else straight to a page). HTML
 * output is a redirect, a Velocity template or a JSP forward, and a failure falls back to an error
 * page. Forwarding may rewrite nextPage and redirect on the instance.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.channel.view.ViewAdapter;
import cn.rensaza.common.web.common.HtmlUtil;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.ForwardPage;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class TxnForward {
	/** 日志记录*/
	protected static Logger log = TxnLogger.getLogger(TxnForward.class.getName());
    
	/**
	 * Page that forwardHtmlExceptionPage switches to when rendering a page throws.
	 */
	protected static final String ERRORPAGE = "/script/public/error.jsp";	//系统错误页面

	/**
	 * Standard servlet error attribute names, set on the request before forwarding to ERRORPAGE so
	 * that page can read the failing path, message and exception.
	 */
	protected static final String ERRORSERVICE = "javax.servlet.error.request_uri";

	protected static final String ERRORMESSAGE = "javax.servlet.error.message";

	protected static final String ERROREXCEPTION = "javax.servlet.error.exception";

	/**
	 * Passing this name to the third constructor picks CALL_SUCCESS_PAGE or CALL_FAILURE_PAGE by
	 * return code alone, with no forward lookup.
	 */
	private static final String CALL_SERVICE_PAGE = "call-service";

	private static final String CALL_SUCCESS_PAGE = "/script/call-success.jsp";

	private static final String CALL_FAILURE_PAGE = "/script/call-failure.jsp";

	/** 导航页面名称*/
	private String nextPage = null;
	
	/** 是否重定向*/
	private boolean redirect = false;	
	
	/** 功能定义*/
	protected ActionDefine action = null;
	
	/** 错误消息*/
	private ErrorMessages errorMessages = new ErrorMessages();
	
	/**
	 * <p>构造转向页面</p>
	 * @param nextPage	转向页面
	 * @param redirect	是否为重定向
	 */
	public TxnForward(String nextPage,boolean redirect){
		this.nextPage = nextPage;	
		this.redirect = redirect;
	}
	
	/**
	 * 返回登录页面或错误页面的Forward
	 * @param loginFlag		是否已经登录
	 * @param ex			要处理的异常
	 */
	public TxnForward(boolean loginFlag,TxnException ex){
		// A user who is not logged in gets the login page, or the error page when no login page is
		// configured; a logged-in user gets the error page. The redirect flag stays false.
		if(!loginFlag){
			this.nextPage = WebConfig.getInstance().getLoginPage();
			if (this.nextPage == null) {
				this.nextPage = WebConfig.getInstance().getErrorPage();
			}
			System.out.println("用户没有签到，重定向到页面："+this.nextPage);
		}else{
			this.nextPage = WebConfig.getInstance().getErrorPage();
		}
		this.errorMessages.setErrorMessages(ex);
	}

    /**
     * <p>使用交易定义来初始化页面导航对象</p>
     * @param actionDefine	功能模块
     * @param nextPage	导航页面
     * @param ex		要处理的异常
     */	
	public TxnForward(ActionDefine actionDefine,String nextPage,TxnException ex){
		this.action = actionDefine;
		if(this.action == null)
			log.info("action is null");
		String retCode;
		// A null exception is treated as the success code "000000".
		if(ex == null)
			retCode = "000000";
		else
			retCode = ex.getErrCode();

		// With no navigation name, init looks up the action's forward for the return code under a
		// null name.
		if(nextPage == null || nextPage.length() == 0){
			//只给定功能模块定义的指定功能号和服务返回码，以发现定义导航
			init(actionDefine,null,retCode);
		}else if(nextPage.compareTo(CALL_SERVICE_PAGE)==0){
			if(retCode.compareTo("000000")==0)
				this.nextPage = CALL_SUCCESS_PAGE;
			else
				this.nextPage = CALL_FAILURE_PAGE;
		}else if(nextPage.indexOf(".jsp")<0 && nextPage.indexOf(".do")<0 && 
				 !nextPage.endsWith(".htm")  && !nextPage.endsWith(".html")){
			//不是明确的URL，就要判断是否需要动态查找。但是，如果功能模块没有定义，就不能进行查找
			init(actionDefine,nextPage,retCode);
		}else{
			//指定的URL，不需要动态查找
			this.nextPage = nextPage;	
		}
		this.errorMessages.setErrorMessages(ex);
	}

	/**
	 * <p>初始化页面导航</p>
	 *
	 * @param actionDefine	交易模块
     * @param name	导航名称
     * @param retCode	错误代码
	 */
    private void init(ActionDefine actionDefine,String name,String retCode){
		// Without an action definition no lookup is possible, so only the error page remains.
		if(actionDefine == null){
			//没有定义action，只能给出错误页面
			this.nextPage = WebConfig.getInstance().getErrorPage();
			return;
		}
		if(retCode.compareTo("000000")==0){
			//交易成功的情况
			ForwardPage forward = actionDefine.getForwardPage(name,"success");
			if(forward == null){
				System.out.println("没有配置成功时的导航页面");
				this.nextPage = WebConfig.getInstance().getErrorPage();
				this.errorMessages.addMessage("没有配置成功时的导航页面");
			}else{
				this.nextPage = forward.getPageName();
				this.redirect = forward.getRedirect();
			}
		}else{
			//交易失败的情况
			ForwardPage forward = actionDefine.getForwardPage(name,retCode);
			if(forward == null){
				this.nextPage = WebConfig.getInstance().getErrorPage();
				this.errorMessages.addMessage("没有配置错误代码["+retCode+"]的导航页面信息");
			}else{
				this.nextPage = forward.getPageName();
				this.redirect = forward.getRedirect();
			}
		}
    }
	
    /**
     * <p>提取错误编码</p>
     *
     * @return java.lang.String
     */
    public String getErrCode(){
    	// Delegates to the messages filled from the exception and from failed lookups.
    	return this.errorMessages.getErrCode();
    }
    
	/**
	 * 交易转向指定的页面
     * @param protocalName	消息类型
	 * @param request	HTTP请求
	 * @param response	HTTP响应
	 * @return java.lang.String
	 */
	public String forwardNextPage(int protocalName,HttpServletRequest request,
			                      HttpServletResponse response) throws ServletException, IOException {

		// The value returned by setResponsePage is set back in the finally block, so the request's
		// previous response page is restored even if forwarding throws.
		RequestUtil requestUtil = new RequestUtil(request);

		String pageName = requestUtil.setResponsePage(nextPage);
		try{
			return forwardNextPage1(protocalName,request,response);
		}finally{
			requestUtil.setResponsePage(pageName);
		}
	}

	/**
	 * 交易转向指定的页面
     * @param protocalName	消息类型
	 * @param request	HTTP请求
	 * @param response	HTTP响应
	 * @return java.lang.String
	 */
	private String forwardNextPage1(int protocalName,HttpServletRequest request,
			                      HttpServletResponse response) throws ServletException, IOException {
		
		if(protocalName == 1){
			//导航转向XML页面
			int ptr = nextPage.indexOf("?");
			// Only a bare "/txn<code>.do" with no query counts as a hop to another transaction,
			// and only when the request holds "freeze-databus". For example, "/txnuser01.do" gives
			// substring(4, len-3) = "user01". The code is returned to the caller and nothing is
			// written.
			if( ptr < 0 && nextPage.startsWith("/txn") && nextPage.endsWith(".do")){
		    	//检查是否为交易的跳转 
				Object data = request.getAttribute("freeze-databus");
				if(data != null){
			    	String  txnCode = nextPage.substring(4,nextPage.length()-3);
		    		log.info("导航到交易 ==> " + txnCode);
		    		return txnCode;
				}
			}
			// Any failure while building the ajax response becomes an XML error with code
			// "999999".
			try{
				forwardAjaxPage(request,response);
			}catch(Throwable e){
				ResponseUtil res = new ResponseUtil(response);
				res.forwardXmlErrorPage("999999", "生成结果时错误");
			}
		}else if(protocalName == 0){
			//导航转向HTML页面
			int ptr = nextPage.indexOf("?");
			// Same transaction-hop check as the XML branch.
			if( ptr < 0 && nextPage.startsWith("/txn") && nextPage.endsWith(".do")){
		    	//检查是否为交易的跳转 
				Object data = request.getAttribute("freeze-databus");
				if(data != null){
			    	String  txnCode = nextPage.substring(4,nextPage.length()-3);
		    		log.info("导航到交易 ==> " + txnCode);
		    		return txnCode;
				}
			}
	    	// A failure here is logged and redirected to the error JSP.
	    	try{
				forwardHtmlPage(request,response);
			}catch(Throwable e){
				forwardHtmlExceptionPage(request,response,e);
			}
		}else{
			//其它协议, 直接导航到页面
			try{
				// Other protocols skip the transaction-hop check.
				forwardHtmlPage(request,response);
			}catch(Throwable e){
				forwardHtmlExceptionPage(request, response, e);
			}
		}
		// Null tells the caller a response was produced rather than a transaction code.
		return null;
	}

	/**
	 * <p>
	 * 交易转向指定的页面
     * </p>
     * @param request	HTTP请求
	 * @param response	HTTP响应
	 * @exception javax.servlet.ServletException onFail
	 * @exception java.io.IOException onFail
	 */	
	private void forwardAjaxPage(HttpServletRequest request,
			                      HttpServletResponse response) throws ServletException, IOException {
		String param = null;
		String xurl;
		// The query is split off at the first "?" only when ptr > 0, so a string that starts with
		// "?" is kept whole.
		int ptr = nextPage.indexOf("?");
		if (ptr > 0) {
			param = nextPage.substring(ptr);
			xurl = nextPage.substring(0,ptr);
		}else{
			xurl = nextPage;	
		}
		// A ".do" target is rewritten to ".ajax" with its query kept, e.g. "/txn1.do?a=1" becomes
		// "/txn1.ajax?a=1". The rewrite is stored in nextPage.
		if(xurl.endsWith(".do")){
			//将.do请求转换为.ajax请求
			nextPage = xurl.substring(0,xurl.length()-3) + ".ajax";
			if(param != null)
				nextPage += param;
			forwardHtmlPage(request,response);
		}else if(xurl.endsWith(".ajax")){
			forwardHtmlPage(request,response);
		}else{
			// Any other target gets an XML error when messages hold a failure, an HTML forward
			// when there is no action, and otherwise an XML page built from the action definition.
			if(!errorMessages.isSuccess())
				forwardAjaxErrorPage(request,response);	
			else if(action == null)
				forwardHtmlPage(request,response);
			else{
				//生成XML页面
				ResponseUtil res = new ResponseUtil(response);
				res.forwardXmlPage(action,request);
			}
		}
	}
	
    private void forwardAjaxErrorPage(HttpServletRequest request,HttpServletResponse response) 
										throws ServletException, IOException{
        // Falls back to a generic text when no message was recorded.
        String errDesc = errorMessages.getFirstErrorMessage();
        if(errDesc == null ) errDesc = "未知的错误";
        String errCode = errorMessages.getErrCode();
	 	//生成XML页面
		ResponseUtil res = new ResponseUtil(response);
	    res.forwardXmlErrorPage(errCode,errDesc);
	}

    /**
	 * <p>
	 * 交易转向指定的页面
     * </p>
     * @param request	HTTP请求
	 * @param response	HTTP响应
	 * @exception javax.servlet.ServletException onFail
	 * @exception java.io.IOException onFail
	 */	
	private void forwardHtmlPage(HttpServletRequest request,
			                      HttpServletResponse response) throws ServletException, IOException {
		// The content type is fixed to GBK before any redirect or forward.
		response.setContentType("text/html; charset=GBK");
		
		//将当前的消息数据存入到请求中
		errorMessages.saveErrorMessages(request);

		String xurl = nextPage;
		
		// Absolute paths get the context path prefixed, and "redirect=true" is appended with "&"
		// or "?" as the URL requires. For example, "/a.jsp?x=1" under "/app" becomes
		// "/app/a.jsp?x=1&redirect=true".
		if (this.redirect) {
			//使用了重定向标签，要转向到新的URL
			if (xurl.startsWith("/")) {
				// 在这里，我们要考虑应用程序的环境路径
				xurl = request.getContextPath() + xurl;
			}
			if (xurl.indexOf("?") > 0)
				xurl = xurl + "&redirect=true";
			else
				xurl = xurl + "?redirect=true";
			log.info("redirect ==> "+xurl);
			response.sendRedirect(xurl);
		} else if (nextPage.indexOf("redirect=true") > 0) {
			if (xurl.startsWith("/")) {
				// 在这里，我们要考虑应用程序的环境路径
				xurl = request.getContextPath() + xurl;
			}
			log.info("redirect ==> "+xurl);
			response.sendRedirect(xurl);
		}else{
			int ptr = nextPage.indexOf("?");
			// Only a ".vm" page without a query goes to Velocity; everything else is dispatched as
			// a JSP.
			if( ptr < 0 && nextPage.endsWith(".vm")){
				forwardVelocityPage(request,response);	
			}else{
				forwardJspPage(request,response);
			}
		}
	}
	
	private void forwardVelocityPage(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
	ViewAdapter view = null;
	try{
		// A missing Velocity adapter is turned into a ServletException.
		view = ViewAdapter.getInstance("velocity");
	}catch(TxnException e){
		throw new ServletException("没有找到处理Velocity模板文件的接口:"+e.getMessage());
	}
	//将导航页面的名称存放起来
	request.setAttribute("javax.servlet.include.servlet_path",nextPage);
	
	view.doRequest(request, response);
	
}



	/**
	 * <p>
	 * 交易转向指定的页面
     * </p>
     * @param request	HTTP请求
	 * @param response	HTTP响应
	 */
	private void forwardJspPage(HttpServletRequest request,HttpServletResponse response) 
	                                             		throws ServletException,IOException {
		log.info("forward encoding[" + response.getCharacterEncoding() + "] ==> " + nextPage);
		
		// The URL is formatted with the configured charset before a dispatcher is requested.
		String xurl = HtmlUtil.formatURL(nextPage,WebConfig.getInstance().getCharsetName());
		RequestDispatcher rd = request.getRequestDispatcher(xurl);

		// A null dispatcher is answered with HTTP 500 naming the page.
		if (rd == null) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"没有找到页面["+xurl+"]");
		}else{	 
			rd.forward(request, response);
		}
	}

	private void forwardHtmlExceptionPage(HttpServletRequest request,
			HttpServletResponse response,Throwable e) 
								throws ServletException,IOException {
		// Logs the failure, sets the servlet error attributes and re-renders ERRORPAGE without a
		// redirect. A second failure is only logged, so no exception leaves this method.
		log.error("生成页面时错误",e);
			try {
				request.setAttribute(ERRORSERVICE,request.getServletPath());
				request.setAttribute(ERRORMESSAGE,e.getMessage());
				request.setAttribute(ERROREXCEPTION,e);
				this.nextPage = ERRORPAGE;
				this.redirect = false;
				forwardHtmlPage(request,response);
			} catch (Throwable ex) {
				log.error("生成错误页面时错误",ex);
			}
	}


}
