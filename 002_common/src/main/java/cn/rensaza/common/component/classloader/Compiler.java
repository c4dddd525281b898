/*
 * Abstract base for a compiler plugin. register stores the given class in PluginCollection under
 * Compiler's own class name, and getInstance looks up that same key, so the two methods meet on
 * one fixed key.
 */
package cn.rensaza.common.component.classloader;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

import org.apache.log4j.Logger;

/**
 * <p>Title: 编译器插件</p>
 */
public abstract class Compiler implements Plugin{
	
	protected static Logger log = TxnLogger.getLogger(Compiler.class.getName());
	/**
	 * 注册编译器
	 */
	public void register(String name,java.lang.Class clazz) {
		// The key is always Compiler's class name; the name argument plays no part in the lookup.
		PluginCollection.getInstance().register(Compiler.class.getName(), clazz);
	}
	
	/**
	 * 取得编译器的实例
	 */
	public static Compiler getInstance() {
		// A TxnException from the lookup is swallowed, so callers get null instead of an
		// exception.
		try {
			return (Compiler)PluginCollection.getObject(Compiler.class.getName());
		}catch(TxnException e) {}
		return null;
	}
	
	/**
	 * 取得指定类型对应的文件名
	 */
	public abstract String getSourceFileName(String className);
	
	/**
	 * 编译内置的类
	 */
	public abstract void compileRuntimeClass(String className) throws java.lang.ClassNotFoundException;
			
	/**
	 * 编译java bean类文件
	 */
	public abstract void compileJavaBean(String className) throws TxnException;
	
	public abstract String[] getDepandClassFile(String className);

}
