/*
 * Turns DAO table configuration XML into DataBus objects, either from a file chosen by table name
 * or from raw bytes. parserTable maps the name to a path with getTableFile and hands it to
 * parserFile. When merging is requested, parserFile reads the table's "default-config" value and
 * finds that default file in a "default" folder beside the table file. The default file is checked
 * against its own DTD, and mergeConfig then fills in the database, the table default-filter, the
 * columns and each function's settings, changing the table DataBus in place.
 */
package cn.rensaza.common.dao.impl;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import org.apache.log4j.Logger;

/**
 * 表定义生成类，该类是为了把表定义文件解析成DataBus数据对象。
 *
 */
public class TableDefine {
	
	/**
	 * Used by parseDefaultTableFile to log a failed default file before the exception is rethrown.
	 */
	protected static Logger log = TxnLogger.getLogger(TableDefine.class.getName());
	/**
	 * 表配置的DTD文件名；
	 */
	public final static String DTD_RENSAZA_DAO = "/cn/rensaza/common/resource/rensaza-database.dtd";
	
	
	/**
	 * 缺省表配置的DTD文件名；
	 */
	public final static String DTD_RENSAZA_DEFAULT_TABLE = "/cn/rensaza/common/resource/default-database.dtd";
	
	/**
	 * 表定义类的唯一实例；
	 */
	private static TableDefine instance = new TableDefine();
	
	/**
	 * 表定义类的构造函数；
	 */
	private TableDefine() {
	}
	
	/**
	 * 获取表定义工厂类的唯一实例；
	 * @return TableDefine：表定义工厂类的唯一实例；
	 */
	public static TableDefine getInstance() {
		return instance;
	}

	/**
	 * 根据表名获得表配置XML文件名称；
	 * @param tableName String：表名
	 * @return String：配置文件名称；
	 */
	public static String getTableFile(String tableName) {
		// A null or empty name gives null, and parserFile then skips parsing and leaves its result
		// null.
		if (tableName == null || tableName.length() == 0) {
			return null;
		}
		// Lowercasing first means "Users" and "users.XML" both become "users.xml", giving
		// "/WEB-INF/classes/config/dao/users.xml".
		tableName = tableName.toLowerCase();
				
		if (!tableName.endsWith(".xml")) {
			tableName = new StringBuffer().append(tableName).append(".xml").toString();
		}
		String fileName = new StringBuffer().append("/WEB-INF/classes/config/dao/").append(tableName).toString();
		// Without a root path the result stays a path that starts at /WEB-INF.
		if (Config.getRootPath() != null) {
			fileName = new StringBuffer().append(Config.getRootPath()).append(fileName).toString();
		}
		return fileName;
	}
	
	/**
	 * 解析指定文件；  
	 * @param tableName String：表名 
	 * @param mergeFlag boolean：是否使用缺省配置
	 * @return 已解析的配置表XML数据；
	 * @throws TxnException
	 */
	public static DataBus parserTable(String tableName, boolean mergeFlag) throws TxnException {
		String fileName = getTableFile(tableName);
		
		try {
			return TableDefine.parserFile(fileName, mergeFlag);
		} catch (TxnException e) {
			// An error with code FILE01 yields an empty DataBus instead of failing; any other
			// error gets the file name added and is rethrown.
			if (e.getErrCode().compareTo("FILE01") == 0) {
				return new DataBus();
			}
			e.addMessage(new StringBuffer().append("解析文件[").append(fileName).append("]时错误").toString());
			throw e;
		}
	}
	
	/**
	 * 解析数据库配置文件；  
	 * @param data byte[]：配置文件的内容；
	 * @return 已解析的配置表XML数据；
	 * @throws TxnException
	 */
	public static DataBus parserTable(byte[] data) throws TxnException {
		// Byte content is checked only against the DAO DTD, and no default configuration is merged
		// here.
		XmlParser xp = new XmlParser();
		xp.setDtdFile(DTD_RENSAZA_DAO);
		xp.parser(data);
		return xp.getDataBus();
	}
	
	/**
	 * 把指定文件的DAO表构件测试解析，并且返回结果。   
	 * @param fileName String：文件名
	 * @param mergeFlag boolean：是否使用缺省配置
	 * @return 已解析的配置表XML数据；
	 * @throws TxnException
	 */
	public static DataBus parserFile(String fileName, boolean mergeFlag) throws TxnException {
		DataBus info = null;
		if (fileName != null) {
			info = parserDaoFile(fileName);
		}
		// Without merging, the parsed table data is returned unchanged.
		if (!mergeFlag) {
			return info;
		}
		
		
		String defaultTable = info.getValue("default-config");
		// A table file without default-config has no default configuration.
		if (defaultTable == null) {
			return info;
		}
		// A null result means the table opted out of defaults by naming one of the opt-out files.
		DataBus defTable = parseDefaultTableFile(fileName, defaultTable);
		if (defTable == null) {
			return info;
		}
		mergeConfig(info, defTable);
		return info;
	}
	
	/**
	 * 把table配置信息和缺省的配置信息进行合并
	 */
	private static void mergeConfig(DataBus tableDefine, DataBus defaultTable) {
		String value = null;
		String tname = null;
		
		// 配置具体的数据库名称
		value = tableDefine.getValue("database");
		// The table's own database wins, and the default fills it in only when it is missing or
		// empty.
		if (value == null || value.length() == 0) {
			value = defaultTable.getValue("database");
			if (value != null && value.length() != 0) {
				tableDefine.setValue("database", value);
			}
		}
		// Any failure here is swallowed, so a missing table-info leaves tname null and
		// mergeDefaultWhereClause later does nothing.
		try {
			DataBus tableInfo = tableDefine.getRecordset("table-info").get(0);
			DataBus defaultTableInfo = defaultTable.getRecordset("table-info").get(0);
			tname = tableInfo.getValue("name");
			
			if (defaultTableInfo != null) {
				value = defaultTableInfo.getValue("default-filter");
				if (value != null && value.length() != 0) {
					// The default filter is qualified with the table name, e.g. name "users" and
					// filter "status=1" give "users.status=1".
					value = new StringBuffer().append(tname).append(".").append(value).toString();
					tableInfo.setValue("default-filter", value);
				}
			}
		} catch (Exception e) {
		}
		
		// 合并字段定义部分
		Recordset list;
		try {
			list = defaultTable.getRecordset("column");
		} catch (TxnException e) {
			list = null;
		}
		
		String columnName = null;
		if (list != null) {
			Recordset columns;
			
			try {
				columns = tableDefine.getRecordset("column");
			} catch (TxnException e) {
				// A table with no columns gets a new recordset stored under "column", so the
				// default columns are added to it.
				columns = new Recordset();
				tableDefine.setValue("column", columns);
			}
			
			for (int ii = 0; ii < list.size(); ii++) {
				DataBus subData = list.get(ii);
				value = subData.getValue("replace");
				
				// 同名字段替换，否则追加
				columnName = subData.getValue("name");
				try {
					// A default column with the same name replaces the table's column at that
					// position; if the lookup or the set throws, the column is appended.
					int idx = columns.indexOf("name", columnName);
					columns.set(idx, subData);
				} catch (Exception e) {
					columns.add(subData);
				}
			}
		}
		// 缺省的function配置
		try {
			// Only functions declared in the table file get defaults; a default function with no
			// matching entry in the table is never added.
			list = tableDefine.getRecordset("function");
			if (list.size() <= 0) {
				list = null;
			}
		} catch (TxnException e) {
			list = null;
		}
		
		if (list != null) {
			for (int ii = 0; ii < list.size(); ii++) {
				DataBus subData = list.get(ii);
				mergeDefaultFunction(tname, subData, defaultTable);
			}
		}
	}
	
	/**
	 * 合并缺省的功能配置
	 */
	private static void mergeDefaultFunction(String tname, DataBus funcDefine, DataBus defaultTable) {
		// The default function is matched by func-type; any failure or no match leaves this
		// function untouched.
		String funcType = funcDefine.getValue("func-type");
		DataBus defaultFunction = null;
		try {
			Recordset list = defaultTable.getRecordset("function");
			defaultFunction = list.get("func-type", funcType);
		} catch (Exception e) {
		}
		
		if (defaultFunction == null) {
			return;
		}
		
		// 先合并最大显示记录数
		try {
			String value = funcDefine.getValue("max-record");
			// max-record is taken from the default only when the table leaves it empty.
			if (value == null || value.length() == 0) {
				value = defaultFunction.getString("max-record");
				funcDefine.setValue("max-record", value);
			}
		} catch (Exception e) {
		}
		
		// 合并显示字段
		try {
			String needColumn = defaultFunction.getValue("need-column");
			String disableColumn = defaultFunction.getValue("disbale-column");
			
			mergeFunctionColumn(funcDefine, needColumn, disableColumn);
		} catch (Exception e) {
		}
		
		// 合并默认的WHERE子句； 
		String defaultFilter = defaultFunction.getValue("default-filter"); 
		if (defaultFilter != null && defaultFilter.length() != 0) {
			mergeDefaultWhereClause(tname, funcDefine, defaultFilter);
		}
	}
	
	/**
	 * 合并列信息。
	 */
	private static void mergeFunctionColumn(DataBus funcDefine, String needColumn, String disableColumn) {
		// Starts from the table's column list, appends each needed column not already present,
		// then removes the disabled ones and joins the rest with commas, so "a,b" with need "b,c"
		// and disable "a" becomes "b,c".
		String columnList = funcDefine.getValue("column-list");
		StringArray columnLists = new StringArray();
		
		// 先把表中定义列加入
		columnLists.split(columnList, ",");
		if (needColumn != null && needColumn.length() != 0) {
			String[] needColumns = needColumn.split(",");
			for (int ii = 0; ii < needColumns.length; ii++) {
				String str = needColumns[ii].trim();
				if (columnLists.indexOf(str) < 0) {
					columnLists.add(str);
				}
			}
		}
		
		if (disableColumn != null && disableColumn.length() != 0) {
			String[] disableColumns = disableColumn.split(",");
			for (int ii = 0; ii < disableColumns.length; ii++) {
				String str = disableColumns[ii].trim();
				columnLists.remove(str);
			}
		}
		
		// 生成新的列表
		columnList = columnLists.meger(",");
		funcDefine.setValue("column-list", columnList);
	}
	
	/**
	 * 添加缺省的WHERE子句。
	 */
	private static void mergeDefaultWhereClause(String tname, DataBus funcDefine, String filter) {
		if (filter == null || tname == null) {
			return;
		}
		
		StringBuffer result = new StringBuffer("(");
		// Splits only on the lowercase " and ", e.g. tname "users" and filter "status=1 and del=0"
		// become "(users.status=1 and users.del=0)". Any existing function default-filter is
		// overwritten.
		String[] whs = filter.split(" and ");
		// Split can return an empty array, e.g. when the filter is only the separator.
		if (whs.length <= 0) {
			return;
		}
		for (int ii = 0; ii < whs.length; ii++) {
			String str = whs[ii].trim();
			
			if (ii > 0) {
				result.append(" and ");
			}
			result.append(tname);
			result.append(".");
			result.append(str);
		}
		result.append(")");
		funcDefine.setValue("default-filter", result.toString());
	}
	
	/**
	 * 根据指定的tableFileName文件名，以及缺省的配置文件名生成缺省的表配置信息；
	 * @param tableFileName String：表文件名
	 * @param defaultTable String：缺省表配置文件；
	 * @throws TxnException
	 */
	public static DataBus parseDefaultTableFile(String tableFileName, String defaultTable) throws TxnException {
		// The ".xml" suffix is added before the case-sensitive check, so "no" and "no.xml" both
		// mean there is no default configuration.
		if (!defaultTable.endsWith(".xml")) {
			defaultTable = new StringBuffer().append(defaultTable).append(".xml").toString();
		}
		
		if (defaultTable.compareTo("no.xml") == 0 || defaultTable.compareTo("nothing.xml") == 0
			|| defaultTable.compareTo("not.xml") == 0 || defaultTable.compareTo("false.xml") == 0) {
			// 已经设置为没有缺省配置；
			return null;
		}
		
		if (tableFileName != null) {
			// The default file sits in a "default" subfolder beside the table file, e.g.
			// ".../dao/users.xml" with "base" gives ".../dao/default/base.xml".
			int ptr = tableFileName.lastIndexOf("/");
			defaultTable = new StringBuffer().append(tableFileName.substring(0, ptr)).append("/default/").append(defaultTable).toString();
		} else {
			// With no table file the fallback path gets no root path prefix.
			defaultTable = new StringBuffer().append("/WEB-INF/classes/config/dao/default/").append(defaultTable).toString();
		}
		
		try {
			return parserDefaultDaoFile(defaultTable);
		} catch (TxnException e) {
			log.error(new StringBuffer().append("解析文件[").append(defaultTable).append("]时错误").toString(), e);
			throw e;
		}
	}
	
	/**
	 * 把指定文件的DAO表构件测试解析，并且返回结果；
	 * @param fileName String：文件名
	 * @return 已解析的配置表XML数据；
	 * @throws TxnException
	 */
	public static DataBus parserDaoFile(String fileName) throws TxnException {
		// Table files and default files are checked against different DTDs, so each must use the
		// element set of its own DTD.
		return XmlParser.parserXmlFile(fileName, DTD_RENSAZA_DAO);
	}
	
	/**
	 * 把指定的缺省DAO表配置文件解析，并且返回结果；
	 * @param fileName String：文件名
	 * @return 已解析的配置表XML数据；
	 * @throws TxnException
	 */
	public static DataBus parserDefaultDaoFile(String fileName) throws TxnException {
		return XmlParser.parserXmlFile(fileName, DTD_RENSAZA_DEFAULT_TABLE);
	}
	
	}
