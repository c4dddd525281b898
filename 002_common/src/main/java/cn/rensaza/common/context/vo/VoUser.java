package cn.rensaza.common.context.vo;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.VoBase;

/**
 * 操作员节点的数据项定义。
 *
 */
public class VoUser extends VoBase
{
	private static final long serialVersionUID=200511110101002001L;
	/**
	 * Session 标识符存放的变量名称。
	 */
	public static final String JSESSIONID="JSESSIONID";
	/**
	 * 登陆的用户名称。操作员输入节点的操作员字段。变量标识：username 。
	 */
	public static final String OPER_USERNAME="username";
	/**
	 * 地区代码。操作员输入节点的地区代码字段。变量标识：area-code 。
	 */
	public static final String OPER_AREA_CODE="area-code";
	/**
	 * 行政地区代码，操作员输入节点的行政地区代码字段，即区县代码。变量标识：region-code 。
	 */
	public static final String OPER_REGION_CODE="region-code";
	/**
	 * 机构代码，操作员输入节点的机构代码字段。变量标识：org-code 。
	 */
	public static final String OPER_ORG_CODE="org-code";
	/**
	 * 机构名称，操作员输入节点的机构名称字段。变量标识：org-name 。
	 */
	public static final String OPER_ORG_NAME="org-name";
	/**
	 * 机构级别，操作员输入节点的机构级别字段。变量标识：org-type 。
	 */
	public static final String OPER_ORG_TYPE="org-type";
	/**
	 * 操作员名称，操作员输入节点的操作员名称字段。变量标识：oper-name 。
	 */
	public static final String OPER_OPER_NAME="oper-name";
	/**
	 * 操作员输入节点的角色列表字段。变量标识：role-list 。
	 */
	public static final String OPER_ROLE_LIST="role-list";
	/**
	 * E-mail 的客户端后台用户名称。
	 */
	public static final String EMAIL_USERNAME="email-username";
	/**
	 * E-mail 的客户端后台密码。
	 */
	public static final String EMAIL_PASSWD="email-passwd";
	/**
	 * 论坛后台的用户名称。
	 */
	public static final String FORUM_USERNAME="forum-username";
	/**
	 * 论坛后台的密码。
	 */
	public static final String FORUM_PASSWD="forum-passwd";
	/**
	 * 用户的布局标识编号。
	 */
	public static final String LAYOUT_NAME="layout-name";
	/**
	 * 用户的开始菜单标识编号。
	 */
	public static final String HOME_MENU="home-menu";
	/**
	 * 用户的欢迎页面路径。
	 */
	public static final String WELCOME_PAGE="welcome-page";
	/**
	 * 用户菜单定义文件的名称。
	 */
	public static final String CMD_MENUFILE="menu-file";
	/**
	 * 用户交易功能权限列表。变量标识：user-txn-list 。
	 */
	public static final String ITEM_USER_TXNLIST = "user-txn-list";
	/**
	 * 从数据总线构造指定数据用户值对象。
	 * @param value 数据总线的引用。
	 */
	public VoUser(DataBus value)
	{
		// The operator object shares the given node's storage, so its setters write through to the
		// bus.
		super( value);
	}
	/**
	 * 构造一个空数据用户值对象。
	 */
	public VoUser()
	{
	}
	/**
	 * 读取用户信息的 SessionID 变量。
	 * @return 用户的 SessionID。
	 */
	public String getSessionId()
	{
		// The key is the literal "JSESSIONID", case as written.
		return  this.getValue(JSESSIONID);
	}
	/**
	 * 写入用户信息的 SessionID 变量。
	 * @param sessionId 用户信息的 SessionID。
	 */
	public void setSessionId(String sessionId)
	{
		this.setValue(JSESSIONID, sessionId);
	}
	/**
	 * 读取登陆的用户名称。
	 * @return 用户名称。
	 */
	public String getUserName()
	{
		return  this.getValue(OPER_USERNAME);
	}
	/**
	 * 写入登陆的用户名称。
	 * @param username 用户名称。
	 */
	public void setUserName(String username)
	{
		this.setValue(OPER_USERNAME, username);
	}
	/**
	 * 获取地区代码。
	 * @return 地区代码。
	 */
	public String getAreaCode()
	{
		return this.getValue(OPER_AREA_CODE);
	}
	/**
	 * 设置地区代码。
	 * @param areacode 地区代码。
	 */
	public void setAreaCode(String areacode)
	{
		this.setValue(OPER_AREA_CODE, areacode);
	}
	/**
	 * 获取用户的区县代码，行政地区代码。
	 * @return 行政地区代码。
	 */
	public String getRegionCode()
	{
		return this.getValue(OPER_REGION_CODE);
	}
	/**
	 * 设置用户的区县代码，行政地区代码。
	 * @param regioncode 行政地区代码。
	 */
	public void setRegionCode(String regioncode)
	{
		this.setValue(OPER_REGION_CODE, regioncode);
	}
	/**
	 * 获取机构代码。
	 * @return 机构代码。
	 */
	public String getOrgCode()
	{
		return this.getValue(OPER_ORG_CODE);
	}
	/**
	 * 设置机构代码。
	 * @param orgcode 机构代码。
	 */
	public void setOrgCode(String orgcode)
	{
		this.setValue(OPER_ORG_CODE, orgcode);
	}
	/**
	 * 获取机构名称。
	 * @return 机构名称。
	 */
	public String getOrgName()
	{
		return this.getValue(OPER_ORG_NAME);
	}
	/**
	 * 设置机构名称。
	 * @param orgname 机构名称。
	 */
	public void setOrgName(String orgname)
	{
		this.setValue(OPER_ORG_NAME, orgname);
	}
	/**
	 * 获取机构级别。
	 * @return 机构级别。
	 */
	public String getOrgType()
	{
		return this.getValue(OPER_ORG_TYPE);
	}
	/**
	 * 设置机构级别。
	 * @param orgtype 机构级别。
	 */
	public void setOrgType(String orgtype)
	{
		this.setValue(OPER_ORG_TYPE, orgtype);
	}
	/**
	 * 获取用户名称。
	 * @return 用户名称。
	 */
	public String getOperName()
	{
		return this.getValue(OPER_OPER_NAME);
	}
	/**
	 * 设置用户名称。
	 * @param opername 用户名称。
	 */
	public void setOperName(String opername)
	{
		this.setValue(OPER_OPER_NAME, opername);
	}
	/**
	 * 获取用户角色列表。
	 * @return 用户角色列表。
	 */
	public String getRoleList()
	{
		return this.getValue(OPER_ROLE_LIST);
	}
	/**
	 * 设置用户角色列表。
	 * @param rolelist 用户角色列表。
	 */
	public void setRoleList(String rolelist)
	{
		this.setValue(OPER_ROLE_LIST, rolelist);
	}
	/**
	 * 获取用户所有的交易功能权限列表。
	 * @return 用户交易功能权限列表。
	 */
	public String getTxnList()
	{
		return this.getValue(ITEM_USER_TXNLIST);
	}
	/**
	 * 设置用户交易功能权限列表。
	 * @param txnlist 用户交易功能权限列表。
	 */
	public void setTxnList(String txnlist)
	{
		this.setValue(ITEM_USER_TXNLIST, txnlist);
	}
	/**
	 * 获取 Email 的后台登录名称。
	 * @return 登录名称。
	 */
	public String getEmailName()
	{
		return this.getValue(EMAIL_USERNAME);
	}
	/**
	 * 设置 Email 的后台登录名称。
	 * @param emailName 登录名称。
	 */
	public void setEmailName(String emailName)
	{
		this.setValue(EMAIL_USERNAME, emailName);
	}
	/**
	 * 获取 Email 的后台登录密码。
	 * @return 登录密码。
	 */
	public String getEmailPasswd()
	{
		// The password is kept as a plain string in the operator node, and any copy or clone of
		// that node carries it along.
		return this.getValue(EMAIL_PASSWD);
	}
	/**
	 * 设置 Email 的后台登录密码。
	 * @param passwd 登录密码。
	 */
	public void setEmailPasswd(String passwd)
	{
		this.setValue(EMAIL_PASSWD, passwd);
	}
	/**
	 * 获取论坛的后台登录名称。
	 * @return 登录名称。
	 */
	public String getForumName()
	{
		return this.getValue(FORUM_USERNAME);
	}
	/**
	 * 设置论坛的后台登录名称。
	 * @param forumName 登录名称。
	 */
	public void setForumName(String forumName)
	{
		this.setValue(FORUM_USERNAME, forumName);
	}
	/**
	 * 获取论坛的后台登录密码。
	 * @return 登录密码。
	 */
	public String getForumPasswd()
	{
		// Stored as a plain string like the e-mail password, so it goes wherever the operator
		// node's data goes.
		return this.getValue(FORUM_PASSWD);
	}
	/**
	 * 设置论坛的后台登录密码。
	 * @param passwd 登录密码。
	 */
	public void setForumPasswd(String passwd)
	{
		this.setValue(FORUM_PASSWD, passwd);
	}
	/**
	 * 获取用户登录的布局标识。
	 * @return 布局标识编号。
	 */
	public String getLayoutName()
	{
		return this.getValue(LAYOUT_NAME);
	}
	/**
	 * 设置布局标识编号。
	 * @param layoutName 布局标识编号。
	 */
	public void setLayoutName(String layoutName)
	{
		this.setValue(LAYOUT_NAME, layoutName);
	}
	/**
	 * 获取用户登录的开始菜单标识。
	 * @return 开始菜单标识。
	 */
	public String getHomeMenu()
	{
		return this.getValue(HOME_MENU);
	}
	/**
	 * 设置开始菜单标识编号。
	 * @param homeMenu 开始菜单标识编号。
	 */
	public void setHomeMenu(String homeMenu)
	{
		this.setValue(HOME_MENU, homeMenu);
	}
	/**
	 * 获取用户登录的欢迎页面路径。
	 * @return 欢迎页面路径。
	 */
	public String getWelcomePage()
	{
		return this.getValue(WELCOME_PAGE);
	}
	/**
	 * 设置欢迎页面路径。
	 * @param welcomePage 欢迎页面路径。
	 */
	public void setWelcomePage(String welcomePage)
	{
		this.setValue(WELCOME_PAGE, welcomePage);
	}
	/**
	 * 获取用户的菜单定义文件名称。
	 * @return 菜单定义文件名称。
	 */
	public String getMenuFile()
	{
		return this.getValue(CMD_MENUFILE);
	}
	/**
	 * 设置用户的菜单定义文件名称。
	 * @param menuFile 菜单定义文件名称。
	 */
	public void setMenuFile(String menuFile)
	{
		this.setValue(CMD_MENUFILE, menuFile);
	}
}
