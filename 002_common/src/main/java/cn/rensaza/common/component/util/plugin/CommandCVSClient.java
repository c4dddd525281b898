/*
 * Implements the version client by running the cvs program once per operation and parsing its text
 * output. init stores the CVSROOT, and every operation builds a quiet cvs -d command passed to
 * Command.execCommand. list and history turn rls and rlog output into record sets of DataBus rows.
 * checkout writes into a work path that getWorkPath creates on demand.
 */
package cn.rensaza.common.component.util.plugin;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.CVSClient;
import cn.rensaza.common.component.util.Command;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Description: 版本管理插件，通过Command调用cvs程序</p>
 * 连接串是CVSROOT，例如"/cvsroot"或":local:/cvsroot"；检出的文件放在本地工作路径，没有设置时用Config的源程序目录
 */
public class CommandCVSClient extends CVSClient {

	/** rls -e的输出行：/文件名/版本/日期/选项/标记 */
	private static final Pattern ENTRY = Pattern.compile("^/(.*)/([0-9.]+)/([^/]*)/[^/]*/[^/]*$");

	private String cvsRoot = null;

	protected void init(String connectionString) {
		cvsRoot = connectionString;
	}

	/**
	 * 建立本地工作路径
	 */
	public void open() throws TxnException {
		getWorkPath();
	}

	/**
	 * 每个操作都是一次cvs调用，没有要关闭的连接
	 */
	public void close() throws TxnException {
	}

	/**
	 * 最新版本的文件：name(相对仓库根目录)、version、date
	 */
	public Recordset list(String module) throws TxnException {
		String[] lines = cvs("rls -e -R " + module, null).split("\r?\n");
		Recordset list = new Recordset();
		// Lines ending in a colon are directory headers that set the name prefix; . stands for the
		// module itself. Example: after header src/a:, the entry /B.java/1.2/D/O/T yields name
		// src/a/B.java with version 1.2.
		String dir = ".";
		for (int ii = 0; ii < lines.length; ii++) {
			Matcher m = ENTRY.matcher(lines[ii]);
			if (m.matches()) {
				DataBus file = new DataBus();
				file.setValue("name", dir.equals(".") ? m.group(1) : dir + "/" + m.group(1));
				file.setValue("version", m.group(2));
				file.setValue("date", m.group(3));
				list.add(file);
			} else if (lines[ii].endsWith(":")) {
				dir = lines[ii].substring(0, lines[ii].length() - 1);
			}
		}
		return list;
	}

	/**
	 * 所有文件的所有版本：name、version、date、author、comment
	 */
	public Recordset history(String module) throws TxnException {
		String[] lines = cvs("rlog " + module, null).split("\r?\n");
		// 仓库目录，RCS文件名去掉它得到相对名称
		String root = cvsRoot.substring(cvsRoot.lastIndexOf(':') + 1) + "/";
		Recordset list = new Recordset();
		String name = null;
		DataBus version = null;
		StringBuffer comment = null;
		for (int ii = 0; ii < lines.length; ii++) {
			String line = lines[ii];
			if (line.startsWith("RCS file: ")) {
				name = line.substring(10);
				// Example: with CVSROOT :local:/cvsroot, RCS file /cvsroot/mod/Attic/a.txt,v
				// becomes mod/a.txt, so a removed file keeps its live name.
				if (name.startsWith(root)) {
					name = name.substring(root.length());
				}
				name = name.replaceFirst("/Attic/", "/").replaceFirst(",v$", "");
			} else if (line.startsWith("revision ") && version == null) {
				version = new DataBus();
				version.setValue("name", name);
				version.setValue("version", line.substring(9).trim());
				comment = new StringBuffer();
			} else if (version == null) {
				continue;
			} else if (line.startsWith("----------------------------") || line.startsWith("=======")) {
				version.setValue("comment", comment.toString());
				list.add(version);
				version = null;
			} else if (line.startsWith("date: ")) {
				// date: 2007-04-29 10:00:00 +0800;  author: xx;  state: Exp;  lines: +1 -0
				String[] items = line.split(";");
				for (int jj = 0; jj < items.length; jj++) {
					int ptr = items[jj].indexOf(':');
					// Each part is split at its first colon, and only date and author are kept. A
					// part with no colon gives an empty key and is ignored.
					String key = items[jj].substring(0, ptr + 1).trim();
					if (key.equals("date:") || key.equals("author:")) {
						version.setValue(key.substring(0, key.length() - 1), items[jj].substring(ptr + 1).trim());
					}
				}
			} else if (!line.startsWith("branches:")) {
				comment.append(comment.length() == 0 ? "" : "\n").append(line);
			}
		}
		return list;
	}

	public String checkout(String fileName, boolean overwrite) throws TxnException {
		return checkout(fileName, null, overwrite);
	}

	/**
	 * 检出到本地工作路径，返回本地文件名；version为null时检出最新版本
	 */
	public String checkout(String fileName, String version, boolean overwrite) throws TxnException {
		File path = getWorkPath();
		File file = new File(path, fileName);
		// An existing local copy is deleted first when overwrite is set; otherwise the checkout
		// fails with FILE_ALREADY_EXIST.
		if (file.exists()) {
			if (!overwrite) {
				throw new TxnDataException(ErrorConstant.FILE_ALREADY_EXIST, "文件[" + file.getPath() + "]已经存在");
			}
			FileUtil.deleteFile(file.getPath());
		}
		// -A takes the head revision and clears sticky tags, while -r takes the given revision.
		cvs("checkout " + (version == null ? "-A " : "-r " + version + " ") + fileName, path);
		return file.getPath();
	}

	/**
	 * 两个版本之间的差异，统一格式(diff -u)
	 */
	public String compare(String fileName, String version1, String version2) throws TxnException {
		return cvs("rdiff -u -r " + version1 + " -r " + version2 + " " + fileName, null);
	}

	private String cvs(String command, File path) throws TxnException {
		return Command.execCommand("cvs -Q -d " + cvsRoot + " " + command, path);
	}

	private File getWorkPath() throws TxnException {
		// localPath, when set, takes priority over the configured source path. The directory is
		// created and then resolved to a File by FileUtil rules.
		String path = (localPath != null) ? localPath : Config.getInstance().getSourcePath();
		if (path == null) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "没有设置版本管理的本地工作路径");
		}
		FileUtil.createPath(path);
		return new File(FileUtil.getFullName(path));
	}
}
