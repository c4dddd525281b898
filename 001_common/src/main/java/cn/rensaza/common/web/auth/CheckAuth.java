package cn.rensaza.common.web.auth;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.ActionUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * <p>
 * 标题：权限检查<br>
 * 描述：根据用户对应的角色,进行权限检查<br>
 * 整个系统的权限检查都由该类的具体实现进行---插件<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public abstract class CheckAuth implements Plugin {
	
    // 日志输出对象
    protected static Logger log = TxnLogger.getLogger(CheckAuth.class.getName());

    /*
     * 实例对象,本类只能生成一个实例
     */
    private static CheckAuth instance = null;

    /**
     * 注册本插件<br>
     * 子类应该调用父类的该方法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		public void register(String pluginId, Class pluginClass) {
       			super.register(pluginId, pluginClass);
       		}
     		</code>
     * </dd>
     * </dl>
     */
    public void register(String pluginId, Class pluginClass) {
        // Only this instance is kept in a single static field, so the plugin registered last
        // replaces any earlier one.
        log.info("注册插件[" + pluginId + "] ==> [" + pluginClass.getName());
        // CheckFactory reads this field, and every check there passes while it is still null.
        instance = this;
    }

    /**
     * 获得本类的具体实例<br>
     * 本系统中只允许一个本类的具体实例
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		getInstance();
     		</code>
     * </dd>
     * </dl>
     */
    public static CheckAuth getInstance() {
        return instance;
    }

    /**
     * 检查页面是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		PagePriv pagePriv=new PagePriv();
     		...
     		checkPage(request,pagePriv);
     		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param pagePriv
     *            预计访问的页面
     * @return true,合法的页面;false,非法页面
     */
    public abstract boolean checkPage(HttpServletRequest request,
        PagePriv pagePriv);

    /**
     * 检查按钮是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		ButtonPriv buttonPriv=new ButtonPriv();
     		...
     		checkButton(request,buttonPriv);
     		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param buttonPriv
     *            预计访问的按钮
     * @return true,合法的按钮;false,非法按钮
     */
    public abstract boolean checkButton(HttpServletRequest request,
        ButtonPriv buttonPriv);

    /**
     * 检查菜单项是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		MenuPriv priv=new MenuPriv();
     		...
     		checkMenu(request,priv);
     		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param menuPriv
     *            预计访问的菜单
     * @return true,合法的菜单;false,非法菜单
     */
    public abstract boolean checkMenu(HttpServletRequest request,
        MenuPriv menuPriv);

    /**
     * 检查交易是否合法
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		ActionDefine actionDefine=null;
     		...
     		checkTxnCode(request,actionDefine);
     		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            Http请求信息
     * @param actionDefine
     *            预计访问的交易
     * @throws TxnException
     */
    public abstract void checkTxnCode(HttpServletRequest request,
    		ActionDefine actionDefine) throws TxnException;
    
    /**
     * 设置当前用户的交易权限
     * 
     * @param txnList
     * @param request
     * @param context
     */
    public abstract void setUserTxnList(String txnList,HttpServletRequest request,TxnContext context);

    /**
     * 对交易请求进行检查
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		checkTxn(request,actionDefine);
     		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            请求信息
     * @param actionDefine
     *            交易信息
     * @throws TxnException
     */
    public void checkTxn(HttpServletRequest request,ActionDefine actionDefine) throws TxnException {
        // A null check type throws NullPointerException here, because compareTo is called on it.
        String checkType=actionDefine.getCheckType();

        // Login transactions skip checkTxnCode entirely. This lets a user with no granted
        // transactions yet still reach the login action.
        if(checkType.compareTo("login")==0) {
			return;
		}
        checkTxnCode(request,actionDefine);
    }

    /**
     * 对交易请求进行检查
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		checkTxn(request,"");
     		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            请求信息
     * @param txnCode
     *            要检查的交易代码
     * @throws TxnException
     */
    public void checkTxn(HttpServletRequest request,String txnCode) throws TxnException {
		// Looks up the definition by code. The "public" test below runs before the "login" test in
		// checkTxn(request, actionDefine), so both kinds skip checkTxnCode.
		ActionDefine actionDefine=ActionUtil.getActionDefine(txnCode);
        String checkType=actionDefine.getCheckType();
		if(checkType.compareTo("public")==0) {
			return;
		}
		checkTxn(request,actionDefine);
    }

    /**
     * 检查菜单权限
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		checkMenu(request,"000001");
     		</code>
     * </dd>
     * </dl>
     * 
     * @param request
     *            HTTP请求
     * @param menuId
     *            菜单编号
     * @return true,合法菜单;false,非法菜单
     */
    public boolean checkMenu(HttpServletRequest request,String menuId) {
		MenuPriv menuPriv;
		// Any failure in the lookup, including an unknown menu id (getMenuNode throws for it), is
		// logged and reported as an illegal menu rather than thrown.
		try {
			menuPriv=MenuList.getInstance().getMenuNode(menuId);
		}
		catch(Exception e) {
			log.error("没有找到菜单项[" + menuId + "]");
			return false;
		}
		// Hands off to the subclass's checkMenu(request, MenuPriv) with the node found in
		// MenuList.
		return checkMenu(request,menuPriv);
    }
}
