/*
 * Loads one DES key from a Base64 text resource when the class initializes, then uses it to
 * encrypt and decrypt byte arrays, streams and Base64-wrapped strings. Signatures are an MD5
 * digest of the data, encrypted with that key and Base64-encoded; checkSign rebuilds one and
 * compares. Each encode or decode call makes its own Cipher, so the key field is the only state
 * shared between calls. Failures reach callers as TxnErrorException, with a numeric code at the
 * start of the message.
 */
package cn.rensaza.common.component.security;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.StringUtil;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.Logger;

/**
 * <p>使用DES算法进行加解密</p>
 * <p>使用密钥文件des.key</p>
 * @ClassName: DES.java
 */
public class DES {

	protected static Logger log = TxnLogger
			.getLogger(DES.class.getName());

	/**
	 * Built eagerly when the class loads, so the key file is read once and every caller of
	 * getInstance shares this object and its key.
	 */
	private static DES instance = new DES();

	/**
	 * Resource path passed to FileUtil.readFile; its text must decode from Base64 to at least 8
	 * bytes, or DESKeySpec rejects it with InvalidKeyException.
	 */
	private static final String keyFile = "/classes/cn/rensaza/common/component/security/des.key";

	private static final String keySeed = "freeze";

	/**
	 * Set only by the constructor; it stays null if any loading step fails, because every failure
	 * there is logged and not rethrown.
	 */
	private SecretKey key = null;

	/*
	 * 私有构造函数
	 * 
	 */
	private DES() {
		String str = null;
		DESKeySpec dks = null;
		SecretKeyFactory keyFactory = null;
		try {
			str = FileUtil.readFile(keyFile);
			// The Base64 text becomes raw key bytes, and DESKeySpec takes the first 8 of them.
			byte[] keybyte = Base64.decode(str);
			dks = new DESKeySpec(keybyte);
			keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(dks);

		} catch (TxnException e) {
			log.error("取密钥时错误", e);
		} catch (InvalidKeyException ex) {
			log.error("密钥文件错误", ex);
		} catch (NoSuchAlgorithmException e) {
			log.error("不支持DES算法", e);
		} catch (InvalidKeySpecException e) {
			log.error("生成密钥时错误", e);
		} catch (Throwable e) {
			// The catch-all also covers unchecked errors, such as a missing or malformed file, so
			// the constructor does not throw.
			log.error("获取密钥时错误", e);
		}

	}

	/*
	 * 提供公共方法,以返回加密/解密实例
	 * 
	 */
	public static DES getInstance() {
		return instance;
	}

	/**
	 * 加密，返回加密后的信息
	 * 
	 * @param data
	 *            =加密前信息
	 */
	public byte[] encode(byte[] data) throws TxnException {

		Cipher cipher = null;
		SecureRandom seed = null;
		try {
			// A new SecureRandom is built from keySeed on every call. Cipher.getInstance("DES")
			// uses the provider's default mode and padding, which is ECB with PKCS5 padding in the
			// standard JCE provider.
			seed = new SecureRandom(keySeed.getBytes());
			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, seed);
		} catch (NoSuchAlgorithmException e) {
			log.error("不支持DES算法");
			throw new TxnErrorException("100213:不支持DES算法",
					"不支持DES算法", e);
		} catch (NoSuchPaddingException e) {
			log.error("数据块内容错误,没有填充内容");
			throw new TxnErrorException("100212:数据块长度或填充信息错误" ,
					"数据块内容错误,没有填充内容", e);
		} catch (InvalidKeyException e) {
			log.error("密钥文件错误");
			throw new TxnErrorException("100211:密钥数据错误" ,
					"密钥文件错误", e);
		} catch (Exception e) {
			// Any other setup failure maps to code 100216 here, while decode uses 100217 for the
			// same case.
			log.error("获取密钥时，未知错误");
			throw new TxnErrorException("100216:加密数据时错误" ,
					"获取密钥时，未知错误", e);
		}

		try {
			// Output is padded up to whole 8-byte blocks; for example, a 16-byte input encrypts to
			// 24 bytes, because a full padding block is added.
			return cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			log.error("数据块内容错误,没有填充内容");
			throw new TxnErrorException("100212:数据块长度或填充信息错误" ,
					"数据块内容错误,没有填充内容", e);
		} catch (BadPaddingException e) {
			log.error("数据块内容错误,填充内容错误");
			throw new TxnErrorException("100212:数据块长度或填充信息错误" ,
					"数据块内容错误,填充内容错误", e);
		} catch (Exception e) {
			log.error("加密数据时，未知错误");
			throw new TxnErrorException("100216:加密数据时错误" ,
					"加密数据时，未知错误", e);
		}

	}

	/**
	 * 解密，返回解密后的信息
	 * 
	 * @param data
	 *            =解密前信息
	 */
	public byte[] decode(byte[] data) throws TxnException {
		Cipher cipher = null;

		SecureRandom seed = null;
		try {
			seed = new SecureRandom(keySeed.getBytes());

			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key, seed);
		} catch (NoSuchAlgorithmException e) {
			log.error("不支持DES算法");
			throw new TxnErrorException("100213:不支持DES算法",
					"不支持DES算法", e);
		} catch (NoSuchPaddingException e) {
			log.error("数据块内容错误,没有填充内容");
			throw new TxnErrorException("100212:数据块长度或填充信息错误" ,
					"数据块内容错误,没有填充内容", e);
		} catch (InvalidKeyException e) {
			log.error("密钥文件错误");
			throw new TxnErrorException("100211:密钥数据错误" ,
					"密钥文件错误", e);
		} catch (Exception e) {
			log.error("获取密钥时，未知错误");
			throw new TxnErrorException("100217:解密数据时错误" ,
					"获取密钥时，未知错误", e);
		}

		try {
			// Input must be a whole number of 8-byte blocks with valid padding, as produced by
			// encode with the same key; anything else maps to code 100212.
			return cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			log.error("数据块内容错误,没有填充内容");
			throw new TxnErrorException("100212:数据块长度或填充信息错误" ,
					"数据块内容错误,没有填充内容", e);
		} catch (BadPaddingException e) {
			log.error("数据块内容错误,填充内容错误");
			throw new TxnErrorException("100212:数据块长度或填充信息错误" ,
					"数据块内容错误,填充内容错误", e);
		} catch (Exception e) {
			log.error("解密数据时，未知错误");
			throw new TxnErrorException("100217:解密数据时错误" ,
					"解密数据时，未知错误", e);
		}
	}

	/**
	 * 加密，返回加密后的信息
	 * 
	 * @param is
	 *            =加密前信息的输入流
	 */
	public byte[] encode(InputStream is) throws TxnException {
		// The whole stream is read into memory before it is encrypted.
		byte[] data = FileUtil.readFile(is);
		return encode(data);
	}

	/**
	 * 加密，返回Base64编码的加密后信息
	 * 
	 * @param data
	 *            =加密前信息
	 */
	public String encode(String data) throws TxnException {
		// getBytes uses the platform default charset, so decode(String) must run under the same
		// default charset to get the original text back.
		byte[] result = encode(data.getBytes());
		return Base64.encodeBytes(result);
	}

	/**
	 * 解密，返回解密后的信息
	 * 
	 * @param data
	 *            =Base64编码的加密后信息
	 */
	public String decode(String data) throws TxnException {
		// Reverses encode(String): the Base64 text becomes ciphertext, that is decrypted, and the
		// bytes are rebuilt as a string in the default charset.
		byte[] code = decode(Base64.decode(data));
		return new String(code);
	}

	/**
	 * 生成签名：计算MD5摘要，用DES加密后返回Base64编码
	 */
	public String getSign(String data) throws TxnException {
		byte[] sign = null;
		try {
			// MD5 always yields 16 bytes; DES turns them into 24 bytes, and Base64 turns those
			// into a 32-character signature.
			MessageDigest alg = MessageDigest.getInstance("MD5");
			alg.update((data).getBytes());
			sign = alg.digest();

		} catch (NoSuchAlgorithmException e) {
			log.error("生成签名信息时，不支持MD5算法");
			throw new TxnErrorException("100214:不支持MD5算法" ,
					"生成签名信息时，不支持MD5算法", e);
		} catch (Exception e) {
			log.error("生成签名信息时，未知错误");
			throw new TxnErrorException("100218:生成签名时错误" ,
					"生成签名信息时，未知错误", e);
		}

		byte[] cryptSign = encode(sign);
		return Base64.encodeBytes(cryptSign);

	}

	/**
	 * Same steps as getSign(String), but the bytes are digested as given, with no charset
	 * conversion.
	 */
	public String getSign(byte[] data) throws TxnException {
		byte[] sign = null;
		try {
			MessageDigest alg = MessageDigest.getInstance("MD5");
			alg.update(data);
			sign = alg.digest();

		} catch (NoSuchAlgorithmException e) {
			log.error("生成签名信息时，不支持MD5算法");
			throw new TxnErrorException("100214:不支持MD5算法" ,
					"生成签名信息时，不支持MD5算法", e);
		} catch (Exception e) {
			log.error("生成签名信息时，未知错误");
			throw new TxnErrorException("100218:生成签名时错误" ,
					"生成签名信息时，未知错误", e);
		}

		byte[] cryptSign = encode(sign);
		return Base64.encodeBytes(cryptSign);

	}

	public void checkSign(String data, String sign) throws TxnException {
		String sign1 = getSign(data);
		// The match depends on encryption being repeatable, so the same data and key give the same
		// signature text. A null sign throws NullPointerException instead of the 100219 error.
		if (sign.compareTo(sign1) != 0) {
			log.error("检查签名信息错误，数据不一致");
			throw new TxnErrorException("100219:数据已经被修改" ,
					"检查签名信息错误，数据不一致");
		}
	}

	public void checkSign(byte[] data, String sign) throws TxnException {
		String sign1 = getSign(data);
		if (sign.compareTo(sign1) != 0) {
			log.error("检查签名信息错误，数据不一致");
			throw new TxnErrorException("100219:数据已经被修改" ,
					"检查签名信息错误，数据不一致");
		}
	}

	public String getMD5String(String data) throws TxnException {
		byte[] sign = null;
		try {
			MessageDigest alg = MessageDigest.getInstance("MD5");
			alg.update((data).getBytes());
			sign = alg.digest();

		} catch (NoSuchAlgorithmException e) {
			log.error("生成签名信息时，不支持MD5算法");
			throw new TxnErrorException("100214:不支持MD5算法" ,
					"生成签名信息时，不支持MD5算法", e);
		} catch (Exception e) {
			log.error("生成签名信息时，未知错误");
			throw new TxnErrorException("100218:生成签名时错误" ,
					"生成签名信息时，未知错误", e);
		}

		// Plain MD5 with no encryption, so the result cannot be compared with getSign output.
		return StringUtil.byte2hex(sign);
	}

	public String getMD5String(byte[] data) throws TxnException {
		byte[] sign = null;
		try {
			MessageDigest alg = MessageDigest.getInstance("MD5");
			alg.update(data);
			sign = alg.digest();

		} catch (NoSuchAlgorithmException e) {
			log.error("生成签名信息时，不支持MD5算法");
			throw new TxnErrorException("100214:不支持MD5算法" ,
					"生成签名信息时，不支持MD5算法", e);
		} catch (Exception e) {
			log.error("生成签名信息时，未知错误");
			throw new TxnErrorException("100218:生成签名时错误" ,
					"生成签名信息时，未知错误", e);
		}

		return StringUtil.byte2hex(sign);
	}

}
