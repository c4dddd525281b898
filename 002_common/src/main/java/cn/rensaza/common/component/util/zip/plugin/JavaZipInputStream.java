/*
 * Reads an archive through the one java.util.zip stream that init opens. extract writes every
 * entry under a target directory, while getNextFile returns the next non-directory entry in
 * memory. Both advance the same stream, so an entry taken by one is not seen by the other. Every
 * name is checked before extract writes it.
 */
package cn.rensaza.common.component.util.zip.plugin;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.zip.ZipInputItem;
import cn.rensaza.common.component.util.zip.ZipInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;

/**
 * <p>Description: 用java.util.zip实现的解压插件。没有UTF-8标志的条目名按系统缺省字符集解码，
 * 文件名和解压目录按FileUtil的文件名规则处理。</p>
 */
public class JavaZipInputStream extends ZipInputStream
{
	private java.util.zip.ZipInputStream in = null;

	private String fileName = null;

	protected void init(String filename) throws TxnException
	{
		this.fileName = filename;
		in = new java.util.zip.ZipInputStream(FileUtil.getResourceAsStream(filename), Charset.forName(TxnConstants.CHARSET_NAME));
	}

	public void extract(String path) throws TxnException
	{
		ZipEntry entry;
		// After getNextEntry the stream yields only the current entry's bytes and then end of
		// stream, so each copy writes exactly one entry.
		while ((entry = nextEntry()) != null) {
			if (isUnsafeEntryName(entry.getName())) {
				throw new TxnDataException(ErrorConstant.FILE_READERROR, "压缩文件[" + fileName + "]中的条目名[" + entry.getName() + "]不合法", null);
			}
			// The target name goes through FileUtil rules, so a path like /WEB-INF/tmp unpacks
			// under the web root.
			String name = path + "/" + entry.getName();
			if (entry.isDirectory()) {
				FileUtil.createPath(name);
				continue;
			}
			OutputStream os = FileUtil.openWriteFile(name);
			try {
				FileUtil.copy(in, os);
			} finally {
				FileUtil.closeOutputStream(os);
			}
		}
	}

	public void close() throws TxnException
	{
		try {
			in.close();
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_CLOSE_ERROR, "关闭压缩文件[" + fileName + "]时错误", e);
		}
	}

	public ZipInputItem getNextFile() throws TxnException
	{
		ZipEntry entry;
		while ((entry = nextEntry()) != null) {
			if (!entry.isDirectory()) {
				return new ZipInputItem(entry.getName(), FileUtil.readFile(in));
			}
		}
		return null;
	}

	private static boolean isUnsafeEntryName(String entryName)
	{
		String n = entryName.replace('\\', '/');
		// Rejects a leading slash, a drive letter as in C:x, and any .. segment: a/../../x is
		// refused, while ..a/b is accepted.
		if (n.startsWith("/") || (n.length() > 1 && n.charAt(1) == ':')) {
			return true;
		}
		for (String seg : n.split("/")) {
			if ("..".equals(seg)) {
				return true;
			}
		}
		return false;
	}

	private ZipEntry nextEntry() throws TxnException
	{
		try {
			return in.getNextEntry();
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_READERROR, "读取压缩文件[" + fileName + "]时错误", e);
		}
	}
}
