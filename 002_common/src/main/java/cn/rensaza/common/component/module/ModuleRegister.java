/*
 * Declares the two callbacks used for a loaded class: registering it by name and running its
 * module initialisation.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.exception.TxnException;

public interface ModuleRegister {
	public void registerClass(String clazzName, Class clazz) throws TxnException;
	
	public void initModule(String clazzName, Class clazz) throws TxnException;
}
