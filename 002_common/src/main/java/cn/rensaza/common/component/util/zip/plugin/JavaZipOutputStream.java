/*
 * Builds an archive through one java.util.zip stream, opened by init either on a named file or on
 * a caller's stream. Single files, whole directories and raw streams are each added as entries
 * under an optional base folder. close closes a file it opened itself but only finishes the
 * archive on a caller's stream. I/O errors become TxnDataException.
 */
package cn.rensaza.common.component.util.zip.plugin;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileFilter;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.zip.ZipOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;

/**
 * <p>Description: 用java.util.zip实现的压缩插件。条目名按系统缺省字符集(GBK)编码，与JavaZipInputStream一致；
 * base是条目在压缩文件中的目录，为空时放在根目录。文件名按FileUtil的文件名规则处理。</p>
 */
public class JavaZipOutputStream extends ZipOutputStream
{
	private java.util.zip.ZipOutputStream out = null;

	/** 压缩文件名，由调用者给出输出流时为null */
	private String fileName = null;

	protected void init(String filename) throws TxnException
	{
		this.fileName = filename;
		out = new java.util.zip.ZipOutputStream(FileUtil.openWriteFile(filename), Charset.forName(TxnConstants.CHARSET_NAME));
	}

	protected void init(OutputStream os) throws TxnException
	{
		// fileName stays null here, which is how close knows not to close the caller's stream.
		out = new java.util.zip.ZipOutputStream(os, Charset.forName(TxnConstants.CHARSET_NAME));
	}

	/**
	 * 结束压缩文件；自己打开的文件同时关闭，调用者给出的输出流由调用者关闭
	 */
	public void close() throws TxnException
	{
		try {
			if (fileName == null) {
				// finish writes the archive's closing records without closing the underlying
				// stream.
				out.finish();
			} else {
				out.close();
			}
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_CLOSE_ERROR, "关闭压缩文件[" + fileName + "]时错误", e);
		}
	}

	public void addFile(String fileName, String base) throws TxnException
	{
		String fullName = FileUtil.getFullName(fileName);
		File file = fullName == null ? null : new File(fullName);
		if (file == null || !file.isFile()) {
			throw new TxnDataException(ErrorConstant.FILE_NOTEXIST, "文件[" + fileName + "]不存在");
		}
		// Only the file's own name is kept: with base doc, /data/x/a.txt is stored as doc/a.txt.
		addFile(file, entryName(base, file.getName()));
	}

	/**
	 * 压缩目录中的文件；filter是文件的扩展名，只用于文件，不用于子目录
	 */
	public void addPath(String pathName, String filter, boolean includeSubDirectory, String base) throws TxnException
	{
		String fullName = FileUtil.getFullName(pathName);
		File path = fullName == null ? null : new File(fullName);
		if (path == null || !path.isDirectory()) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "目录[" + pathName + "]不存在");
		}
		addPath(path, new FileFilter(filter), includeSubDirectory, base);
	}

	public void addFile(InputStream is, String fileName) throws TxnException
	{
		try {
			// A repeated entry name makes putNextEntry throw a ZipException, reported as
			// FILE_WRITEERROR. The input stream is left open.
			out.putNextEntry(new ZipEntry(fileName));
			FileUtil.copy(is, out);
			out.closeEntry();
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "压缩文件[" + fileName + "]时错误", e);
		}
	}

	private void addPath(File path, FileFilter filter, boolean includeSubDirectory, String base) throws TxnException
	{
		File[] list = path.listFiles();
		for (int ii = 0; list != null && ii < list.length; ii++) {
			// Each child's entry name becomes the base for its own children, so the folder layout
			// is kept. Directories themselves get no entry.
			String name = entryName(base, list[ii].getName());
			if (list[ii].isDirectory()) {
				if (includeSubDirectory) {
					addPath(list[ii], filter, true, name);
				}
			} else if (filter.accept(path, list[ii].getName())) {
				addFile(list[ii], name);
			}
		}
	}

	private void addFile(File file, String name) throws TxnException
	{
		// The stream opened here is always closed, even when compression fails.
		InputStream is = FileUtil.getResourceAsStream(file.getPath());
		try {
			addFile(is, name);
		} finally {
			FileUtil.closeInputStream(is);
		}
	}

	private static String entryName(String base, String name)
	{
		if (base == null || base.length() == 0) {
			return name;
		}
		// Example: base doc or doc/ with a.txt both give doc/a.txt.
		return base.endsWith("/") ? base + name : base + "/" + name;
	}
}
