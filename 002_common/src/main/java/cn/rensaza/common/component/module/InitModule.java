/*
 * Declares the single callback that module classes implement to run their start-up work, which may
 * fail with a TxnException.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.exception.TxnException;

public interface InitModule {
	public void initModule()throws TxnException;
}
