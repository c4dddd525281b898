/*
 * Keeps the list of module archives and its record in module.xml. The constructor first reads
 * module.xml into ModuleFile entries with their saved MD5 codes. It then scans the modules folder
 * for jar and sar files, letting each ModuleFile mark itself modified when its code is new or
 * changed. Finally it rewrites module.xml if any entry is marked. getModifiedModules later rescans
 * the folder and returns the files that are new or whose timestamps have moved on.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ModuleList {
	protected static Logger log = TxnLogger.getLogger(ModuleList.class.getName());

	protected static final String MODULE_PATH = "/WEB-INF/classes/modules/";
	protected static final String MODULE_CONFIG_FILE = "module.xml";

	/**
	 * Holds ModuleFile objects in insertion order: module.xml entries first, then newly found
	 * files; addFile reuses an entry with the same name instead of adding another.
	 */
	private ArrayList moduleList = new ArrayList();

	protected ModuleList() {
		parserConfigFile();
		getFileList();
		saveModuleFile();
	}

	public ArrayList getModuleList() {
		return moduleList;
	}

	private void parserConfigFile() {
		String fileName = MODULE_PATH + MODULE_CONFIG_FILE;
		DataBus info = null;
		try {
			info = XmlParser.parserXmlFile(fileName);
		} catch (TxnException e) {
			// Errors other than FILE01 are logged; either way the list stays empty here and the
			// folder scan fills it.
			if (e.getErrCode().compareTo("FILE01") != 0) {
				log.warn("解析文件错误：" + fileName, e);
			}
			return;
		}
		try {
			Recordset modules = info.getRecordset("module");
			for (int ii = 0; ii < modules.size(); ii++) {
				DataBus module = modules.get(ii);
				String md5 = module.getValue("md5");
				String moduleName = module.getValue("filename");
				if (moduleName != null && moduleName.length() != 0) {
					// A leading slash is dropped because setFileInfo appends the name to the
					// modules path, e.g. /a.jar becomes a.jar.
					if (moduleName.startsWith("/")) {
						moduleName = moduleName.substring(1);
					}
					ModuleFile file = new ModuleFile(moduleName, md5);
					moduleList.add(file);
				}
			}
		} catch (TxnException e) {
			// 100103: module.xml lists no module yet, which is normal.
			if (e.getErrCode().compareTo("100103") != 0) {
				log.error("解析组件文件列表时错误", e);
			}
		}
	}

	private void getFileList() {
		if (Config.getRootPath() == null) {
			return;
		}
		String[] fileName = FileUtil.getFileList(MODULE_PATH, "jar");
		if (fileName == null) {
			return;
		}
		for (int ii = 0; ii < fileName.length; ii++) {
			addFile(fileName[ii]);
		}
		fileName = FileUtil.getFileList(MODULE_PATH, "sar");
		if (fileName == null) {
			return;
		}
		for (int ii = 0; ii < fileName.length; ii++) {
			addFile(fileName[ii]);
		}
	}

	// 列表中增加文件
	private ModuleFile addFile(String fileName) {
		// Names are compared exactly. A known file is re-hashed through setFileName, which also
		// refreshes its timestamp. An unknown one is added with no code, so it is hashed and
		// flagged as modified.
		for (int i = 0; i < moduleList.size(); i++) {
			ModuleFile file = (ModuleFile) moduleList.get(i);
			if (file.getFileName().compareTo(fileName) == 0) {
				file.setFileName(fileName);
				return file;
			}
		}
		ModuleFile file = new ModuleFile(fileName, null);
		moduleList.add(file);
		return file;
	}

	// 得到组件文件
	private ModuleFile getModuleFile(String fileName) {
		for (int i = 0; i < moduleList.size(); i++) {
			ModuleFile file = (ModuleFile) moduleList.get(i);
			if (file.getFileName().compareTo(fileName) == 0) {
				return file;
			}
		}
		return null;
	}

	// 获得被修改过的组件
	public ArrayList getModifiedModules() {
		// Returns null, not an empty list, when the root path is unknown or nothing has changed.
		if (Config.getRootPath() == null) {
			return null;
		}
		ArrayList list = new ArrayList();
		String[] fileName = FileUtil.getFileList(MODULE_PATH, "jar");
		if (fileName != null) {
			for (int ii = 0; ii < fileName.length; ii++) {
				ModuleFile file = getModuleFile(fileName[ii]);
				// A file is reported when it is new to the list or newer on disk; addFile then
				// refreshes its timestamp, so the next call skips it until it changes again.
				if (file == null || file.checkModified()) {
					ModuleFile moduleFile = addFile(fileName[ii]);
					list.add(moduleFile);
				}
			}
		}
		fileName = FileUtil.getFileList(MODULE_PATH, "sar");
		if (fileName != null) {
			for (int ii = 0; ii < fileName.length; ii++) {
				ModuleFile file = getModuleFile(fileName[ii]);
				if (file == null || file.checkModified()) {
					ModuleFile moduleFile = addFile(fileName[ii]);
					list.add(moduleFile);
				}
			}
		}
		if (list.size() == 0) {
			return null;
		}
		return list;
	}

	// 生成组件文件
	private void saveModuleFile() {
		// module.xml is rewritten only when at least one module is marked modified, and then it
		// lists every module with its current code; the flags are not cleared here.
		boolean modifyFlag = false;
		for (int i = 0; i < moduleList.size(); i++) {
			ModuleFile file = (ModuleFile) moduleList.get(i);
			if (file.isModifyFlag()) {
				modifyFlag = true;
				break;
			}
		}
		if (!modifyFlag) {
			return;
		}
		StringBuffer result = new StringBuffer();
		XmlUtil.prepareXmlHead(result, "UTF-8");
		result.append("<modules>\n");
		for (int ii = 0; ii < moduleList.size(); ii++) {
			ModuleFile file = (ModuleFile) moduleList.get(ii);
			result.append("  <module");
			XmlUtil.addProperty(result, "filename", file.getFileName());
			XmlUtil.addProperty(result, "md5", file.getMd5Code());
			result.append("/>\n");
		}
		result.append("</modules>\n");
		String fileName = MODULE_PATH + MODULE_CONFIG_FILE;
		try {
			// A save failure is only logged, so the constructor still completes.
			FileUtil.saveFile(fileName, result.toString(), "UTF-8");
		} catch (TxnException e) {
			log.error("生成文件[" + fileName + "]时错误", e);
		}
	}
}
