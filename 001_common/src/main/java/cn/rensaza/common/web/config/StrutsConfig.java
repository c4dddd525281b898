/*
 * Keeps one process-wide registry of Struts form and action definitions, built by parsing XML
 * configuration files from a directory under the project root and from data files supplied by
 * ModuleConfig. Each file is parsed by StrutsConfigFile. Its forms are stored by name, its actions
 * by transaction code, and its StrutsFileInfo by file name, all in shared concurrent maps. load or
 * loadModuleFile fills the maps first; reload and reloadModuleFile later re-parse files that are
 * unseen or have a newer timestamp, overwriting entries by key. toString, saveDebugFile and
 * saveListFile write the current registry out as XML.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.Config;
import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.LoggerConfig;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.resource.MessageResources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;

/**
 * Struts配置管理器
 * 
 * 这部分是提供对STRUTS配置信息的获得
 * 
 */
public class StrutsConfig implements Serializable {

	private static final long serialVersionUID = 200511110101008012L;

	private static Logger log = TxnLogger.getLogger(StrutsConfig.class.getName());

	// Struts配置文件列表
	// key: 配置路径
	// value: Struts文件信息
	private ConcurrentHashMap configFiles = new ConcurrentHashMap();

	// Form文件定义
	// key: FORM的名称
	// value: Form文件定义
	private ConcurrentHashMap formDefines = new ConcurrentHashMap();

	// Action文件定义
	// key: 交易代码
	// value: Action文件定义
	private ConcurrentHashMap actionDefines = new ConcurrentHashMap();

	// 项目路径
	protected String rootPath = null;

	// Struts配置文件的路径
	protected String pathName = null;

	// 实例
	private static StrutsConfig instance = new StrutsConfig();

	/**
	 * 获得系统设定
	 * 
	 * @return StrutsConfig
	 */
	public static StrutsConfig getInstance() {
		// The instance is created eagerly when the class initializes, so the constructor reads the
		// root path from Config at that moment.
		return instance;
	}

	/**
	 * 创建Struts配置文件的管理器
	 */
	private StrutsConfig() {
		// Captured once, so loadFile and saveListFile, which read this field, do not see later
		// changes to Config's root path.
		rootPath = Config.getRootPath();

		// 获得STRUTS的配置路径
		String pathName = "/WEB-INF/struts/";
		// The trailing slash matters because file names are built by plain concatenation:
		// "/WEB-INF/struts/" + "trade.xml" gives "/WEB-INF/struts/trade.xml", which is then
		// appended to rootPath to open the file.
		if (!pathName.endsWith("/")) {
			pathName += "/";
		}
		this.pathName = pathName;
	}

	/**
	 * 加载模块交易文件数据
	 * 
	 * @throws ServletException
	 */
	public void loadModuleFile() throws ServletException {
		// Module files load in list order. The first TxnException stops the loop and is rethrown
		// as a ServletException, and definitions from earlier files stay registered.
		ArrayList txnList = ModuleConfig.getInstance().getTxnList();
		for (int ii = 0; ii < txnList.size(); ii++) {
			ModuleDataFile file = (ModuleDataFile) txnList.get(ii);
			InputStream is = null;
			try {
				is = new ByteArrayInputStream(file.getData());
				// The module's load time is stored as the file time, and reloadModuleFile compares
				// against it later.
				loadFile(file.getFileName(), file.getLoadTime(), is);
			} catch (TxnException e) {
				log.error("加载交易配置信息时错误:" + file.getFileName(), e);
				throw new ServletException(e.getMessage(), e);
			} finally {
				// Runs in finally on both success and failure; the stream only wraps the module's
				// byte array.
				FileUtil.closeInputStream(is);
			}
		}
	}

	/**
	 * 重新加载由模块提供的配置文件
	 */
	public void reloadModuleFile() {
		// Unlike loadModuleFile, a failing file here is only logged and the loop moves on to the
		// next one.
		ArrayList txnList = ModuleConfig.getInstance().getTxnList();
		for (int ii = 0; ii < txnList.size(); ii++) {
			ModuleDataFile file = (ModuleDataFile) txnList.get(ii);
			String name = file.getFileName();
			StrutsFileInfo fileInfo = (StrutsFileInfo) configFiles.get(name);

			InputStream is = null;
			try {
				if (fileInfo == null) {
					// 加载
					is = new ByteArrayInputStream(file.getData());
					loadFile(file.getFileName(), file.getLoadTime(), is);
				} else {
					// 重新加载文件
					if (fileInfo.getFileTime() < file.getLoadTime()) {
						// A file is re-parsed only when the module's load time is strictly newer
						// than the stored time. A stored time of 1000 with a load time of 1000
						// leaves the file untouched, while 1001 re-parses it.
						log.debug("====> 重新加载模块文件:" + file.getFileName());

						is = new ByteArrayInputStream(file.getData());
						reloadFile(file.getFileName(), file.getLoadTime(), is);
					}
				}
			} catch (TxnException e) {
				log.error("从模块加载交易配置信息时错误:" + file.getFileName(), e);
			} finally {
				FileUtil.closeInputStream(is);
			}
		}
	}

	/**
	 * 加载Struts配置文件
	 */
	public void load() {
		// Both paths come from the constructor; without a root path nothing is loaded.
		if (rootPath == null || pathName == null) {
			return;
		}
		log.debug("加载目录[" + pathName + "]");
		// 获得Struts配置文件列表
		String[] list = FileUtil.getFileList(pathName, "xml");
		// A null list is reported and the method returns without loading; an empty array simply
		// loads nothing.
		if (list == null) {
			System.out.println("取Struts配置文件列表时错误");
			return;
		}

		// 加载各个文件
		for (int i = 0; i < list.length; i++) {
			String fileName = pathName + list[i];
			try {
				// Each file's failure is reported and skipped, so one bad file does not stop the
				// remaining files from loading.
				loadFile(fileName);
			} catch (TxnException e) {
				System.out.println("加载交易配置文件[" + fileName + "]时错误");
				log.error("加载交易配置文件[" + fileName + "]时错误", e);
			}
		}
	}

	/**
	 * 重新加载交易配置文件
	 */
	public boolean reload() {
		// 没有指定目录则直接退出
		if (pathName == null || rootPath == null) {
			log.info("没有指定目录，不能加载配置参数");
			return false;
		}

		// 获得STRUTS配置文件的列表
		String[] list = FileUtil.getFileList(pathName, "xml");
		if (list == null) {
			// 无法获得文件列表
			log.warn("加载Struts配置文件列表[" + pathName + "]时错误");
			return false;
		}

		// 加载各个文件
		for (int i = 0; i < list.length; i++) {
			String fileName = pathName + list[i];
			try {
				// Files not yet registered go through loadFile, which prints duplicate warnings.
				// Registered files are re-parsed only when their StrutsFileInfo.checkFileTime
				// returns true.
				StrutsFileInfo fileInfo = (StrutsFileInfo) configFiles.get(fileName);
				if (fileInfo == null) {
					// 加载
					loadFile(fileName);
				} else if (fileInfo.checkFileTime()) {
					// 重新加载文件
					reloadFile(fileName);
				}
			} catch (TxnException e) {
				log.error("加载文件[" + fileName + "]时错误", e);
			}
		}
		// true only means the directory could be listed; files that failed were logged and
		// skipped.
		return true;
	}

	/**
	 * 加载Struts配置文件
	 * 
	 * @param fileName
	 *            文件名，对于指定不带有rootPath
	 * @throws TxnException
	 *             工作流程中出错
	 */
	private void loadFile(String fileName) throws TxnException {
		// Null or empty names, and files missing under rootPath, are skipped silently rather than
		// reported.
		if (fileName == null || fileName.length() == 0) {
			return;
		}

		// 检查文件
		File fp = new File(rootPath + fileName);
		if (!fp.exists()) {
			// 文件不存在
			return;
		}

		// 获得文件流
		InputStream is = null;
		try {
			is = new FileInputStream(fp);
		} catch (Exception e) {
			throw new TxnDataException("FILE01:文件不存在", "打开文件[" + fileName + "]时错误", e);
		}

		try {
			// The file's last-modified time becomes the stored timestamp that reload checks later.
			loadFile(fileName, fp.lastModified(), is);
		} finally {
			// The stream is closed here even when parsing throws.
			FileUtil.closeInputStream(is);
		}
	}

	/**
	 * 加载Struts配置文件
	 * 
	 * @param fileName
	 *            文件名，对于指定不带有rootPath
	 * @param is
	 *            文件数据流
	 * @throws TxnException
	 *             工作流程中出错
	 */
	public void loadFile(String fileName, InputStream is) throws TxnException {
		// The timestamp stays 0 when rootPath is null, and it is also 0 when the file is missing
		// on disk, because File.lastModified returns 0 for a missing file.
		long fileTime = 0;
		if (rootPath != null) {
			File fp = new File(rootPath + fileName);
			fileTime = fp.lastModified();
		}
		loadFile(fileName, fileTime, is);
	}

	/**
	 * 加载Struts配置文件
	 * 
	 * @param fileName
	 *            文件名，对于指定不带有rootPath
	 * @param fileTime
	 *            文件时间戳
	 * @param is
	 *            文件数据流
	 * @throws TxnException
	 *             工作流程中出错
	 */
	private void loadFile(String fileName, long fileTime, InputStream is)
			throws TxnException {
		// Forms are registered before actions, and the file info last. If StrutsConfigFile throws
		// while parsing, none of this file's definitions or info get registered.
		try {
			// 解析交易文件
			StrutsConfigFile confFile = new StrutsConfigFile(fileName, fileTime,
					is);

			// 加载FORM定义信息
			addFormDefines(confFile.getFormDefines());

			// 加载Action定义
			addActionDefines(confFile.getActionDefines());

			// 增加文件的配置信息
			addStrutsFileInfo(confFile.getFileInfo());

		} catch (TxnException e) {
			// The same exception object is rethrown with the file name added to its messages, so
			// callers can see which file failed.
			e.addMessage("加载交易配置信息时错误:" + fileName);
			throw e;
		}
	}

	/**
	 * 重新加载Struts配置文件
	 * 
	 * @param fileName
	 *            配置文件的路径
	 * @throws TxnException
	 *             工作流程中出错
	 */
	private void reloadFile(String fileName) throws TxnException {
		if (fileName == null || fileName.length() == 0) {
			return;
		}

		// 创建文件目录
		String fullName = Config.getRootPath() + fileName;
		// Built from Config.getRootPath() at call time rather than from the rootPath field.
		File fp = new File(fullName);
		if (!fp.exists()) {
			return;
		}

		// 获得文件流
		InputStream is = null;
		try {
			is = new FileInputStream(fp);
		} catch (Exception e) {
			throw new TxnDataException("FILE01:文件不存在", "打开文件[" + fileName + "]时错误",
					e);
		}

		try {
			log.debug("====> 重新加载文件:" + fileName);
			reloadFile(fileName, fp.lastModified(), is);
		} finally {
			FileUtil.closeInputStream(is);
		}
	}

	/**
	 * 重新加载Struts配置文件
	 * 
	 * @param fileName
	 *            配置文件的路径
	 * @param fileTime
	 *            文件时间
	 * @param is
	 *            文件流
	 * @throws TxnException
	 *             工作流程中出错
	 */
	private void reloadFile(String fileName, long fileTime, InputStream is)
			throws TxnException {
		// 解析文件
		StrutsConfigFile conf = new StrutsConfigFile(fileName, fileTime, is);

		// 重新加载FORM
		FormDefine[] forms = conf.getFormDefines();
		// Entries with the same name or code are replaced without the duplicate warning that
		// addFormDefines and addActionDefines print; entries with a null key are skipped.
		if (forms != null) {
			for (int ii = 0; ii < forms.length; ii++) {
				String name = forms[ii].getName();
				if (name != null) {
					setFormDefine(name, forms[ii]);
				}
			}
		}

		// 重新加载Action
		ActionDefine[] actions = conf.getActionDefines();
		if (actions != null) {
			for (int ii = 0; ii < actions.length; ii++) {
				String txnCode = actions[ii].getTxnCode();
				if (txnCode != null) {
					setActionDefine(txnCode, actions[ii]);
				}
			}
		}

		// 增加文件的配置信息
		addStrutsFileInfo(conf.getFileInfo());
	}

	/**
	 * 得到FORM的配置表
	 * 
	 * @return
	 */
	public ConcurrentHashMap getFormDefines() {
		// Returns the live map, so changes made by callers affect lookups through getFormDefine.
		return formDefines;
	}

	/**
	 * 设置FORM的配置表
	 * 
	 * @param value
	 *            ConcurrentHashMap
	 */
	public void setFormDefines(ConcurrentHashMap value) {
		// Replaces the whole map; later loads add their entries to the new map.
		formDefines = value;
	}

	/**
	 * 得到动作的配置表
	 * 
	 * @return
	 */
	public ConcurrentHashMap getActionDefines() {
		return actionDefines;
	}

	/**
	 * 得到动作的配置对象序列
	 * 
	 */
	public Iterator getActionList() {
		// Iterates the live map. ConcurrentHashMap iterators are weakly consistent, so a
		// concurrent reload does not throw but may or may not be seen.
		return actionDefines.values().iterator();
	}

	/**
	 * 设置动作的配置表
	 * 
	 * @param value
	 *            ConcurrentHashMap
	 */
	public void setActionDefines(ConcurrentHashMap value) {
		actionDefines = value;
	}

	/**
	 * 获得指定名称的FormDefine
	 * 
	 * @param name
	 * @return
	 */
	public FormDefine getFormDefine(String name) {
		return (FormDefine) formDefines.get(name);
	}

	/**
	 * 设置FormDefine
	 * 
	 * @param name
	 * @param value
	 */
	public void setFormDefine(String name, FormDefine value) {
		formDefines.put(name, value);
	}

	/**
	 * 获得指定的动作定义对象
	 * 
	 * @param txnCode
	 * @return
	 */
	public ActionDefine getActionDefine(String txnCode) {
		return (ActionDefine) actionDefines.get(txnCode);
	}

	/**
	 * 设置ActionDefine
	 * 
	 * @param txnCode
	 * @param value
	 */
	public void setActionDefine(String txnCode, ActionDefine value) {
		actionDefines.put(txnCode, value);
	}

	/**
	 * 加入Struts文件配置信息
	 * 
	 * @param fileInfo
	 *            Struts文件信息
	 */
	public void addStrutsFileInfo(StrutsFileInfo fileInfo) {
		String fileName = fileInfo.getFileName();
		// A later file info with the same file name replaces the earlier one, which is how reloads
		// refresh the stored timestamp.
		configFiles.put(fileName, fileInfo);
	}

	/**
	 * 获得Struts文件列表
	 * 
	 * @return
	 */
	public StrutsFileInfo[] getStrutsFileList() {
		Set list = configFiles.entrySet();
		// The array is sized from the current entry count, then filled in map iteration order,
		// which is unspecified.
		StrutsFileInfo[] fileList = new StrutsFileInfo[list.size()];
		int id = 0;

		Iterator i = list.iterator();
		while (i.hasNext()) {
			fileList[id++] = (StrutsFileInfo) ((Map.Entry) i.next()).getValue();
		}

		return fileList;
	}

	/**
	 * 加入FORM的定义
	 * 
	 * @param value
	 *            FORM文件定义
	 */
	public void addFormDefines(FormDefine[] value) {
		// Null arrays and entries with a null name are ignored. A duplicate name is reported on
		// the console, but the new definition still replaces the old, so when two files define the
		// same form the later-loaded file wins. Actions from the earlier file keep the FormDefine
		// that their own file linked in StrutsConfigFile.
		if (value != null) {
			for (int ii = 0; ii < value.length; ii++) {
				String name = value[ii].getName();
				if (name != null) {
					FormDefine obj = (FormDefine) formDefines.get(name);
					if (obj != null) {
						// 这里先暂时打印出FORM的配置信息重复问题
						System.out.println("===> FORM[" + name
								+ "]配置重复，请检查配置文件");
					}
					setFormDefine(name, value[ii]);
				}
			}
		}
	}

	/**
	 * 加入Action的定义
	 * 
	 * @param value
	 *            Action定义
	 */
	public void addActionDefines(ActionDefine[] value) {
		// Actions follow the same rule, keyed by transaction code: after the console warning, the
		// later definition replaces the earlier one.
		if (value != null) {
			for (int ii = 0; ii < value.length; ii++) {
				String txnCode = value[ii].getTxnCode();
				if (txnCode != null) {
					ActionDefine obj = (ActionDefine) actionDefines.get(txnCode);
					if (obj != null) {
						// 这里先暂时打印出ACTION的配置信息重复问题
						System.out.println("===> ACTION[" + txnCode
								+ "]配置重复，请检查配置文件");
					}
					setActionDefine(txnCode, value[ii]);
				}
			}
		}
	}

	/**
	 * 转换成XML格式的字符串输出
	 * 
	 * @return
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		// The output follows the Struts 1.1 configuration DTD: form-beans, then action-mappings,
		// then message-resources. The form and action sections are written only when they have
		// entries.
		XmlUtil.prepareXmlHead(result, "UTF-8");
		result
				.append("<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration 1.1//EN\" \"http://jakarta.apache.org/struts/dtds/struts-config_1_1.dtd\">\n");
		result.append("<struts-config>\n");

		// 显示FORM
		if (formDefines != null && formDefines.size() > 0) {
			Iterator keys = formDefines.keySet().iterator();
			FormDefine form;
			String name;

			result.append("<form-beans>\n");
			while (keys.hasNext()) {
				name = (String) keys.next();
				form = (FormDefine) formDefines.get(name);
				// Each definition renders its own XML element through its toString.
				result.append(form.toString());
			}
			result.append("</form-beans>\n");
		}

		// 显示Action
		if (actionDefines != null && actionDefines.size() > 0) {
			Iterator keys = actionDefines.keySet().iterator();
			ActionDefine action;
			String name;

			result.append("<action-mappings>\n");
			while (keys.hasNext()) {
				name = (String) keys.next();
				action = (ActionDefine) actionDefines.get(name);
				result.append(action.toString());
			}
			result.append("</action-mappings>\n");
		}

		// 显示资源包
		HashMap resources = WebConfig.getInstance().getMessageResources();
		// Message resources come from WebConfig rather than from this registry; the parameter and
		// key attributes are left out when null.
		if (resources != null) {
			Iterator keys = resources.keySet().iterator();
			String key, parameter;
			MessageResources r;

			while (keys.hasNext()) {
				key = (String) keys.next();
				r = (MessageResources) resources.get(key);
				parameter = r.getConfig();

				result.append("<message-resources");
				if (parameter != null) {
					result.append(" parameter=\"");
					result.append(parameter);
					result.append("\"");
				}
				if (key != null) {
					result.append(" key=\"");
					result.append(key);
					result.append("\"");
				}
				result.append("/>\n");
			}
		}

		result.append("</struts-config>\n");
		return result.toString();
	}

	/**
	 * 保存调试文件
	 * 
	 * @param fileName
	 */
	public void saveDebugFile(String fileName) {
		// Failures are printed to the console and never propagated, so writing a debug dump cannot
		// break the caller.
		try {
			// 获得文件内容
			String buf = toString();

			// 获得保存的路径
			String logPath = LoggerConfig.getInstance().getLogPath();
			// The file goes in the logger's log directory; a log path "/var/log/app" and name
			// "struts.xml" give "/var/log/app/struts.xml".
			fileName = logPath + "/" + fileName;

			// 保存文件
			FileUtil.saveFile(fileName, buf, "UTF-8");
		} catch (TxnException e) {
			System.out.println("调试警告:" + e.getMessage());
		} catch (Exception e) {
			System.out.println("调试警告:生成调试文件时错误");
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成Struts文件列表
	 * 
	 * struts-file.list
	 * 
	 * @throws TxnException
	 */
	public void saveListFile() throws TxnException {
		// Nothing is written when either path is null or empty.
		if (rootPath == null || rootPath.length() == 0) {
			return;
		}
		if (pathName == null || pathName.length() == 0) {
			return;
		}
		
		// 生成文件
		StringBuffer listXml = new StringBuffer();
		XmlUtil.prepareXmlHead(listXml, "UTF-8");
		listXml.append("<file-list>\n");
		
		// Lists every registered file, including those loaded from module data, with its file name
		// and menu description.
		Iterator keys = configFiles.keySet().iterator();
		while (keys.hasNext()) {
			String name = (String) keys.next();
			StrutsFileInfo file = (StrutsFileInfo) configFiles.get(name);
			
			listXml.append("    <file");
			XmlUtil.addProperty(listXml, "name", file.getFileName());
			XmlUtil.addProperty(listXml, "description", file.getMenuDescription());
			listXml.append("/>\n");
		}
		
		listXml.append("</file-list>\n");
		
		// 保存文件
		String listFile = rootPath + pathName + "struts-file.list";
		// Written next to the configuration files: a rootPath of "/srv/app" gives
		// "/srv/app/WEB-INF/struts/struts-file.list".
		FileUtil.saveFile(listFile, listXml.toString(), "UTF-8");
	}

}
