/*
 * A file service that stores each file directly in a home directory chosen by init and reads,
 * writes and deletes files by name there. getFirst lists matching files in sorted name order into
 * shared state, and getNext walks that list, loading each file fully. release clears the list.
 * init must run first, since every other method resolves names against home.
 */
package cn.rensaza.common.component.ldb.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ldb.FileContent;
import cn.rensaza.common.component.ldb.FileServer;
import cn.rensaza.common.component.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Arrays;

/**
 * <p>Description: 文件服务插件，文件保存在目录"路径/数据库名"下</p>
 */
public class LocalFileServer extends FileServer {

	private File home = null;

	/** getFirst找到的文件名和getNext的位置 */
	private String[] fileList = null;

	private int next = 0;

	public void init(String path, String dbName) throws TxnException {
		String fullName = FileUtil.getFullName(path);
		if (fullName == null) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "文件服务目录[" + path + "]不存在");
		}
		// A null or empty database name uses the path itself; otherwise a subdirectory named after
		// the database is used and created if missing.
		home = (dbName == null || dbName.length() == 0) ? new File(fullName) : new File(fullName, dbName);
		FileUtil.createPath(home.getPath());
	}

	public void release() throws TxnException {
		fileList = null;
		next = 0;
	}

	public void saveFile(FileContent file) throws TxnException {
		FileUtil.saveFile(new File(home, file.getFileName()).getPath(), file.getData());
	}

	public void delete(String fileName) throws TxnException {
		FileUtil.deleteFile(new File(home, fileName).getPath());
	}

	/**
	 * 文件不存在时抛出FILE01
	 */
	public FileContent getFile(String fileName) throws TxnException {
		File file = new File(home, fileName);
		// Directories and missing names are both rejected.
		if (!file.isFile()) {
			throw new TxnDataException(ErrorConstant.FILE_NOTEXIST, "文件[" + fileName + "]不存在");
		}
		FileContent content = new FileContent(fileName);
		InputStream is = FileUtil.getResourceAsStream(file.getPath());
		try {
			content.setData(FileUtil.readFile(is));
		} finally {
			FileUtil.closeInputStream(is);
		}
		return content;
	}

	/**
	 * 按名称顺序取名称以fileName开头的第一个文件(fileName为空时取所有文件)，没有时返回null
	 */
	public FileContent getFirst(String fileName) throws TxnException {
		// A null name matches every file, since every name starts with the empty string.
		final String prefix = (fileName == null) ? "" : fileName;
		fileList = home.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(prefix) && new File(dir, name).isFile();
			}
		});
		// list returns null when home cannot be read; getNext then simply returns null.
		if (fileList != null) {
			// Names sort in plain String order, so b10 comes before b9.
			Arrays.sort(fileList);
		}
		next = 0;
		return getNext();
	}

	/**
	 * 取getFirst找到的下一个文件，没有时返回null
	 */
	public FileContent getNext() throws TxnException {
		if (fileList == null || next >= fileList.length) {
			return null;
		}
		// The position advances before loading, so a file that fails to load is skipped by the
		// next call.
		return getFile(fileList[next++]);
	}
}
