/*
 * Holds an RSA private key read from a JKS keystore and uses it to sign text and to encrypt or
 * decrypt bytes. It reuses the store loading, the signature algorithm and the block cipher helper
 * of KeyStoreRSAPublicKey.
 */
package cn.rensaza.common.component.security.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.security.RSAPrivateKey;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * <p>Description: RSA私钥插件，私钥取自JKS证书库中的别名，证书库和私钥使用同一个密码</p>
 */
public class KeyStoreRSAPrivateKey extends RSAPrivateKey {

	private PrivateKey key = null;

	protected void init(String fileName, InputStream is, String aliasName, String password) throws TxnException {
		this.fileName = fileName;
		this.aliasName = aliasName;
		KeyStore store = KeyStoreRSAPublicKey.loadStore(fileName, is, password);
		try {
			// One password opens both the store and the key entry; a wrong key password surfaces
			// as KEY_DATA_ERROR.
			key = (PrivateKey) store.getKey(aliasName, password.toCharArray());
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "读取证书库[" + fileName + "]中[" + aliasName + "]的私钥时错误", e);
		}
		// getKey returns null when the alias does not exist or does not name a key entry.
		if (key == null) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "证书库[" + fileName + "]中没有[" + aliasName + "]的私钥");
		}
	}

	/**
	 * 文本(平台缺省字符集)的SHA256withRSA签名
	 */
	public byte[] getDigest(String text) throws TxnException {
		try {
			Signature sign = Signature.getInstance(KeyStoreRSAPublicKey.SIGN_ALGORITHM);
			sign.initSign(key);
			// getBytes uses the platform default charset, so the signing and verifying sides must
			// share it for the same text to verify.
			sign.update(text.getBytes());
			return sign.sign();
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.GET_SIGN_ERROR, "用[" + aliasName + "]的私钥生成签名时错误", e);
		}
	}

	public byte[] encode(byte[] data) throws TxnException {
		// Data encrypted with the private key can be decrypted only with the matching public key.
		return KeyStoreRSAPublicKey.crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	public byte[] decode(byte[] data) throws TxnException {
		return KeyStoreRSAPublicKey.crypt(Cipher.DECRYPT_MODE, key, data);
	}
}
