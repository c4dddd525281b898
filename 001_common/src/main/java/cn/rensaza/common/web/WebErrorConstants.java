/*
 * Collects fixed error codes and message strings for the web layer, grouped by the code prefix of
 * each message.
 */
package cn.rensaza.common.web;

public class WebErrorConstants
{
    public static final String ECODE_TXN_REENTRY = "100001";
    public static final String ECODE_NOTLOGIN    = "100005";
    
    /**
     * Each message is a code, a colon, then text, so splitting at the first colon separates the
     * code from the description.
     */
    public static final String TXN_ROOTPATH_ERROR  = "WEB001:作为WAR包发布的应用,不能获取根目录";
    public static final String SET_SESSION_ERROR   = "WEB002:保存数据到Session时错误";
    public static final String SEND_DATA_ERROR     = "WEB003:向客户端发送数据时错误";

    public static final String STRUTS_TXN_INVALID  = "CONF01:请求信息中没有包含交易码";
    public static final String STRUTS_CONF_ERROR   = "CONF02:系统参数没有初始化";
    
    public static final String TXN_NOT_LOGIN       = "AUTH01:用户还没有签到";
    public static final String TXN_REENTRY_ERROR   = "AUTH02:交易不允许重入";
    public static final String TXN_AUTH_ERROR      = "AUTH03:交易受权检查未通过";
    
    public static final String SSO_INVALID_CERT    = "SSO001:服务器证书错误";
    public static final String SSO_INVALID_DATA    = "SSO002:令牌的数据错误";
    
    public static final String LAYOUT_NOTFOUND     = "VIEW01:布局模板不存在";
    public static final String VIEW_NOTFOUND       = "VIEW02:没有找到视图的处理接口";
    
    public static final String JTA_CONTEXT_ERROR   = "102111:生成JTA的上下文时错误";
    public static final String JTA_JNDI_NOTFOUND   = "102112:取JTA事务时错误";
    /**
     * The begin and commit entries carry the same text and differ only in the code before the
     * colon.
     */
    public static final String JTA_BEGIN_ERROR     = "102113:处理JTA事务时错误";
    public static final String JTA_COMMIT_ERROR    = "102114:处理JTA事务时错误";



}
