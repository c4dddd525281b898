/*
 * Parses one Struts configuration stream against the bundled DTD into a DataBus tree. From it, the
 * constructor builds a StrutsFileInfo holding the name, timestamp and menu fields, an array of
 * FormDefine and an array of ActionDefine. Actions are linked by form name to forms of the same
 * file only. If parsing yields null, the file info and both arrays stay null, and the menu
 * accessors, which all go through the file info, would then fail. Static parserStrutsFile
 * overloads offer the same parsing for a path, a stream or a byte array.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Struts配置文件
 * 
 * 提供了STRUTS文件的装入，以及对FORM信息、ACTION信息的访问
 * 
 */
public class StrutsConfigFile {

	/**
   * 日志
   */
	protected static Logger log = TxnLogger.getLogger(StrutsConfigFile.class.getName());

	// DTD的文件名
	public static final String DTD_RENSAZA_STRUTS = "/cn/rensaza/common/resource/rensaza-struts.dtd";

	// Struts文件信息
	private StrutsFileInfo fileInfo = null;

	// Form文件定义
	private FormDefine[] formDefines = null;

	// Action文件定义
	private ActionDefine[] actionDefines = null;

	/**
	 * 加载的构造函数，并通过文件的方式来加载
	 * 
	 * @param fileName
	 *            加载的文件名
	 * @param fileTime
	 *            文件日期
	 * @param is
	 *            文件数据流
	 * @throws TxnException
	 *             加载过程中的错误
	 */
	public StrutsConfigFile(String fileName, long fileTime, InputStream is)
			throws TxnException {
		try {
			// 解析文件
			DataBus info = parserStrutsFile(is);
			// fileInfo is created before init because each ActionDefine is constructed with it.
			if (info != null) {
				// 文件已经成功装入
				fileInfo = new StrutsFileInfo(fileName, fileTime);
				fileInfo.setMenuName(info.getValue("menu-name"));
				fileInfo.setMenuPath(info.getValue("menu-path"));
				fileInfo.setMenuDescription(info.getValue("description"));

				// 初始化成员信息
				init(info);
			}
		} catch (TxnException e) {
			// The console message adds the file name; the original exception is rethrown
			// unchanged.
			System.out.println("加载配置文件[" + fileName + "]时错误");

			// 继续抛出异常
			throw e;
		}
	}

	/**
	 * 初始化对象成员信息
	 * 
	 * @param info
	 *            从XML配置文件加载的数据
	 * @throws TxnException
	 *             创建过程中出现错误
	 */
	private void init(DataBus info) throws TxnException {
		// Forms are built before actions because action linking looks forms up through
		// getFormDefine.
		Recordset list;
		// 加载FORM定义，这里可以没有FORM定义
		try {
			// Only the first form-beans element is read. A TxnException while reaching it counts
			// as having no forms and leaves formDefines null.
			DataBus dinfo = info.getRecordset("form-beans").get(0);
			list = dinfo.getRecordset("form-bean");
		} catch (TxnException e) {
			list = null;
		}
		if (list != null) {
			formDefines = new FormDefine[list.size()];
			int ii = 0;

			while (ii < list.size()) {
				try {
					DataBus subData = list.get(ii);
					// The index advances only after a successful build; a failing entry aborts the
					// whole file, with context added to the exception.
					formDefines[ii++] = new FormDefine(subData);
				} catch (TxnException e) {
					e.addMessage("解析FORM配置信息时错误");
					throw e;
				}
			}
		}

		// 加载ACTION定义
		try {
			// Actions follow the same rule: only the first action-mappings element is used, and a
			// missing section leaves actionDefines null.
			DataBus dinfo = info.getRecordset("action-mappings").get(0);
			list = dinfo.getRecordset("action");
		} catch (TxnException e) {
			list = null;
		}
		if (list != null) {
			actionDefines = new ActionDefine[list.size()];

			for (int ii = 0; ii < list.size(); ii++) {
				try {
					DataBus subData = list.get(ii);
					actionDefines[ii] = new ActionDefine(fileInfo, subData);
				} catch (TxnException e) {
					e.addMessage("解析ACTION配置信息时错误");
					throw e;
				}

				// 获得FORM
				String formName = actionDefines[ii].getFormName();
				// An action with no form name, or one naming a form absent from this file, is
				// still kept; only a console message is printed.
				if (formName == null || formName.length() == 0) {
					System.out.println("没有配置交易["
							+ actionDefines[ii].getTxnCode()
							+ "]的FORM配置信息");
				} else {
					FormDefine form = getFormDefine(formName);
					if (form != null) {
						actionDefines[ii].setFormDefine(form);
					} else {
						System.out.println("没有找到交易["
								+ actionDefines[ii].getTxnCode() + "]的FORM["
								+ formName + "]的配置信息");
					}
				}
			}
		}
	}

	/**
	 * 获得文件的路径
	 * 
	 * @return String
	 */
	public String getFileName() {
		return fileInfo.getFileName();
	}

	/**
	 * 获得Menu名称
	 * 
	 * @return String
	 */
	public String getMenuName() {
		return fileInfo.getMenuName();
	}

	/**
	 * 设置Menu名称
	 * 
	 * @param menuName
	 *            String
	 */
	public void setMenuName(String menuName) {
		fileInfo.setMenuName(menuName);
	}

	/**
	 * 获得Menu路径
	 * 
	 * @return String
	 */
	public String getMenuPath() {
		return fileInfo.getMenuPath();
	}

	/**
	 * 设置Menu路径
	 * 
	 * @param menuPath
	 *            String
	 */
	public void setMenuPath(String menuPath) {
		fileInfo.setMenuPath(menuPath);
	}

	/**
	 * 获得Menu的描述信息
	 * 
	 * @return
	 */
	public String getMenuDescription() {
		return fileInfo.getMenuDescription();
	}

	/**
	 * 设置Menu的描述信息
	 * 
	 * @param menuDescription
	 */
	public void setMenuDescription(String menuDescription) {
		fileInfo.setMenuDescription(menuDescription);
	}

	/**
	 * 访问FORM定义表
	 * 
	 * @return
	 */
	public FormDefine[] getFormDefines() {
		return formDefines;
	}

	/**
	 * 设置FORM定义
	 * 
	 * @param value
	 *            FormDefine定义
	 */
	public void setFormDefines(FormDefine[] value) {
		formDefines = value;
	}

	/**
	 * 访问FORM对象
	 * 
	 * @param formName
	 *            FORM的名称
	 * @return FormDefine
	 */
	public FormDefine getFormDefine(String formName) {
		if (formDefines == null) {
			return null;
		}

		for (int ii = 0; ii < formDefines.length; ii++) {
			// compareTo returning 0 means exact, case-sensitive equality. The first match in
			// declaration order wins, and null is returned when nothing matches or no forms were
			// loaded.
			if (formDefines[ii].getName().compareTo(formName) == 0) {
				return formDefines[ii];
			}
		}
		return null;
	}

	/**
	 * 访问ACTION定义表
	 * 
	 * @return
	 */
	public ActionDefine[] getActionDefines() {
		return actionDefines;
	}

	/**
	 * 设置ACTION定义表
	 * 
	 * @param value
	 *            ActionDefine定义
	 */
	public void setActionDefines(ActionDefine[] value) {
		actionDefines = value;
	}

	/**
	 * 获得Struts文件信息
	 * 
	 * @return
	 */
	public StrutsFileInfo getFileInfo() {
		return fileInfo;
	}

	/**
	 * 设置Struts的文件信息
	 * 
	 * @param fileInfo
	 */
	public void setFileInfo(StrutsFileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	/**
	 * 读取Struts的XML文件
	 * 
	 * @param fileName
	 *            文件名
	 * @return 解析以后的数据对象
	 * @throws TxnException
	 *             解析过程中错误
	 */
	public static DataBus parserStrutsFile(String fileName) throws TxnException {
		return XmlParser.parserXmlFile(fileName, DTD_RENSAZA_STRUTS);
	}

	/**
	 * 读取Struts的XML文件
	 * 
	 * @param is
	 *            文件数据流
	 * @return 解析以后的数据对象
	 * @throws TxnException
	 *             解析过程中错误
	 */
	public static DataBus parserStrutsFile(InputStream is) throws TxnException {
		return XmlParser.parserXmlFile(is, DTD_RENSAZA_STRUTS);
	}

	/**
	 * 读取Struts的XML文件
	 * 
	 * @param data
	 *            XML文件数据
	 * @return 解析以后的数据对象
	 * @throws TxnException
	 *             解析过程中错误
	 */
	public static DataBus parserStrutsFile(byte[] data) throws TxnException {
		// Parses the bytes in memory with the same DTD and returns the resulting DataBus.
		XmlParser xp = new XmlParser(DTD_RENSAZA_STRUTS);
		xp.parser(data);
		return xp.getDataBus();
	}

}
