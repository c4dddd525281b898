package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.channel.plugin.InitConfig;
import cn.rensaza.common.web.common.Login;
import cn.rensaza.common.web.proxy.TxnClient;
import cn.rensaza.common.web.util.RequestUtil;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * 标题：HTTP交互协议基类<br>
 * 描述：抽象出T-BUS处理中比较公用的部分操作<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public abstract class BaseHttpServlet extends HttpServlet {
	
    protected static Logger log = TxnLogger.getLogger(BaseHttpServlet.class.getName());

	//采用的协议
    protected int protocalName = 0;

    /**
     * 提供GET方法接口
     * 
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     */
    public void doGet(HttpServletRequest request,HttpServletResponse response)
    	throws IOException,ServletException {

		// The charset is set inside prepareRequest before getTxnCode. Under the Servlet API,
		// setCharacterEncoding has no effect once parameters have been read.
		String txnCode=prepareRequest(request,response);
		doRequest(txnCode,request,response);
    }
	
    /**
     * 提供POST方法接口
     * 
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     */
    public void doPost(HttpServletRequest request,HttpServletResponse response)
	    throws IOException,ServletException {
		
		String txnCode=prepareRequest(request,response);
		doRequest(txnCode,request,response);
	}

    /**
     * 获得交易码
     * 
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     * @return 交易码
     */
    protected String prepareRequest(HttpServletRequest request,
    		HttpServletResponse response)
			throws IOException, ServletException {
    	
		try {
		    // If GBK is refused, only a warning is logged. The request then keeps the container's
		    // default charset.
		    request.setCharacterEncoding("GBK");
		}
		catch(Exception e) {
		    log.warn("不支持字符集：GBK",e);
		}
	
		return getTxnCode(request);
    }

    /**
     * 获得交易码的子类实现的接口
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		getTxnCode(request);
     </code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求
     * @return 交易码
     */
    protected abstract String getTxnCode(HttpServletRequest request)
    		throws ServletException;
    
    /**
     * 具体的请求动作
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		doRequest(txnCode,request,response);
     </code>
     * </dd>
     * </dl>
     * 
     * @param txnCode
     *            交易码
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     */
    protected void doRequest(String txnCode,HttpServletRequest request,HttpServletResponse response) 
    		throws IOException, ServletException {
		
		//设置交互点
		RequestUtil ru=new RequestUtil(request);
		// Only the outermost call becomes the start point. Only that call starts tracing and, in
		// the finally block, releases TxnClient and stops tracing.
		boolean startPoint=ru.checkStartPoint(false);
		if(startPoint) {
			traceStart(txnCode,request);
		}
	
		try {
		    String serviceCode = txnCode;
		    int loopNumber = 0;

		    //防止程序进入死循环
		    while (serviceCode != null) {
				// Each forward may name another service to run. After 256 rounds the request ends
				// with only a log line, and no page is sent.
				loopNumber++;
				if(loopNumber > 256) {
				    String msg="调用服务[" + txnCode + "]时可能进入了死循环，请检查配置信息";
				    log.error(msg);
				    System.out.println(msg);
				    return;
				}
		
				TxnForward forwardPage = doProcess(serviceCode,request,response);
				// The loop ends when forward returns null. That happens when there is no forward
				// page, when the page names no next service, or when rendering threw.
				serviceCode = forward(forwardPage,request,response);
		    }
		}
		finally {
		    //结束交互点
		    if(startPoint) {
				// Release and traceStop share one try block, so a failure in release skips
				// traceStop. The error is logged and not rethrown.
				try {
				    TxnClient.getInstance().release();
					
				    traceStop(txnCode,request);
				}
				catch(Throwable e) {
				    log.error("关闭数据库连接时错误：",e);
				}
		    }
		}
	}

    /**
     * 具体的处理动作
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		doProcess(txnCode,request,response);
     </code>
     * </dd>
     * </dl>
     * 
     * @param txnCode
     *            交易码
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     * @return 转发操作
     */
    protected TxnForward doProcess(String txnCode,HttpServletRequest request,
    		HttpServletResponse response) {
    	
		try {
		    // Login is checked before any business processing. A failure here returns a forward
		    // built with false; business errors below use true.
		    Login.checkLogin(txnCode,request,response);
		}
		catch(TxnException e) {
		    log.error("用户没有签到：",e);
		    return new TxnForward(false,e);
		}
		catch(Throwable e) {
		    log.error("检查用户状态时处理错误：",e);
		    // Unexpected throwables are wrapped as code 999999 with the cause kept. The caller
		    // therefore always gets a forward and never an exception.
		    TxnException ex=new TxnErrorException("999999:未知的错误","检查用户状态时错误",e);
		    return new TxnForward(false,ex);
		}

		try {
		    return process(txnCode,request,response);
		}
		catch(TxnException e) {
		    log.error("处理业务时错误：",e);
		    return new TxnForward(true,e);
		}
		catch(Throwable e) {
		    log.error("处理业务时错误：",e);
		    TxnException ex=new TxnErrorException("999999:未知的错误","处理业务时错误",e);
		    return new TxnForward(true,ex);
		}
    }

    /**
     * 子类的处理具体实现
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		process(txnCode,request,response);
     </code>
     * </dd>
     * </dl>
     * 
     * @param txnCode
     *            交易码
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     * @return 转发操作
     */
    protected abstract TxnForward process(String txnCode,HttpServletRequest request,HttpServletResponse response) 
    		throws TxnException;
    
    /**
     * 页面转向
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		forward(forwardPage,request,response);
     </code>
     * </dd>
     * </dl>
     * 
     * @param forwardPage
     *            转发页面
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     * @return 页面
     */
    private String forward(TxnForward forwardPage,HttpServletRequest request,HttpServletResponse response) {
		String rc = null;
		try {
		    if(forwardPage != null) {
				// Exceptions while building the page are logged and swallowed. The null result
				// then stops the loop in doRequest.
				rc = forwardPage.forwardNextPage(protocalName,request,
				    response);
		    }
		}
		catch(Throwable e) {
		    log.error("生成页面时错误：",e);
		}
	
		return rc;
    }

    /**
     * 获得参数
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		getParameter(request,name);
     </code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求
     * @param name
     *            参数名称
     * @return 参数值
     */
    protected String getParameter(HttpServletRequest request,String name) {
		String value = request.getParameter(name);
		if (value == null) {
			return null;
		}
		
		String charsetName=request.getCharacterEncoding();
        if(charsetName == null) {
			// When the request declares no charset, the configured WebConfig charset is used
			// instead.
			charsetName = WebConfig.getInstance().getCharsetName();
		}
        
        // Values already in GBK are returned unchanged. Otherwise the bytes are re-encoded in the
        // declared charset and decoded as GBK.
        if(charsetName.compareToIgnoreCase("GBK")==0) {
        	return value;
        }
    
        try {
			// If either charset is unsupported, the value read from the request is returned
			// without conversion.
			value = new String(value.getBytes(charsetName),"GBK");
		}
		catch (Exception e) {
		}
		
		return value;
    }
    
    /**
     * 获得参数集合
     * 
     * @param request
     *            Http请求
     * @param name
     *            参数名称
     * @return 参数值
     */
    protected String[] getParameterValues(HttpServletRequest request,String name) {
		String[] value = request.getParameterValues(name);
		if (value == null) {
			return null;
		}
		
		String charsetName=request.getCharacterEncoding();
        if(charsetName == null) {
			charsetName = WebConfig.getInstance().getCharsetName();
		}
        
        if(charsetName.compareToIgnoreCase("GBK")==0) {
        	return value;
        }
    
        // Entries are converted in place in the array returned by getParameterValues. A failure
        // stops the conversion at that entry.
        try {
	    	for(int ii=0;ii<value.length;ii++) {
	    		value[ii] = new String(value[ii].getBytes(charsetName),"GBK");
	    	}
		}
		catch (Exception e) {
		}
		
		return value;
    }
    
    /**
     * 初始化系统环境<br>
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dt>调用方法：</dt>
     * <dd>
     * <code>
     * initContext();
     * </code>
     * </dd>
     * </dl>
     * 
     */
    protected void initContext() throws ServletException {
		
    	InitConfig init=InitConfig.getInstance();
    	// With no InitConfig registered, no initialization runs at all.
    	if(init == null) {
    		//没有初始化对象
    		return;
    	}
		try {
			init.initConfig(this.getServletContext(),WebConfig.getInstance());
		}
		catch(Throwable e) {
			log.error("调用系统初始化函数[" + init.getClass().getName()+ "]时错误",e);
			// Any failure is rethrown as ServletException, so it surfaces to whoever called
			// initContext.
			throw new ServletException("调用系统初始化函数[" + init.getClass().getName()+ "]时错误",e);
		}
	}
    
    /**
	 * 把数据发送给客户端
	 * 
	 */
    protected void print(HttpServletResponse response,String data) throws TxnException {
        try {
			response.getWriter().print(data);
		}
		catch(IOException e) {
			// Only IOException is converted. The text is printed through the response's writer.
			throw new TxnDataException("WEB003:向客户端发送数据时错误","向客户端发送数据时错误",e);
		}
    }

	/**
	 * 设置交互点开始<br>
	 * 
	 */
    protected void traceStart(String txnCode,HttpServletRequest request) {
    	ThreadMonitor.startMonitor(txnCode);
    	// Records the servlet path alongside the transaction code for the monitor started above.
    	ThreadMonitor.getData().setAction(request.getServletPath());
    }

	/**
	 * 设置交互点结束<br>
	 * 
	 */
    protected void traceStop(String txnCode,HttpServletRequest request) {
    	// Both arguments are unused; this stops whatever monitor is active on the current thread.
    	ThreadMonitor.stopMonitor();
    }
}
