/*
 * Resolves logical file names to real paths and builds the common file operations on top of that.
 * getFullName maps a name to a disk path, and getResourceAsStream falls back to the classpath when
 * no disk file exists. The open, save, create and delete methods all resolve through getFullName
 * first. I/O failures are rethrown as TxnDataException carrying an ErrorConstant code, while the
 * two close helpers swallow errors so they can sit in finally blocks. Streams handed in by callers
 * are never closed here.
 */
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * <p>Description: 文件操作工具类</p>
 * 文件名规则：以"/WEB-INF/"开头的名称位于根目录之下，以"/classes/"开头的名称位于WEB-INF之下，
 * "$resource"代表资源文件目录(Config.getResourcePath)，其它名称按原样使用；
 * 读文件时磁盘上没有该文件(如没有根目录)则从类路径读取，类路径名去掉"/WEB-INF/classes"或"/classes"前缀。
 * 本类在Config构造过程中就会被调用，此时Config.getInstance()还是null，不能直接取根目录。
 */
public class FileUtil {

	private static final String RESOURCE_PREFIX = "$resource";

	/**
	 * 取文件的全路径；没有根目录时相对根目录的名称返回null，不检查文件是否存在
	 */
	public static String getFullName(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Backslashes become slashes first, so Windows-style names still match the prefixes
		// checked below.
		String name = fileName.replace('\\', '/');
		Config config = Config.getInstance();
		if (name.startsWith(RESOURCE_PREFIX)) {
			// While Config is still under construction, getInstance is null, so a resource name
			// then resolves to null.
			String path = (config == null) ? null : config.getResourcePath();
			if (path == null) {
				return null;
			}
			String rest = name.substring(RESOURCE_PREFIX.length());
			// Example: resource path /data/res/ and name $resource/a.xml give rest /a.xml. The
			// doubled slash is dropped, giving /data/res/a.xml, which then goes through the prefix
			// checks below.
			if (path.endsWith("/") && rest.startsWith("/")) {
				rest = rest.substring(1);
			}
			name = path.replace('\\', '/') + rest;
		}
		String prefix;
		if (name.startsWith("/WEB-INF/")) {
			prefix = "";
		} else if (name.startsWith("/classes/")) {
			prefix = "/WEB-INF";
		} else {
			// Names with neither prefix, including absolute disk paths, are returned unchanged.
			return name;
		}
		// Example: with root /app, /classes/x.xml becomes /app/WEB-INF/classes/x.xml and
		// /WEB-INF/y.xml becomes /app/WEB-INF/y.xml.
		String root = (config == null) ? null : Config.getRootPath();
		if (root == null) {
			return null;
		}
		return root + prefix + name;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean exists(String fileName) {
		String fullName = getFullName(fileName);
		return fullName != null && new File(fullName).exists();
	}

	/**
	 * 整理URL取得的文件路径：反斜杠改为"/"，解码%xx，去掉盘符前的"/"和末尾的"/"
	 */
	public static String formatFileName(String path) {
		if (path == null) {
			return null;
		}
		path = path.replace('\\', '/');
		try {
			// Plus signs are turned into %2B first because URLDecoder would otherwise decode them
			// to spaces. If decoding fails, the path is kept as it was.
			path = URLDecoder.decode(path.replaceAll("\\+", "%2B"), "UTF-8");
		} catch (Exception e) {
		}
		// Example: /C:/a%20b/ decodes to /C:/a b/, then loses the slash before the drive letter
		// and the trailing slash, giving C:/a b. A lone / is kept.
		if (path.length() >= 3 && path.charAt(0) == '/' && path.charAt(2) == ':') {
			path = path.substring(1);
		}
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * 取目录下指定扩展名的文件名(不含目录)，按名称排序；目录不存在时返回null
	 */
	public static String[] getFileList(String pathName, String extName) {
		String fullName = getFullName(pathName);
		if (fullName == null) {
			return null;
		}
		// File.list returns null when the path is not a directory, so a missing directory also
		// yields null.
		String[] list = new File(fullName).list(new FileFilter(extName));
		if (list != null) {
			Arrays.sort(list);
		}
		return list;
	}

	/**
	 * 打开文件，磁盘上没有时从类路径读取；都没有时抛出FILE01
	 */
	public static InputStream getResourceAsStream(String fileName) throws TxnException {
		if (fileName == null || fileName.length() == 0) {
			throw new TxnDataException(ErrorConstant.FILE_ISNULL, "文件名称是空");
		}
		String fullName = getFullName(fileName);
		// Only an existing regular file on disk is opened here; a directory or an unresolvable
		// name falls through to the classpath.
		if (fullName != null && new File(fullName).isFile()) {
			try {
				return new FileInputStream(fullName);
			} catch (IOException e) {
				throw new TxnDataException(ErrorConstant.FILE_READERROR, "打开文件[" + fullName + "]时错误", e);
			}
		}
		String name = fileName.replace('\\', '/');
		int ptr = name.indexOf("/WEB-INF/classes/");
		if (ptr >= 0) {
			// Class.getResourceAsStream reads a leading slash as the classpath root, so every name
			// is reduced to that form: /WEB-INF/classes/a.xml and /classes/a.xml both become
			// /a.xml, and a.xml becomes /a.xml. The WEB-INF form is matched anywhere in the name,
			// so a full disk path containing it maps the same way.
			name = name.substring(ptr + 16);
		} else if (name.startsWith("/classes/")) {
			name = name.substring(8);
		} else if (!name.startsWith("/")) {
			name = "/" + name;
		}
		InputStream is = FileUtil.class.getResourceAsStream(name);
		if (is == null) {
			throw new TxnDataException(ErrorConstant.FILE_NOTEXIST, "文件[" + fileName + "]不存在");
		}
		return is;
	}

	/**
	 * 读取流中全部数据，不关闭流
	 */
	public static byte[] readFile(InputStream is) throws TxnException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		copy(is, os, ErrorConstant.FILE_READERROR);
		return os.toByteArray();
	}

	/**
	 * 读取文件的全部文本
	 */
	public static String readFile(String fileName) throws TxnException {
		InputStream is = getResourceAsStream(fileName);
		try {
			// An unsupported charset throws UnsupportedEncodingException, which is an IOException,
			// hence this catch.
			return new String(readFile(is), TxnConstants.CHARSET_NAME);
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_READERROR, "读取文件[" + fileName + "]时错误", e);
		} finally {
			closeInputStream(is);
		}
	}

	/**
	 * 复制流数据，不关闭两个流
	 */
	public static void copy(InputStream is, OutputStream os) throws TxnException {
		copy(is, os, ErrorConstant.FILE_WRITEERROR);
	}

	private static void copy(InputStream is, OutputStream os, String errCode) throws TxnException {
		// Reads in 8 KB chunks until end of stream. errCode lets readFile report a read error and
		// the public copy a write error for the same failure.
		byte[] buf = new byte[8192];
		try {
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} catch (IOException e) {
			throw new TxnDataException(errCode, "复制文件数据时错误", e);
		}
	}

	/**
	 * 打开文件追加写，文件和目录不存在时创建
	 */
	public static FileOutputStream openAppendFile(String fileName) throws TxnException {
		return openFile(fileName, true);
	}

	/**
	 * 打开文件重写，目录不存在时创建
	 */
	public static FileOutputStream openWriteFile(String fileName) throws TxnException {
		return openFile(fileName, false);
	}

	private static FileOutputStream openFile(String fileName, boolean append) throws TxnException {
		String fullName = getFullName(fileName);
		if (fullName == null) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "文件[" + fileName + "]的目录不存在");
		}
		// Parent directories are created before opening, so a new nested path can be written.
		File parent = new File(fullName).getAbsoluteFile().getParentFile();
		if (parent != null) {
			createPath(parent.getPath());
		}
		try {
			return new FileOutputStream(fullName, append);
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_CREATE_ERROR, "打开文件[" + fullName + "]时错误", e);
		}
	}

	/**
	 * 保存文本，使用系统缺省字符集
	 */
	public static void saveFile(String fileName, String text) throws TxnException {
		saveFile(fileName, text, TxnConstants.CHARSET_NAME);
	}

	/**
	 * 按指定字符集保存文本
	 */
	public static void saveFile(String fileName, String text, String charsetName) throws TxnException {
		try {
			saveFile(fileName, text.getBytes(charsetName));
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "保存文件[" + fileName + "]时错误", e);
		}
	}

	/**
	 * 保存数据，覆盖原有文件
	 */
	public static void saveFile(String fileName, byte[] data) throws TxnException {
		FileOutputStream os = openWriteFile(fileName);
		try {
			os.write(data);
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "保存文件[" + fileName + "]时错误", e);
		} finally {
			closeOutputStream(os);
		}
	}

	/**
	 * 创建目录
	 */
	public static void createPath(String pathName) throws TxnException {
		String fullName = getFullName(pathName);
		if (fullName == null) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "目录[" + pathName + "]不存在");
		}
		File path = new File(fullName);
		// mkdirs returns false when the directory already exists, so that case is only an error if
		// the path is still not a directory afterwards.
		if (!path.mkdirs() && !path.isDirectory()) {
			throw new TxnDataException(ErrorConstant.FILE_CREATEPATH_ERROR, "创建目录[" + fullName + "]时错误");
		}
	}

	/**
	 * 删除文件或整个目录；不存在时不处理
	 */
	public static void deleteFile(String fileName) throws TxnException {
		String fullName = getFullName(fileName);
		if (fullName == null) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "文件[" + fileName + "]的目录不存在");
		}
		delete(new File(fullName));
	}

	private static void delete(File file) throws TxnException {
		// 不进入符号链接指向的目录，只删除链接本身
		File[] list = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		// listFiles is null for plain files. Children are deleted depth first, and only then the
		// file or the now-empty directory itself.
		if (list != null) {
			for (int ii = 0; ii < list.length; ii++) {
				delete(list[ii]);
			}
		}
		// A failed delete of something that does not exist is not an error.
		if (!file.delete() && file.exists()) {
			throw new TxnDataException(ErrorConstant.FILE_DELETE_ERROR, "删除文件[" + file.getPath() + "]时错误");
		}
	}

	/**
	 * 关闭输入流，忽略错误
	 */
	public static void closeInputStream(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 关闭输出流，忽略错误
	 */
	public static void closeOutputStream(OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
		}
	}
}
