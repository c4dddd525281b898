/*
 * Reads error items from config/error.properties into a single shared instance and answers lookups
 * by error name. lookup locks that instance and calls load. load asks checkFileModify whether a
 * reload is due, then reads items one at a time with getErrorItem from the reader openErrorFile
 * returns, and addItem groups them into lists keyed by system name. When a root path is
 * configured, the file's modification time is checked at most every five minutes. Without a root
 * path, the table is loaded once and then kept.
 */
package cn.rensaza.common.component.exception;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 交易错误代码表类
 * 
 * 定义及读取系统交易错误代码表的信息，在查找错误代码时加载代码表
 *
 */
public class TxnErrorConfig {
	private static final Logger log = Logger.getLogger(TxnErrorConfig.class.getName());

	/**
	 * 内部错误名称的一部分中间分隔符，主要分开系统名称，（前段名称）如O2O.0001
	 */
	public static final char ENAME_DELIM = '.';
	public static final char ECODE_DELIM = ':';

	/**
	 * 错误项缓存(多个系统下的错误代码)，由系统名称为索引
	 */
	private HashMap items = null;

	/**
	 * 配置文件上次修改时间
	 */
	private long fileTime = 0;
	/**
	 * 配置文件存入内存时间
	 */
	private long loadTime = 0;

	// 错误代码包含所有的错误代码，由单实例构成
	private static TxnErrorConfig errorConfig = new TxnErrorConfig();

	/**
		 * 构造函数, 由单实例性质构成
		 */
	private TxnErrorConfig() {
	}

	/**
	 * 查找内部错误信息项
	 * @param errName String   内部错误名称
	 * @return TxnErrorItem
	 */
	public static TxnErrorItem lookup(String errName) {
		HashMap map = null;
		// 加载代码表文件
		try {
			// The map is fetched under the instance lock so that a lookup never sees it while load
			// is refilling it. A later reload assigns a new HashMap rather than changing this one,
			// so the local reference stays stable once the lock is released.
			synchronized (errorConfig) {
				errorConfig.load();
				map = errorConfig.items;
			}
			if (map == null) {
				log.error("错误代码表是空文件");
				return null;
			}
		} catch (Exception e) {
			// Any load failure is logged and turns into a null result, so callers never see the
			// exception.
			log.error("取错误代码表时错误", e);
			return null;
		}

		log.debug("lookup error code ==> " + errName);
		String sysName = "";
		// For example, "O2O.0001" becomes system "O2O" and name "0001". A name without '.' is
		// looked up under the empty-string key.
		int ptr = errName.indexOf(ENAME_DELIM);
		if (ptr >= 0) {
			sysName = errName.substring(0, ptr);
			errName = errName.substring(ptr + 1);
		}
		ArrayList list = (ArrayList) map.get(sysName);
		if (list == null) return null;

		// This is a linear scan in file order, so when a name repeats within one system, the
		// earliest line wins.
		for (int ii = 0; ii < list.size(); ii++) {
			TxnErrorItem item = (TxnErrorItem) list.get(ii);
			if (item.getErrName().compareTo(errName) == 0) return item;
		}
		return null;
	}

	/**
	 * 添加一条错误项信息
	 * @param item TxnErrorItem 内部错误代码
	 */
	private void addItem(TxnErrorItem item) {
		String name = item.getSysName();

		ArrayList list = (ArrayList) items.get(name);
		if (list == null) {
			list = new ArrayList();
			items.put(name, list);
		}
		list.add(item);
	}

	/**
	     * 打开错误代码表文件
	     * @param fileName
	     * @return
	     * @throws Exception
	     */
	public static BufferedReader openErrorFile(String fileName) throws Exception {
		log.info("开始加载配置信息[" + fileName + "]");
		InputStream is = null ;
		String projPath = cn.rensaza.common.component.Config.getInstance().getProjectPath();
		if(projPath == null){
			 is = FileUtil.getResourceAsStream(fileName);
		}
		else{
			fileName = projPath + fileName;
			is = FileUtil.getResourceAsStream(fileName);
		}
		return new BufferedReader(new InputStreamReader(is));
	}

	/**
	 * 读取一条错误代码表信息
	 * @param in	BufferedReader
	 * @return		错误信息
	 * @throws 		Exception
	 */
	public static TxnErrorItem getErrorItem(BufferedReader in) throws Exception {
		// Skips blank lines, lines starting with '#' or ';', and lines whose '=' is missing or
		// comes first. For example, "A.1 = 100:msg # note" yields name "A.1" and value "100:msg".
		// A '#' at the very start of the value is kept. Returns null at end of stream.
		String buffer = in.readLine();
		while (buffer != null) {
			buffer = buffer.trim();
			if (buffer.length() == 0
				|| buffer.startsWith("#")
				|| buffer.startsWith(";")) {
				buffer = in.readLine();
				continue;
			}
			int ptr = buffer.indexOf("=");
			if (ptr <= 0) {
				buffer = in.readLine();
				continue;
			}
			String name = buffer.substring(0, ptr).trim();
			String value = buffer.substring(ptr + 1).trim();

			ptr = value.indexOf("#");
			if (ptr > 0) value = value.substring(0, ptr).trim();
			return new TxnErrorItem(name, value);
		}
		return null;
	}

	/**
	 * 判断配置文件是否修改
	 * @return			是否修改
	 * @throws Exception		读取文件之时异常
	 */
	private boolean checkFileModify() throws Exception {
		String path = cn.rensaza.common.component.Config.getRootPath();
		if (path != null && path.length() != 0) {
			// 距上次加载不足5分钟时不检查
			Calendar cal = Calendar.getInstance();
			long curTime = cal.getTimeInMillis();
			// 300000 ms is five minutes. Within that time after the last successful load, no file
			// check is made.
			if ((curTime - loadTime) < 300000) return false;

			// 取文件名称
			String fileName = path + "/WEB-INF/classes/config/error.properties";

			// 读取目录文件
			try {
				File file = new File(fileName);
				if (file.lastModified() == fileTime && items != null)
					return false;

				items = null;
				fileTime = file.lastModified();
				// File.lastModified returns 0 for a missing file, so a missing file clears the
				// cache and throws.
				if (fileTime == 0)
					throw new Exception("没有找到配置文件[" + fileName + "]");
			} catch (Exception e) {
				items = null;
				throw new Exception("没有找到配置文件[" + fileName + "]", e);
			}
			// Resetting loadTime means that if this load fails, the next call checks again at once
			// instead of waiting five minutes.
			loadTime = 0;
		} else {
			// Without a root path, a loaded table is never reloaded.
			if (items != null) return false;
		}

		return true;
	}

	/**
	 * 加载错误代码
	 * @throws Exception
	 */
	public synchronized void load() throws Exception {
		if (!checkFileModify()) return;
		BufferedReader in = null;
		try {
			in = openErrorFile("/WEB-INF/classes/config/error.properties");
			items = new HashMap();
			TxnErrorItem item = getErrorItem(in);
			while (item != null) {
				this.addItem(item);
				item = getErrorItem(in);
			}
		} catch (Exception e) {
			// Throws away a partly filled map, so lookup reports the table as unavailable rather
			// than incomplete.
			items = null;
			throw e;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}

		Calendar cal = Calendar.getInstance();
		// Set only after a complete read, which starts the five-minute window.
		loadTime = cal.getTimeInMillis();
	}
}
