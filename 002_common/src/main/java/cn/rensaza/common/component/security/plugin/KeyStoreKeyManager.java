/*
 * Loads this system's RSA private key and the public keys of trusted domains from the key-manager
 * XML config, on the first call to any accessor. Every public method is synchronized and calls
 * load first, so concurrent callers never load twice. Because loaded is set before any reading, a
 * failed or partial load is not retried, and missing keys stay null.
 */
package cn.rensaza.common.component.security.plugin;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.security.KeyManager;
import cn.rensaza.common.component.security.RSAPrivateKey;
import cn.rensaza.common.component.security.RSAPublicKey;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.util.LinkedHashMap;

/**
 * <p>Description: 单点登录的密钥管理插件，按配置文件config/security/key-manager.xml取得本系统的私钥
 * (local-key：证书库、别名、密码)和信任的各个域的公钥(domain-key：域标识即证书别名)；
 * 第一次使用时读取，读取失败时记录日志，没有的密钥返回null</p>
 */
public class KeyStoreKeyManager extends KeyManager {

	private static final String KEY_CONFIG = "/classes/config/security/key-manager.xml";

	private boolean loaded = false;

	private RSAPrivateKey localKey = null;

	/**
	 * Keeps keys in config order for getDomainPublicKeys; a repeated alias keeps its first
	 * position but holds the last key read.
	 */
	private LinkedHashMap domainKeys = new LinkedHashMap();

	public synchronized RSAPrivateKey getLocalKey() {
		load();
		return localKey;
	}

	public synchronized RSAPublicKey[] getDomainPublicKeys() {
		load();
		return (RSAPublicKey[]) domainKeys.values().toArray(new RSAPublicKey[domainKeys.size()]);
	}

	public synchronized RSAPublicKey getDomainPublicKey(String domainId) {
		load();
		return (RSAPublicKey) domainKeys.get(domainId);
	}

	private void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		DataBus conf;
		try {
			conf = XmlParser.parserXmlFile(KEY_CONFIG);
		} catch (TxnException e) {
			log.error("读取密钥配置文件[" + KEY_CONFIG + "]时错误", e);
			return;
		}
		try {
			// Only the first local-key record is used; a failure here still lets the domain keys
			// load.
			DataBus local = conf.getRecordset("local-key").get(0);
			localKey = RSAPrivateKey.getInstance(local.getValue("file"), local.getValue("alias"), local.getValue("password"));
		} catch (TxnException e) {
			log.error("读取本系统的私钥时错误", e);
		}
		Recordset list;
		try {
			list = conf.getRecordset("domain-key");
		} catch (TxnException e) {
			log.error("没有配置信任的域的公钥", e);
			return;
		}
		for (int ii = 0; ii < list.size(); ii++) {
			DataBus domain = list.get(ii);
			String alias = domain.getValue("alias");
			try {
				domainKeys.put(alias, RSAPublicKey.getInstance(domain.getValue("file"), alias, domain.getValue("password")));
			} catch (TxnException e) {
				// A domain whose key fails to load is logged and left out, so getDomainPublicKey
				// returns null for it while the other domains still load.
				log.error("读取域[" + alias + "]的公钥时错误", e);
			}
		}
	}
}
