package cn.rensaza.common.web.auth;

/**
 * <p>
 * 标题：菜单权限<br>
 * 描述：描述菜单项和交易码的对应关系<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class MenuPriv {

    /*
     * 菜单编号
     */
    private String menuId = null;

    /*
     * 菜单名称
     */
    private String menuName = null;

    /*
     * 菜单访问路径
     */
    private String menuPath = null;

    /*
     * 对应交易码
     */
    private String txnCode = null;

    /**
     * 缺省构造函数,这是个Bean类
     */
    public MenuPriv() {
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuPath() {
        return menuPath;
    }

    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
    }

    public String getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }
}
