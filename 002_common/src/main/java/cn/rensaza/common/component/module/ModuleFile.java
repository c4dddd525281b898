/*
 * Tracks one module archive under /WEB-INF/classes/modules/ and unpacks it. The constructor and
 * setFileName record an MD5 code, the file timestamp and whether the name ends in sar, and they
 * set modifyFlag when the code is new or has changed. loadModule then opens the archive,
 * DES-decodes it first for sar files, and walks its zip entries. Each entry is sent by name prefix
 * to ModuleConfig or written to disk. modifyFlag decides whether JSP and resource files are
 * written out, and the manifest fills the module name, author and build version used in the final
 * log line.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.security.DES;
import cn.rensaza.common.component.security.MD5;
import cn.rensaza.common.component.util.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class ModuleFile {
	protected static Logger log = TxnLogger.getLogger(ModuleFile.class.getName());

	private String fileName = null;
	private String fullName = null;
	/**
	 * Set from disk in setFileInfo and kept at its previous value, initially 0, when the file is
	 * missing, so a file that appears later reports as modified.
	 */
	private long lastModified = 0;
	private String md5Code = null;
	/**
	 * True when the MD5 code was computed here and is new or differs from the recorded one; it
	 * gates writing JSP and resource files and is passed to the ModuleConfig calls for dao, txn,
	 * init, resource and class entries.
	 */
	private boolean modifyFlag = false;
	private boolean encryptFlag = false;
	private String createdBy = "";
	private String moduleName = "";
	private String buildVersion = "";

	public ModuleFile(String fileName, String md5Code) {
		// A missing or empty recorded code means the module is new to the list: the code is
		// computed, and the module is marked modified only when that succeeds, which needs a root
		// path.
		if (md5Code == null || md5Code.length() == 0) {
			this.md5Code = getMd5Code(fileName);
			if (this.md5Code != null) {
				modifyFlag = true;
			}
		} else {
			this.md5Code = md5Code;
		}
		setFileInfo(fileName);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		String md5 = getMd5Code(fileName);
		if (md5 != null) {
			// Only a code that differs from the stored one sets the flag; an equal code leaves any
			// earlier flag as it was.
			if (md5Code == null || md5.compareTo(md5Code) != 0) {
				md5Code = md5;
				modifyFlag = true;
			}
		}
		setFileInfo(fileName);
	}

	public String getMd5Code() {
		return md5Code;
	}

	public boolean isModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(boolean modifyFlag) {
		this.modifyFlag = modifyFlag;
	}

	public boolean isEncryptFlag() {
		return encryptFlag;
	}

	public long getLastModified() {
		return lastModified;
	}

	/**
	 * True only when the file on disk now has a newer timestamp than the one saved by setFileInfo;
	 * no root path or a missing file gives false.
	 */
	public boolean checkModified() {
		if (fullName == null) {
			return false;
		}
		File fp = new File(fullName);
		if (!fp.exists()) {
			return false;
		}
		if (fp.lastModified() > lastModified) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null without a root path; otherwise passes the MD5 helper the path relative to the
	 * web root, e.g. a.jar becomes /WEB-INF/classes/modules/a.jar.
	 */
	public String getMd5Code(String fileName) {
		if (Config.getRootPath() == null) {
			return null;
		}
		fileName = "/WEB-INF/classes/modules/" + fileName;
		return MD5.getMD5Code(fileName);
	}

	private void setFileInfo(String fileName) {
		this.fileName = fileName;
		encryptFlag = false;
		// ptr > 0 ignores a dot in first place, so a name like .sar has no extension; only the
		// exact lowercase sar marks the file as encrypted.
		int ptr = fileName.lastIndexOf('.');
		if (ptr > 0) {
			String ext = fileName.substring(ptr + 1);
			if (ext.compareTo("sar") == 0) {
				encryptFlag = true;
			}
		}
		if (Config.getRootPath() != null) {
			fullName = Config.getRootPath() + "/WEB-INF/classes/modules/" + fileName;
			File fp = new File(fullName);
			if (fp.exists()) {
				lastModified = fp.lastModified();
			}
		}
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getModuleName() {
		return moduleName;
	}

	/* 装载单个组件 */
	protected void loadModule() throws TxnException {
		// Without a root path fullName is null, so the web-root relative path is used instead; a
		// missing file is reported on the console and skipped, not thrown.
		String fileName = fullName;
		if (fileName == null) {
			fileName = "/WEB-INF/classes/modules/" + this.fileName;
		}
		InputStream is = null;
		try {
			is = FileUtil.getResourceAsStream(fileName);
		} catch (TxnException e) {
			System.out.println("模块文件[" + fileName + "]不存在");
			return;
		}
		try {
			// The decoded byte stream replaces is, so the finally block closes that stream;
			// decodeModule has already closed the file stream.
			if (isEncryptFlag()) {
				is = decodeModule(is);
			}
			loadAllFiles(is);
		} catch (TxnException e) {
			// Parse errors keep their own code and gain the file name; any other failure is
			// wrapped under code 101008.
			e.addMessage("解析组件文件[" + fileName + "]时错误");
			throw e;
		} catch (Throwable ex) {
			throw new TxnErrorException("101008:加载服务模块时错误", "加载模块文件[" + fileName + "]时错误", ex);
		} finally {
			FileUtil.closeInputStream(is);
		}

		log.info("加载模块文件[" + fileName + "],名称[" + moduleName + "],版本号[" + buildVersion + "]");
	}

	// 解密模块组件
	private InputStream decodeModule(InputStream is) throws TxnException {
		// Reads the whole archive into memory and returns the decoded bytes as a new stream; a
		// failure to close the original is only logged.
		byte[] data = FileUtil.readFile(is);
		data = DES.getInstance().decode(data);
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		try {
			is.close();
		} catch (Exception e) {
			log.error("关闭文件时错误");
		}
		return bis;
	}

	// 解析文件
	private void loadAllFiles(InputStream is) throws TxnException {
		try {
			String entryName;
			ZipEntry entry;
			ZipInputStream zin = new ZipInputStream(is);
			// getNextEntry skips whatever a handler left unread of the previous entry, so handlers
			// that ignore an entry need not drain it.
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Prefixes are tested in the order below, so a .class file under modules goes to
				// loadResourceFile rather than loadClasses, and anything unmatched, META-INF
				// included, falls through to loadDataFile.
				entryName = entry.getName();
				if (entryName == null) {
					continue;
				}
				// 按条目类型分别处理
				if (entryName.startsWith("jsp")) {
					// JSP entries are extracted only when the archive is new or changed.
					if (isModifyFlag()) {
						loadJspFile(zin, entryName);
					}
				} else if (entryName.startsWith("dao-config")) {
					loadDaoFile(zin, entryName);
				} else if (entryName.startsWith("modules")) {
					loadResourceFile(zin, entryName);
				} else if (entryName.endsWith(".class")) {
					loadClasses(zin, entryName);
				} else if (entryName.startsWith("txn-config")) {
					loadTxnFile(zin, entryName);
				} else if (entryName.startsWith("WEB-INF")) {
					loadInitFile(zin, entryName);
				} else {
					loadDataFile(zin, entryName);
				}
			}
			zin.close();
		} catch (TxnException ex) {
			throw ex;
		} catch (Exception e) {
			throw new TxnErrorException("101008:加载服务模块时错误", "加载服务模块时错误", e);
		}
	}

	// 将jsp文件保存到JSP目录下
	private void loadJspFile(ZipInputStream zin, String fileName) throws TxnException {
		String rootPath = Config.getRootPath();
		if (rootPath == null) {
			return;
		}
		// Drops the jsp prefix: jsp/a/b.jsp becomes rootPath/a/b.jsp, while jspx.jsp becomes
		// rootPath followed by x.jsp, which resolves outside the root folder and is skipped.
		String jspFile = rootPath + fileName.substring(3);
		if (!isInsideFolder(rootPath + "/", jspFile)) {
			log.warn("文件路径超出目录范围[" + fileName + "]");
			return;
		}
		FileOutputStream os = FileUtil.openWriteFile(jspFile);
		FileUtil.copy(zin, os);
		try {
			os.close();
		} catch (IOException e) {
			log.info("改变文件时错误", e);
		}
	}

	// 保存其它资源
	private void loadResourceFile(ZipInputStream zin, String fileName) throws TxnException {
		String rootPath = Config.getRootPath();
		// 如果是初始化数据文件
		if (fileName.endsWith("init.sql")) {
			byte[] data = FileUtil.readFile(zin);
			String str = new String(data);
			ModuleConfig.getInstance().addInitData(moduleName, str);
			if (isModifyFlag() && rootPath != null) {
				String resourceFile = rootPath + "/WEB-INF/classes/" + fileName;
				if (!isInsideFolder(rootPath + "/WEB-INF/classes/", resourceFile)) {
					log.warn("文件路径超出目录范围[" + fileName + "]");
					return;
				}
				FileUtil.saveFile(resourceFile, data);
			}
		} else if (isModifyFlag() && rootPath != null) {
			// Other resources are written only for modified modules; otherwise their bytes stay
			// unread and the next getNextEntry skips them.
			String resourceFile = rootPath + "/WEB-INF/classes/" + fileName;
			if (!isInsideFolder(rootPath + "/WEB-INF/classes/", resourceFile)) {
				log.warn("文件路径超出目录范围[" + fileName + "]");
				return;
			}
			FileOutputStream os = FileUtil.openWriteFile(resourceFile);
			FileUtil.copy(zin, os);
			FileUtil.closeOutputStream(os);
		}
	}

	// 判断文件是否位于指定目录之下
	private static boolean isInsideFolder(String basePath, String filePath) {
		try {
			// Canonical paths resolve .. segments, and the added trailing separator stops /web
			// from matching /webapp; any IOException counts as outside.
			String base = new File(basePath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 加载配置文件
	private void loadDaoFile(ZipInputStream zin, String fileName) throws TxnException {
		byte[] raw = FileUtil.readFile(zin);
		ModuleConfig.getInstance().addDaoFile(fileName, raw, isModifyFlag());
	}

	private void loadTxnFile(ZipInputStream zin, String fileName) throws TxnException {
		byte[] raw = FileUtil.readFile(zin);
		ModuleConfig.getInstance().addTxnFile(fileName, raw, isModifyFlag());
	}

	// 加载初始化文件
	private void loadInitFile(ZipInputStream zin, String fileName) throws TxnException {
		byte[] raw = FileUtil.readFile(zin);
		// Init files are keyed by module file and entry name, e.g. a.jar:WEB-INF/web.xml, so the
		// key differs for each module.
		ModuleConfig.getInstance().addInitFile(getFileName() + ":" + fileName, raw, isModifyFlag());
	}

	// 解析文件
	private void loadDataFile(ZipInputStream zin, String fileName) throws TxnException {
		if (fileName.startsWith("META-INF")) {
			if (fileName.endsWith("MANIFEST.MF")) {
				// Any read error is ignored, and the values parsed so far are kept.
				try {
					// The reader is not closed, because closing it would also close the zip stream
					// that loadAllFiles is still reading.
					BufferedReader in = new BufferedReader(new InputStreamReader(zin, "UTF-8"));
					String str = in.readLine();
					while (str != null) {
						// Only lines with a colon after the first character count; names are
						// matched case-sensitively and unknown keys are ignored.
						int ptr = str.indexOf(":");
						if (ptr > 0) {
							String name = str.substring(0, ptr).trim();
							String value = str.substring(ptr + 1).trim();
							if (name.compareTo("Created-By") == 0) {
								createdBy = value;
							} else if (name.compareTo("module-name") == 0) {
								moduleName = value;
							} else if (name.compareTo("build-version") == 0) {
								buildVersion = value;
							}
						}
						str = in.readLine();
					}
				} catch (Exception e) {
				}
			}
		} else {
			byte[] raw = FileUtil.readFile(zin);
			ModuleConfig.getInstance().addResourceFile(fileName, raw, isModifyFlag());
		}
	}

	// 解析文件
	private void loadClasses(ZipInputStream zin, String fileName) throws TxnException {
		// Turns an entry path into a class name: com/a/B.class becomes com.a.B.class and then,
		// without its six-character suffix, com.a.B.
		fileName = fileName.replace('/', '.');
		fileName = fileName.replace('\\', '.');
		String className = fileName.substring(0, fileName.length() - 6);
		byte[] raw = FileUtil.readFile(zin);
		ModuleConfig.getInstance().addClazzData(className, raw, isModifyFlag());
	}
}
