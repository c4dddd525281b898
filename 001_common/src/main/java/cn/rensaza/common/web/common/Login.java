/*
 * Works out which user a web request belongs to and performs single sign-on login. checkLogin
 * caches the name in a request attribute and in ThreadValue. getUserName reads the name from the
 * username parameter or attribute for login transactions. For other transactions it reads the
 * session, then an SSOTOKEN cookie or parameter, and finally returns "public" for public actions.
 * ssoLogin checks the token with a domain public key and the client address, and ssoLogin1 runs
 * the login transaction and fills the session through prepareUserGlobalValue, while ssoCreateToken
 * builds the token layout that ssoLogin parses.
 */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.security.KeyManager;
import cn.rensaza.common.component.security.RSAPrivateKey;
import cn.rensaza.common.component.security.RSAPublicKey;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoUser;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.auth.CheckFactory;
import cn.rensaza.common.web.channel.FreezeForm;
import cn.rensaza.common.web.channel.plugin.CheckSession;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.context.UserContext;
import cn.rensaza.common.web.util.ActionUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class Login
{
	protected static Logger log = TxnLogger.getLogger(Login.class.getName());

	/**
	 * 取得用户标识，这个用户标识是用户的登录代码或是关键字
	 */
	public static String checkLogin(String code,
			HttpServletRequest req, HttpServletResponse rsp)
		throws TxnException
	{
		// The request attribute lets repeated calls within one request skip resolution; a cached
		// "public" is resolved again so a later call can still find a signed-in user.
		String name = (String)req.getAttribute("login-user-name");
		if (name == null || name.compareTo("public")==0)  {
			name = "no login";
			try {
				name = getUserName(code, req, rsp);
				req.setAttribute("login-user-name", name);
			}catch(TxnException e) {
				// On failure the existing session is invalidated so stale session data cannot
				// carry into the next request, and the exception is then rethrown.
				HttpSession session = req.getSession(false);
				if(session!=null) {
					session.invalidate();
				}
				throw e;
			}finally {
				// Runs on failure too, so the thread value becomes "no login" when getUserName
				// throws before assigning.
				ThreadValue.setUserName(name);
			}
			if(log.isTraceEnabled()) {
				log.debug("开始处理用户[" + name + "]从[" + req.getRemoteAddr()
						+ "]发起的请求 ==> "+req.getServletPath());
			}
		}
		return name;
	}

	private static String getUserName(String code,HttpServletRequest req,
			HttpServletResponse rsp) throws TxnException
	{
		String name = null;
		String loginFlag = "1";
		// For a login transaction the name must come with the request, because no session exists
		// for it yet.
		if (ActionDefine.isLoginTxn(code) ){
			if (null != req.getParameter("username") && !"".equals(req.getParameter("username"))) {
				name = req.getParameter("username");
			}
			//请求属性中的用户名优先于参数
			if (null != req.getAttribute("username") && !"".equals(req.getAttribute("username").toString())) {
				name = req.getAttribute("username").toString();
			}
			if (loginFlag == null || loginFlag.length() == 0) {
				throw new TxnDataException("AUTH01:用户还没有签到","没有取到用户信息");
			}
			log.debug("userName is " + name);
			if (name == null || name.length() == 0) {
				throw new TxnDataException("AUTH01:用户还没有签到","没有取到用户信息");
			}
			// The session-check plugin runs only after a non-empty name has been found, and is
			// skipped when no instance is registered.
			CheckSession checkClass = CheckSession.getInstance();
			if(checkClass!=null) {
				checkClass.beforeAction(code, req);
			}
		} else {
			CheckSession checkClass = CheckSession.getInstance();
			if(checkClass!=null) {
				checkClass.beforeAction(code, req);
			}

			//取session
			HttpSession session = req.getSession(false);
			if(session!=null)  {
				name = (String)session.getAttribute("username");
			}
			//没有取到，需要去找一找令牌
			if(name==null || name.length()==0) {
				name = getUnloginUserName(code,req,rsp);
			}
		}
		return name;
	}

	private static String getUnloginUserName(String code,HttpServletRequest req, HttpServletResponse rsp)
		throws TxnException 
	{
		//令牌签到
		String token = getSsoToken(req,rsp);
		// A token is tried before the public-action check, so a public page still signs in a user
		// who presents one.
		if(token!=null) {
			return ssoLogin(req, token);
		} else if(!isPublicAction(code,req)){
			throw new TxnDataException("AUTH01:用户还没有签到",
					"用户没有签到，可能连接已经超时");
		}
		else {
			return "public";
		}
	}
	private static boolean isPublicAction(String code, HttpServletRequest req)
	{
		ActionDefine adf = null;
		try {
			adf = ActionUtil.getActionDefine(code);
			// Any lookup failure counts as not public, so an unknown code requires sign-on.
			if (adf.getCheckType().compareTo("public")==0) {
				return true;
			} else {
				return false;
			}
		}catch(TxnException e) {
			return false;
		}
	}

	/**
	 * 取单点登录的唯一标识
	 */
	public static String getSsoToken(HttpServletRequest req, HttpServletResponse rsp)
	{
		//先取cookie
		Cookie[] cks = req.getCookies();
		if(cks!=null) {
			Cookie ck;
			for(int i=0;i<cks.length;i++) {
				ck=cks[i];
				// The first cookie named SSOTOKEN wins, even when a parameter of that name is also
				// sent.
				if(ck.getName().compareTo("SSOTOKEN")==0) {
					return ck.getValue();
				}
			}
		}
		//如果没有，则取参数
		String token = req.getParameter("SSOTOKEN");
		if(token!=null) {
			// A token taken from the parameter is stored as a path-wide HttpOnly cookie, secure
			// only over HTTPS, so later requests present it as a cookie.
			Cookie ck = new Cookie("SSOTOKEN",token);
			ck.setPath("/");
			ck.setHttpOnly(true);
			ck.setSecure(req.isSecure());
			rsp.addCookie(ck);
			return token;
		}else {
			return null;
		}
	}
	/**
	 * 执行单点登录，取出并解码用户信息
	 * @param req
	 * @param token
	 * @return 用户名称
	 * @throws TxnException 
	 */
	public static String ssoLogin(HttpServletRequest req,String token)
			throws TxnException
	{
		// The token is "alias!hex", where the alias selects the domain public key that decodes the
		// hex part.
		int ptr = token.indexOf('!');
		if(ptr<0) {
			throw new TxnErrorException("SSO001:服务器证书错误","取单点登入的令牌信息错误，令牌的格式错误");
		}
		//取出服务器证书
		String serverCert = token.substring(0,ptr);
		token = token.substring(ptr+1);
		RSAPublicKey key = KeyManager.getInstance().getDomainPublicKey(serverCert);
		if(key==null) {
			throw new TxnErrorException("SSO001:服务器证书错误",
					"服务器证书[" + serverCert
					+ "]不存在，不能验证有效性");
		}
		// When the User-Agent is exactly "beacon", that header value is what must match the
		// token's address field; every other client is matched on its remote address.
		String ipaddr = req.getHeader("User-Agent");
		if(ipaddr==null || ipaddr.compareTo("beacon")!=0) {
			ipaddr = req.getRemoteAddr();
		}
		//解码令牌
		token = key.decodeHex(token);
		//检查ip地址
		ptr = token.indexOf('!');
		if(ptr<0) {
			log.info("token="+token);
			throw new TxnErrorException("SSO002:令牌的数据错误","单点登入的令牌格式错误");
		}
		String tmp = token.substring(0,ptr);
		token = token.substring(ptr+1);
		if( tmp.compareTo(ipaddr)!=0 ) {
			log.error("单点登入的IP地址错误："+tmp+";"+ipaddr);
			throw new TxnErrorException("SSO002:令牌的数据错误","验证单点登入的令牌时错误"); 
		}
		//取出txn-code
		ptr = token.indexOf('!');
		if(ptr<0) {
			throw new TxnErrorException("SSO002:令牌的数据错误",
					"取单点登入的用户名错误，令牌的格式错误");
		}
		String loginCode = token.substring(0,ptr);
		String username = token.substring(ptr+1);
		String extinfo = null;
		ptr = username.indexOf('!');
		// Using ptr>0 means a '!' at the very start stays part of the username instead of
		// splitting it.
		if(ptr>0) {
			extinfo = username.substring(ptr+1);
			username = username.substring(0,ptr);
		}
		// A username of "$" plus the certificate alias is accepted as is, without running the
		// login transaction or setting up the session.
		if(username.compareTo("$"+serverCert)==0) {
			//直接设定为登录用户了。
			return username;
		}
		return ssoLogin1(req,loginCode,serverCert,username,extinfo);
	}

	protected static String ssoLogin1(HttpServletRequest req,
			String loginCode,String serverCert,
			String username, String extinfo)
		throws TxnException
	{
		//进入单点登入的处理
		ThreadValue.setUserName(username);
		log.info("SSO.签到方式："+loginCode+";用户名:" + username);
		ActionDefine cAdf = ActionUtil.getActionDefine(loginCode);
		DataBus db  = new DataBus();
		db.setValue("username",username);
		db.setValue("certname",serverCert);
		db.setValue("extinfo",extinfo);
		TxnContext context = new TxnContext(db);
		//初始化session数据
		FreezeForm.initSession(context,cAdf,req);
		//调用登录后台服务
		ActionUtil.callService(cAdf,req,context);
		//准备用户的layout信息
		prepareUserGlobalValue(req,context);
		//设定用户的交易列表
		CheckFactory.getInstance().setUserTxnList(loginCode,req, context);
		return username;
	}
	/**
	 * 构造单点登入的Token，包括用户名、操作的事务代码和主机地址
	 * @param code - 操作交易的代码
	 * @param context - 交易处理的上下文
	 * @param req - 用户的请求
	 * @return 单点登入的令牌[证书标识!单点登入的数据]，其中单点登入的数据是rsa加密的，包含 IP
	 * 地址、交易代码、用户代码和用户的角色列表
	 */
	public static String ssoCreateToken(String code, TxnContext context,
			HttpServletRequest req)
	{
		// Without a local private key no token can be built and null is returned.
		RSAPrivateKey key = KeyManager.getInstance().getLocalKey();
		if(key==null) {
			return null;
		}
		//取用户名和角色
		VoUser user = context.getOperData();
		String uname = user.getUserName();
		if(uname==null || uname.length()==0) {
			uname = ThreadValue.getUserName();
		}
		String roles = user.getRoleList();
		// The payload has the same layout ssoLogin parses: address, code and user, plus roles when
		// present, which arrive there as extinfo.
		StringBuffer sb = new StringBuffer(128);
		sb.append(req.getRemoteAddr());
		sb.append("!");
		sb.append(code);
		sb.append("!");
		sb.append(uname);
		if(roles!=null) {
			sb.append("!");
			sb.append(roles);
		}
		String tk;
		try {
			tk = key.encodeHex(sb.toString());
			// Prefixing the alias lets the receiving side pick the matching public key.
			return key.getAliasName()+"!"+tk;
		}catch(Exception e) {
			log.error("生成单点登入的令牌时错误",e);
			return null;
		}
	}

	/**
	 * 准备用户的session信息
	 */
	public static void prepareUserGlobalValue(HttpServletRequest req, TxnContext context)
	{
		// getSession() creates a session when none exists, since the name and user context must be
		// stored.
		HttpSession session = req.getSession();
		VoUser user = context.getOperData();
		String username = user.getUserName();
		if(username==null || username.length()==0) {
			username = ThreadValue.getUserName();
		}
		session.setAttribute("username",username);
		UserContext uc = new UserContext();
		session.setAttribute("user-context", uc);
		//设置layout
		String layout = user.getLayoutName();
		if(layout==null || layout.length()==0) {
			WebConfig wcnf = WebConfig.getInstance();
			// An empty layout from the user data falls back to the site-wide layout in WebConfig.
			layout = wcnf.getLayout();
		}
		uc.setLayoutName(req, layout);
		String menuf = user.getMenuFile();
		if(menuf!=null && menuf.length()!=0) {
			uc.setMenuFile(menuf);
		}
		// Menu file and welcome page are removed from the user data once copied into the
		// UserContext.
		user.remove("menu-file");
		//增加welcome-page
		String wel = user.getWelcomePage();
		if(wel==null || wel.length()==0) {
			WebConfig wcnf = WebConfig.getInstance();
			wel = wcnf.getHomePage();
		}
		if(wel!=null && wel.length()!=0) {
			uc.setWelcomePage(wel);
		}
		user.remove("welcome-page");
	}
}
