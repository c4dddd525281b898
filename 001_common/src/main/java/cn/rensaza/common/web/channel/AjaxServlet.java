package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 标题：Ajax交互协议<br>
 * 描述：采用Ajax技术，交互过程都只有post操作<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class AjaxServlet extends TxnServlet {
	
    private static final long serialVersionUID = 200511110101011204L;

    /**
     * 缺省构造函数<br>
     * 本协议都是在AJAX客户端，交互过程都只有POST操作
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>设置协议类型为AJAX协议</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		AjaxServlet www=new AjaxServlet();
     		</code>
     * </dd>
     * </dl>
     * 
     */
    public AjaxServlet() {
        // AJAX协议
        protocalName=1;
    }

    /**
     * 从请求中获得交易码
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd>
     * <code> getTxnCode(request); </code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求
     * @return 交易码
     * @throws ServletException
     */
    protected String getTxnCode(HttpServletRequest request) 
    	throws ServletException {
		// "/txn100001.ajax" gives "100001": four characters are cut for "/txn" and five for
		// ".ajax". "/txn100001" also gives "100001".
		String action = request.getServletPath();
	
		if(action != null && action.startsWith("/txn")) {
		    int ptr = action.indexOf("?");
		    if(ptr > 0) {
				action = action.substring(0,ptr);
		    }
	
		    if(action.endsWith(".ajax")) {
				action = action.substring(4, action.length() - 5);
		    }
		    else {
				action = action.substring(4);
		    }
		    return action;
		}
		else {
		    // A path not starting with "/txn" is returned unchanged, and it may be null. The error
		    // is only logged; no exception is thrown.
		    log.error("请求路径[" + action + "]没有匹配到交易码");
		}
		return action;
    }

    /**
     * 执行指定的动作调用
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd>
     * <code> processAction(actionDefine,context,request,response); </code>
     * </dd>
     * </dl>
     * 
     * @param actionDefine
     *            actionDefine Action动作定义
     * @param context
     *            应用环境变量
     * @param request
     *            Http请求
     * @param response
     *            Http响应
     * @return 跳转页面定义
     */
	protected TxnForward processAction(ActionDefine actionDefine,
	    TxnContext context, HttpServletRequest request,
	    HttpServletResponse response) throws TxnException {
	
		// For login transactions, a non-null result from checkLoginAddcode is returned in place of
		// running the action. In that case the action never executes.
		if(actionDefine.isLoginTxn()) {
		    TxnForward rc=checkLoginAddcode(actionDefine,request);
		    if(rc != null) {
				return rc;
		    }
		}
		
		FreezeRose action=FreezeRose.getInstance();
		return action.execute(actionDefine,context,request,response);
    }
}
