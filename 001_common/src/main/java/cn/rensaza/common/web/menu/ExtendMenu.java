/*
 * Supplies extra menu entries as an ExtendMenuItemArray, or fails with TxnException.
 */
package cn.rensaza.common.web.menu;

import cn.rensaza.common.component.exception.TxnException;

public interface ExtendMenu {
    /**准备扩展菜单的内容
     */
    public ExtendMenuItemArray prepareExtendMenu() throws TxnException;
}
