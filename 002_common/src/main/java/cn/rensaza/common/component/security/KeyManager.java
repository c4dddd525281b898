/*
 * An abstract plugin whose register call makes that object the process-wide KeyManager; subclasses
 * supply the local RSA private key and the domain public keys.
 */
package cn.rensaza.common.component.security;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;

import org.apache.log4j.Logger;

public abstract class KeyManager implements Plugin {

	/** log4j */
	protected Logger log = TxnLogger.getLogger(KeyManager.class.getName());

	private static KeyManager instance = null;

	public static KeyManager getInstance() {
		return instance;
	}

	/**
	 * 注册插件，将自身注册为实例
	 * 
	 * @param className 插件名
	 * @param clazz 插件类信息
	 */
	public void register(String className, Class clazz) {
		log.info("注册插件[" + className + "] ==> [" + clazz.getName());
		// This overwrites any earlier registration, so the last plugin registered wins; until one
		// registers, getInstance returns null.
		instance = this;
	}

	public abstract RSAPrivateKey getLocalKey();

	public abstract RSAPublicKey[] getDomainPublicKeys();

	public abstract RSAPublicKey getDomainPublicKey(String domainId);

}
