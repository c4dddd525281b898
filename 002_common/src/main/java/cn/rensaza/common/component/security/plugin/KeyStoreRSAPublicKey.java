/*
 * Holds an RSA public key, taken from an X.509 certificate stream or from a certificate entry in a
 * JKS keystore, and uses it to verify signatures and to encrypt or decrypt bytes. It also holds
 * package-level pieces used by the private key and certificate classes: STORE_TYPE,
 * SIGN_ALGORITHM, loadStore and the block-wise crypt.
 */
package cn.rensaza.common.component.security.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.security.RSAPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

/**
 * <p>Description: RSA公钥插件，公钥取自X.509证书文件，或JKS证书库中别名的证书</p>
 */
public class KeyStoreRSAPublicKey extends RSAPublicKey {

	static final String STORE_TYPE = "JKS";

	static final String SIGN_ALGORITHM = "SHA256withRSA";

	private PublicKey key = null;

	/**
	 * 证书文件(X.509，DER或PEM格式)
	 */
	public void init(String fileName, InputStream is) throws TxnException {
		this.fileName = fileName;
		try {
			// Reads one certificate from the stream and keeps only its public key; the stream is
			// not closed here.
			key = CertificateFactory.getInstance("X.509").generateCertificate(is).getPublicKey();
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "读取证书文件[" + fileName + "]时错误", e);
		}
	}

	/**
	 * 证书库中别名的证书；证书是公开的，密码可以为null(不检查证书库的完整性)
	 */
	protected void init(String fileName, InputStream is, String aliasName, String password) throws TxnException {
		this.fileName = fileName;
		this.aliasName = aliasName;
		KeyStore store = loadStore(fileName, is, password);
		Certificate cert;
		try {
			cert = store.getCertificate(aliasName);
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "读取证书库[" + fileName + "]中[" + aliasName + "]的证书时错误", e);
		}
		if (cert == null) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "证书库[" + fileName + "]中没有[" + aliasName + "]的证书");
		}
		key = cert.getPublicKey();
	}

	/**
	 * 验证RSAPrivateKey.getDigest生成的签名
	 */
	public boolean verifyDigest(String text, byte[] data) throws TxnException {
		try {
			Signature sign = Signature.getInstance(SIGN_ALGORITHM);
			sign.initVerify(key);
			sign.update(text.getBytes());
			// A signature that does not match returns false; a badly formed signature throws and
			// becomes CHECK_SIGN_ERROR.
			return sign.verify(data);
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.CHECK_SIGN_ERROR, "用[" + aliasName + "]的公钥验证签名时错误", e);
		}
	}

	public byte[] encode(byte[] data) throws TxnException {
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	public byte[] decode(byte[] data) throws TxnException {
		return crypt(Cipher.DECRYPT_MODE, key, data);
	}

	/**
	 * 打开JKS证书库，流由调用者关闭
	 */
	static KeyStore loadStore(String fileName, InputStream is, String password) throws TxnException {
		try {
			KeyStore store = KeyStore.getInstance(STORE_TYPE);
			// A wrong non-null password fails the integrity check and comes back as
			// KEY_DATA_ERROR.
			store.load(is, password == null ? null : password.toCharArray());
			return store;
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.KEY_DATA_ERROR, "打开证书库[" + fileName + "]时错误", e);
		}
	}

	/**
	 * RSA按块加解密(PKCS#1填充)：加密时每块最多(密钥字节数-11)字节，解密时每块是密钥字节数；
	 * 私钥加密的数据用公钥解密，公钥加密的数据用私钥解密
	 */
	static byte[] crypt(int mode, Key key, byte[] data) throws TxnException {
		// Example: a 2048-bit modulus gives (2048+7)/8 = 256 bytes, so encryption reads 245-byte
		// blocks and decryption 256-byte blocks; 600 plaintext bytes become blocks of 245, 245 and
		// 110, and 768 ciphertext bytes.
		int size = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		// 11 bytes is the PKCS#1 v1.5 padding overhead.
		int block = (mode == Cipher.ENCRYPT_MODE) ? size - 11 : size;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			// Each doFinal resets the cipher for the next block; empty data skips the loop and
			// returns an empty array.
			for (int ii = 0; ii < data.length; ii += block) {
				out.write(cipher.doFinal(data, ii, Math.min(block, data.length - ii)));
			}
		} catch (Exception e) {
			// The error code follows the mode, so callers can tell a failed encryption from a
			// failed decryption.
			if (mode == Cipher.ENCRYPT_MODE) {
				throw new TxnDataException(ErrorConstant.ENCRYPT_ERROR, "RSA加密数据时错误", e);
			}
			throw new TxnDataException(ErrorConstant.DECRYPT_ERROR, "RSA解密数据时错误", e);
		}
		return out.toByteArray();
	}
}
