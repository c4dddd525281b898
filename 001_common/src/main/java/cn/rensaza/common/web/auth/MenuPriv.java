package cn.rensaza.common.web.auth;

/**
 * <p>
 * 标题：菜单权限<br>
 * 描述：描述菜单项和交易码的对应关系<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class MenuPriv {
}
