/*
 * Declares how a listener is registered for delete operations; registration may fail with
 * TxnException.
 */
package cn.rensaza.common.dao.aware;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.listener.DaoFunctionListener;

public interface DeleteAware {
    public void addListener(DaoFunctionListener listener) throws TxnException;
}
