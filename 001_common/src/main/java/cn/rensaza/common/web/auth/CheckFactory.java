package cn.rensaza.common.web.auth;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.config.ActionDefine;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * <p>
 * 标题：权限检查类<br>
 * 描述：根据用户对应的角色,进行权限检查<br>
 * 整个系统的权限检查都由该类的具体实现进行<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class CheckFactory {
	
    // 日志输出对象
    protected static Logger log = TxnLogger.getLogger(CheckFactory.class.getName());

    /*
     * 实例对象,本类只能生成一个实例
     */
    private static CheckFactory instance = new CheckFactory();

    /**
     * 获得本类的具体实例<br>
     * 本系统中只允许一个本类的具体实例
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     * 		getInstance();
     * 		</code>
     * </dd>
     * </dl>
     */
    public static CheckFactory getInstance() {
        return instance;
    }

    /**
     * 检查页面是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     * 		PagePriv pagePriv=new PagePriv();
     * 		...
     * 		checkPage(request,pagePriv);
     * 		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param pagePriv
     *            预计访问的页面
     * @return true,合法的页面;false,非法页面
     */
    public boolean checkPage(HttpServletRequest request,PagePriv pagePriv) {
		// No registered CheckAuth means no checking: every page is allowed.
		CheckAuth checkAuth=CheckAuth.getInstance();
		if(checkAuth == null) {
			return true;
		}
		return checkAuth.checkPage(request,pagePriv);
    }

    /**
     * 检查按钮是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     * 		ButtonPriv buttonPriv=new ButtonPriv();
     * 		...
     * 		checkButton(request,buttonPriv);
     * 		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param buttonPriv
     *            预计访问的按钮
     * @return true,合法的按钮;false,非法按钮
     */
    public boolean checkButton(HttpServletRequest request,ButtonPriv buttonPriv) {
		// As with pages, every button is allowed when no CheckAuth is registered.
		CheckAuth checkAuth=CheckAuth.getInstance();
		if(checkAuth == null) {
			return true;
		}
		return checkAuth.checkButton(request,buttonPriv);
    }

    /**
     * 检查菜单项是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     * 		MenuPriv priv=new MenuPriv();
     * 		...
     * 		checkMenu(request,priv);
     * 		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param menuPriv
     *            预计访问的菜单
     * @return true,合法的菜单;false,非法菜单
     */
    public boolean checkMenu(HttpServletRequest request,MenuPriv menuPriv) {
		// Every menu is allowed when no CheckAuth is registered.
		CheckAuth checkAuth=CheckAuth.getInstance();
		if(checkAuth == null) {
			return true;
		}
		return checkAuth.checkMenu(request,menuPriv);
    }

    /**
     * 检查菜单项是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     * 		checkMenu(request,"100001");
     * 		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param menuName
     *            预计访问的菜单
     * @return true,合法的菜单;false,非法菜单
     */
    public boolean checkMenu(HttpServletRequest request,String menuName) {
		CheckAuth checkAuth=CheckAuth.getInstance();
		if(checkAuth == null) {
			return true;
		}
		// Goes through CheckAuth.checkMenu(request, String), which returns false when the id is
		// not in MenuList.
		return checkAuth.checkMenu(request,menuName);
    }

    /**
     * 检查交易动作是否合法
     * 
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>调用CheckAuth的具体方法</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     * 		ActionDefine actionDefine=null;
     * 		...
     * 		checkTxn(request,actionDefine);
     * 		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param actionDefine
     *            交易动作定义
     * @throws TxnException
     *             抛出的异常为没有权限或者排他异常
     */
    public void checkTxn(HttpServletRequest request, ActionDefine actionDefine)
    		throws TxnException {
    	// The order matters. System users, whose names start with "$", are let through first;
    	// public transactions are next; only then is the plugin consulted. A null user name falls
    	// through to the later checks.
    	String userId = ThreadValue.getUserName();
    	if(userId != null && userId.startsWith("$")) {
    		//用户为系统用户，则不进行权限检查
    		return;
    	}

        String checkType=actionDefine.getCheckType();
		if(checkType.compareTo("public") == 0) {
	    	//公共交易不进行权限检查
			return;
		}

        // With no plugin registered, the transaction passes unchecked.
        CheckAuth checkAuth=CheckAuth.getInstance();

        if(checkAuth == null) {
			return;
		}

        try {
        	checkAuth.checkTxn(request,actionDefine);
        }
        catch(TxnException e) {
			// The plugin's own exception is kept and rethrown, with the transaction code added to
			// its messages.
			e.addMessage("没有授予您执行功能[" + actionDefine.getTxnCode() + "]的权限");
			//完善提示信息
        	throw e;
        }
        catch(Throwable e) {
			// Any other throwable, such as a NullPointerException for a missing check type,
			// becomes an AUTH03 error. The original throwable is not attached to it.
			throw new TxnErrorException("AUTH03:交易受权检查未通过",
				"检查交易[" + actionDefine.getTxnCode() + "]的权限时错误，可能没有受权");
        }
    }

    /**
     * 设置当前用户的交易权限
     * 
     * @param roleId
     *            角色代码
     * @param request
     *            HTTP请求
     * @param context
     *            交易上下文
     */
    public void setUserTxnList(String roleId,HttpServletRequest request, TxnContext context) {
		CheckAuth checkAuth=CheckAuth.getInstance();

		// Without a plugin, the user's transaction list is not stored at all.
		if(checkAuth != null) {
			checkAuth.setUserTxnList(roleId,request,context);
		}
    }
}
