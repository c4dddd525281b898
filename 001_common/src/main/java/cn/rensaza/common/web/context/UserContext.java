/*
 * Holds per-session user preferences under the USER_CONTEXT_NODE key: the chosen layout name with
 * its resolved LayoutTemplate, the welcome page and the menu definition file. setLayoutName needs
 * the current request because it resolves the template through LayoutFactory. getLayoutPath builds
 * the layout directory from the name and falls back to a "classical" layout when no name is set.
 */
package cn.rensaza.common.web.context;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.tag.layout.LayoutFactory;
import cn.rensaza.common.web.tag.layout.LayoutTemplate;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 描述:应用用户上下文数据，保存会话内的用户相关信息
 */
public class UserContext implements Serializable {
    private static final long serialVersionUID = 200511110101011002L;

    protected static Logger log = TxnLogger.getLogger(UserContext.class.getName());

    /**
     * 用户上下文放到Session中的节点名称
     */
    public static final String USER_CONTEXT_NODE = "user-context";

    /**
     * The path ends in "/" so that a layout name can be appended directly.
     */
    public static final String LAYOUT_PATH = "/module/layout/";

    // 默认页名称
    public static final String WELCOME_PAGE = "/welcome.jsp";

    // 当前用户登录的界面布局
    private String layoutName = null;
    /**
     * The template stays null until setLayoutName or setLayout is called.
     */
    private LayoutTemplate layout = null;

    // 默认页名称
    private String welcomePage = WELCOME_PAGE;

    // 菜单文件
    private String menuFile = "/WEB-INF/rensaza-menu.xml";

    /**
     * @return 返回 layoutName。
     */
    public String getLayoutName() {
        return layoutName;
    }

    /**
     * @param layoutName 要设置的 layoutName。
     */
    public void setLayoutName(HttpServletRequest request, String layoutName) {
        // The name and the template are updated together here. setLayout replaces only the
        // template, so the two can disagree afterwards.
        this.layoutName = layoutName;
        layout = LayoutFactory.getInstance().lookup(request, layoutName);
    }

    public String getLayoutPath() {
        if (layoutName == null || layoutName.length() == 0) {
            // For example, a null or empty name gives "/module/layout/classical" and "blue" gives
            // "/module/layout/blue".
            return LAYOUT_PATH + "classical";
        }

        return LAYOUT_PATH + layoutName;
    }

    /**
     * @return Returns the layout.
     */
    public LayoutTemplate getLayout() {
        return layout;
    }

    /**
     * @param layout The layout to set.
     */
    public void setLayout(LayoutTemplate layout) {
        this.layout = layout;
    }

    /**
     * @return Returns the welcomePage.
     */
    public String getWelcomePage() {
        return welcomePage;
    }

    /**
     * @param welcomePage The welcomePage to set.
     */
    public void setWelcomePage(String welcomePage) {
        this.welcomePage = welcomePage;
    }

    /**
     * @return Returns the menuFile.
     */
    public String getMenuFile() {
        return menuFile;
    }

    /**
     * @param menuFile The menuFile to set.
     */
    public void setMenuFile(String menuFile) {
        this.menuFile = menuFile;
    }

}
