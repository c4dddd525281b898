/*
 * Static helpers compute MD5 digests of resources, byte arrays and strings as text from
 * StringUtil.byte2hex. On failure they log and return null instead of throwing. syncFile uses
 * these digests to copy a resource to a destination only when the destination's contents differ.
 */
package cn.rensaza.common.component.security;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.StringUtil;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/*
 * <p>封装对MD5，MessageDigest的处理</p>
 * @ClassName: MD5.java
 */
public class MD5 {

	protected static Logger log = TxnLogger
			.getLogger(MD5.class.getName());

	/**
	 * 取文件的哈希值
	 */
	public static String getMD5Code(String filename) {
		InputStream is = null;
		byte[] text = null;

		try {
			is = FileUtil.getResourceAsStream(filename);
			text = FileUtil.readFile(is);
		} catch (TxnException e) {
			log.error("读取文件[" + filename + "]的内容时错误");
			// A read failure returns null, which syncFile treats as having no existing digest.
			return null;
		} finally {
			// This runs on every path, including the early return above.
			FileUtil.closeInputStream(is);
		}

		return getMessageDigest(text);
	}

	/**
	 * 取字节数据的哈希值
	 * 
	 */
	public static String getMessageDigest(byte[] text) {

		MessageDigest alg;
		try {
			alg = MessageDigest.getInstance("MD5");
			alg.update(text);

			return StringUtil.byte2hex(alg.digest());

		} catch (NoSuchAlgorithmException ex) {
			log.error("系统不支持MD5算法", ex);
		} catch (Throwable e) {
			log.error("计算摘要时错误", e);
		}

		return null;
	}

	/**
	 * 取字符串信息的哈希值
	 * 
	 */
	public static String getMessageDigest(String str) {

		MessageDigest alg;
		try {
			alg = MessageDigest.getInstance("MD5");
			// A null str throws NullPointerException here; the Throwable catch logs it and the
			// method returns null.
			alg.update(str.getBytes());

			return StringUtil.byte2hex(alg.digest());

		} catch (NoSuchAlgorithmException ex) {
			log.error("系统不支持MD5算法", ex);
		} catch (Throwable e) {
			log.error("计算摘要时错误", e);
		}

		return null;
	}

	/**
	 * 同步文件
	 */
	public static void syncFile(String src, String dest) {
		InputStream is = null;
		byte[] text = null;

		try {
			is = FileUtil.getResourceAsStream(src);
			text = FileUtil.readFile(is);
		} catch (Throwable e) {
			log.error("读取文件[" + src + "]内容时错误", e);
			return;
		} finally {
			FileUtil.closeInputStream(is);
		}

		String d1 = getMessageDigest(text);
		if (d1 == null) {
			// Stop without writing if the source digest could not be computed.
			return;
		}
		// A missing or unreadable destination leaves d2 null, which forces the write below.
		String d2 = FileUtil.exists(dest) ? getMD5Code(dest) : null;
		// Equal digests mean dest already holds the same bytes, so it is left alone; a second call
		// with an unchanged source therefore writes nothing.
		if (d2 != null && d2.compareTo(d1) == 0) {
			return;
		}

		try {
			FileUtil.saveFile(dest, text);
			log.info("生成文件[" + src + "] ==> [" + dest + "]");
		} catch (Exception e) {
			log.error("生成文件[" + dest + "]时错误", e);
		}

	}

}
