/*
 * Manages entries in a JKS keystore file. New RSA key pairs are created by running the JDK keytool
 * as a child process. Delete and password changes load the store through
 * KeyStoreRSAPublicKey.loadStore, change it in memory and write it back through save. The listing
 * methods only load the store and map each certificate subject to a CertDomainName. Stores are
 * read with FileUtil.getResourceAsStream and written with FileUtil.saveFile. Failures are raised
 * as TxnDataException with a code from ErrorConstant.
 */
package cn.rensaza.common.component.security.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.security.CertDomainName;
import cn.rensaza.common.component.security.Certificaties;
import cn.rensaza.common.component.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * <p>Description: 证书管理插件，证书库是JDK的JKS文件；密钥对和自签名证书由JDK的keytool生成</p>
 */
public class KeyStoreCertificaties extends Certificaties {

	public void create(String storeName, String alias, String password, CertDomainName subjectName)
			throws TxnException {
		// The key password equals the store password, which changePassword and
		// KeyStoreRSAPrivateKey both rely on.
		create(storeName, alias, password, password, subjectName);
	}

	public void create(String storeName, String alias, String password, String keyPassword,
			CertDomainName subjectName) throws TxnException {
		String fullName = FileUtil.getFullName(storeName);
		if (fullName == null) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "证书库[" + storeName + "]的目录不存在");
		}
		File parent = new File(fullName).getAbsoluteFile().getParentFile();
		// The parent directory is created first so keytool can write a new store file there.
		FileUtil.createPath(parent.getPath());
		// 参数里可能有空格，不能拼成一个命令串
		String[] cmd = { System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", fullName,
				"-storetype", KeyStoreRSAPublicKey.STORE_TYPE, "-storepass", password, "-keypass", keyPassword,
				"-alias", alias, "-dname", subjectName.getX500Principal(), "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650" };
		String output;
		int ret;
		try {
			// stderr is merged into stdout and read to the end before waitFor, so keytool cannot
			// stall on a full pipe and its messages can go into the error text.
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			InputStream is = process.getInputStream();
			try {
				output = new String(FileUtil.readFile(is));
			} finally {
				FileUtil.closeInputStream(is);
			}
			// Blocks until keytool exits; an interrupt is caught below and reported as
			// TXN_EXEC_ERROR.
			ret = process.waitFor();
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.TXN_EXEC_ERROR, "生成证书[" + alias + "]时错误", e);
		}
		// A nonzero exit, for example an alias that already exists, puts keytool's output into the
		// message.
		if (ret != 0) {
			throw new TxnDataException(ErrorConstant.TXN_EXEC_ERROR, "生成证书[" + alias + "]时错误:" + output);
		}
		log.info("证书库[" + fullName + "]中生成证书[" + alias + "]");
	}

	public void delete(String storeName, String password, String alias) throws TxnException {
		KeyStore store = load(storeName, password);
		try {
			// The entry is removed only from the in-memory store; save then rewrites the file
			// under the same password.
			store.deleteEntry(alias);
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "删除证书[" + alias + "]时错误", e);
		}
		save(store, storeName, password);
	}

	/**
	 * 证书库和别名的私钥使用同一个密码，两个都改为新密码
	 */
	public void changePassword(String storeName, String alias, String oldPassword, String newPassword)
			throws TxnException {
		KeyStore store = load(storeName, oldPassword);
		try {
			Key key = store.getKey(alias, oldPassword.toCharArray());
			// The key is read with the old password and stored again under the new one, keeping
			// its existing certificate chain.
			store.setKeyEntry(alias, key, newPassword.toCharArray(), store.getCertificateChain(alias));
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "修改证书[" + alias + "]的密码时错误", e);
		}
		// The store is saved under the new password too, so store and key keep sharing one
		// password.
		save(store, storeName, newPassword);
	}

	public CertDomainName[] loadCertificaties(String storeName, String password) throws TxnException {
		KeyStore store = load(storeName, password);
		ArrayList list = new ArrayList();
		try {
			Enumeration aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				// An alias with no certificate adds a null element to the result.
				list.add(getDomainName(store, (String) aliases.nextElement()));
			}
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "读取证书库[" + storeName + "]时错误", e);
		}
		return (CertDomainName[]) list.toArray(new CertDomainName[list.size()]);
	}

	/**
	 * 证书是公开的，不用密码打开证书库；没有该别名时返回null
	 */
	public CertDomainName loadDomainName(String storeName, String alias) throws TxnException {
		// A null password makes KeyStore.load skip the integrity check, so the store opens without
		// its password.
		KeyStore store = load(storeName, null);
		try {
			return getDomainName(store, alias);
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "读取证书[" + alias + "]时错误", e);
		}
	}

	private CertDomainName getDomainName(KeyStore store, String alias) throws Exception {
		X509Certificate cert = (X509Certificate) store.getCertificate(alias);
		if (cert == null) {
			return null;
		}
		// getName() gives the subject in RFC 2253 form.
		return new CertDomainName(alias, cert.getSubjectX500Principal().getName());
	}

	private KeyStore load(String storeName, String password) throws TxnException {
		// The stream is closed here, even when loading fails, because loadStore leaves closing to
		// its caller.
		InputStream is = FileUtil.getResourceAsStream(storeName);
		try {
			return KeyStoreRSAPublicKey.loadStore(storeName, is, password);
		} finally {
			FileUtil.closeInputStream(is);
		}
	}

	private void save(KeyStore store, String storeName, String password) throws TxnException {
		// Writing to memory first means a failing store() leaves the file untouched; only complete
		// bytes reach saveFile.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			store.store(os, password.toCharArray());
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "保存证书库[" + storeName + "]时错误", e);
		}
		FileUtil.saveFile(storeName, os.toByteArray());
	}
}
