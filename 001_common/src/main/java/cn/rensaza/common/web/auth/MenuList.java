package cn.rensaza.common.web.auth;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;

import java.util.HashMap;

/**
 * <p>
 * 标题：菜单列表<br>
 * 描述：整个系统的菜单类<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class MenuList {
	
    // 实例对象
    private static MenuList instance = new MenuList();

    // 菜单集合
    private HashMap menuList = new HashMap();

    /**
     * 缺省构造函数(private)
     */
    private MenuList() {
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
    public static MenuList getInstance() {
        return instance;
    }

    public HashMap getMenuList() {
        return menuList;
    }

    /**
     * Replaces the whole map shared by every caller of getInstance. It is not merged with the
     * entries already there.
     */
    public void setMenuList(HashMap menuList) {
        this.menuList = menuList;
    }

    /**
     * 获得指定的菜单节点
     * 
     * @param menuId
     *            节点标记
     * @return 菜单节点描述
     */
    public MenuPriv getMenuNode(String menuId) throws TxnException {
		// A null menuId is passed straight to HashMap.get. Any entry that is not a MenuPriv fails
		// with ClassCastException on the cast below.
		Object obj=menuList.get(menuId);
		if(obj == null) {
			throw new TxnErrorException("100503:菜单代码没有指定",
				"菜单项[" + menuId + "没有找到");
		}

		return (MenuPriv) obj;
    }
}
