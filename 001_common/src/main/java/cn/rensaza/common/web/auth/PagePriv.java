/*
 * Bean describing a page by menu path, page name, form name and transaction code, each null until
 * its setter runs; CheckFactory.checkPage passes it unchanged to the registered
 * CheckAuth.checkPage, or returns true without looking at it when no CheckAuth has registered.
 */
package cn.rensaza.common.web.auth;

/**
 * <p>
 * 标题：页面权限<br>
 * 描述：描述菜单和页面的对应关系<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class PagePriv {
    /*
     * 页面访问路径
     */
    private String menuPath = null;

    /*
     * 页面名称
     */
    private String pageName = null;

    /*
     * 表单名称
     */
    private String formName = null;

    /*
     * 交易码
     */
    private String txnCode = null;

    /**
     * 缺省构造函数,这是个Bean类
     */
    public PagePriv() {
    }

    public String getMenuPath() {
        return menuPath;
    }

    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getTxnCode() {
        return txnCode;
    }

    /**
     * Stored without validation, so an empty or null code is kept as is.
     */
    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }
}
