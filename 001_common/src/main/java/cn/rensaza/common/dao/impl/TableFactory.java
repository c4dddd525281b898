/*
 * Caches one DaoFileInfo per lowercase table name and builds BaseTable objects from those cached
 * configurations. The static block creates the single instance, and init loads DAO files supplied
 * by modules, keying each by the table name it declares. getTableConfig returns a cached
 * configuration or loads the file through TableDefine with default merging. The configuration then
 * becomes a DaoTable through the connection source named by its "database" value. reloadTable
 * re-parses entries whose file time check reports a change, and reloadModuleTable reruns init,
 * which replaces both maps.
 */
package cn.rensaza.common.dao.impl;

import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.iface.DaoFileInfo;
import cn.rensaza.common.dao.iface.DaoTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * 表配置工厂类，负责解析DAO配置文件得到BaseTable对象；
 *
 */
public class TableFactory {
	
	protected static final Logger log = TxnLogger.getLogger(TableFactory.class.getName());
	
	/**
	 * 保存配置文件中的数据库配置信息(DaoFileInfo的实例)；
	 */
	protected ConcurrentHashMap tableList = null;
	
	/**
	 * 保存模块中的DAO配置信息(String)；
	 */
	private HashMap moduleTables = null;
	
	private static TableFactory tableFactory = null;
	
	/**
	 * 获取配置工厂类的唯一实例；
	 * @return TableFactory：配置工厂类的实例；
	 */
	public static TableFactory getInstance() {
		return tableFactory;
	}
	
	/**
	 * 配置工厂类的构造函数；
	 */
	protected TableFactory() {
		
	}
	
	/**
	 * 类的初始化函数；
	 */
	public void init() {
		// Replacing both maps drops every cached entry, including ones loaded from files, before
		// the module tables are loaded again.
		tableList = new ConcurrentHashMap();
		moduleTables = new HashMap();
		
		loadModuleTable();
	}
	
	
	/**
	 * 根据指定的配置信息获取DaoTable对象；
	 * @param conf DataBus：指定的配置信息；
	 * @return DaoTable：表的配置描述信息；
	 * @throws TxnException
	 */
	protected DaoTable newDaoTable(DataBus conf) throws TxnException {
		String dbName = conf.getValue("database");
		
		// The "database" value selects the connection source, and that source builds the DaoTable,
		// so the DaoTable type depends on the database.
		ConnectSource cs = ConnectSourceFactory.lookup(dbName);
		return cs.createDaoTableObject(conf);
	}
	
	/**
	 * 根据指定的表名获取表的配置对象；
	 * @param tableName String：表名
	 * @throws TxnException
	 */
	public DaoTable getTableConfig(String tableName) throws TxnException {
		DaoFileInfo dao = null;
		DaoTable table = null;
		
		// The key is the bare table name, e.g. "Dao/Users.XML" becomes "users". Because ptr must
		// be above zero, "/users" keeps its leading slash.
		tableName = tableName.toLowerCase();
		String tname = tableName;
		if (tname.endsWith(".xml")) {
			tname = tname.substring(0, tname.length() - 4);
		}
		int ptr = tname.lastIndexOf('/');
		if (ptr > 0) {
			tname = tname.substring(ptr + 1);
		}
		Object obj = tableList.get(tname);
		if (obj != null) {
			// Locking the entry waits for a load that is still in progress; a null config after
			// the wait falls through to a fresh load.
			synchronized (obj) {
				table = ((DaoFileInfo)obj).getConfig();
			}
			if (table != null) {
				return table;
			}
		}
		
		// The new entry is published while its lock is held; a concurrent caller finding it
		// waits on that lock until loading finishes. If loading throws, the
		// entry is removed so the next call loads again.
		dao = new DaoFileInfo(tableName);
		synchronized (dao) {
			tableList.put(tname, dao);
			
			// 加载DAO配置文件
			String fileName = TableDefine.getTableFile(tableName);
			DataBus conf = null;
			try {
				conf = TableDefine.parserFile(fileName, true);
				table = newDaoTable(conf);
			} catch (TxnException e) {
				tableList.remove(tname);
				e.addMessage(new StringBuffer().append("加载DAO配置文件[").append(fileName).append("]时错误").toString());
				throw e;
			}
			dao.setConfig(table);
		}
		return table;
	}
	
	/**
	 * 解析模块中的DAO配置内容，并且把该配置对象保存到tableList中；
	 * @param fileName String：配置文件名
	 * @param fileTime long：文件时间
	 * @param data byte[]：配置文件的内容
	 * @throws TxnException
	 */
	private DaoTable addTableConfig(String fileName, long fileTime, byte[] data) throws TxnException {
		DataBus conf = null;
		try {
			// Module files are parsed from bytes without merging defaults, and they are keyed by
			// their declared table name, replacing any entry with that name.
			conf = TableDefine.parserTable(data);
		} catch (TxnException e) {
			e.addMessage(new StringBuffer().append("加载DAO配置文件[").append(fileName).append("]时错误").toString());
			throw e;
		}
		
		DaoTable table = newDaoTable(conf);
		
		String tableName = table.getTableName().toLowerCase();
		DaoFileInfo dao = new DaoFileInfo();
		dao.setTableName(tableName);
		dao.setConfig(table);
		dao.setFileTime(fileTime);
		
		moduleTables.put(fileName, tableName);
		tableList.put(tableName, dao);	
		return table;
	}
	
/**
 * 根据指定的表名获取DAO访问对象；
 * @param tableName String：表名
 * @return BaseTable：DAO访问对象；
 * @throws TxnException
 */
	
	public BaseTable getTableObject(Object parent, String tableName) throws TxnException {
		// Each call builds a new BaseTable from the shared cached DaoTable and initialises it with
		// that configuration.
		DaoTable conf = getTableConfig(tableName);
		BaseTable table = conf.getTableObject(parent);
		table.init(conf);
		
		return table;
	}
	
	/**
	 * 当检测到文件发生变化时，重新载入DAO配置文件；
	 */
	public void reloadTable() {
	
		Iterator tables = tableList.keySet().iterator();
		while (tables.hasNext()) {
			String name = (String) tables.next();
			DaoFileInfo dao = (DaoFileInfo)tableList.get(name);
			synchronized (dao) {
				// Only entries whose file time check returns true are re-parsed. On failure the
				// old configuration stays and the error is only logged.
				if (!dao.checkFileTime()) {
					continue;
				}
				// 加载DAO配置文件
				String fileName = TableDefine.getTableFile(name);
				try {
					DataBus conf = TableDefine.parserFile(fileName, true);
					dao.setConfig(newDaoTable(conf));
					
					log.info(new StringBuffer().append("重新加载数据表[").append(name).append("]的配置文件").toString());
				} catch (TxnException e) {
					log.error(new StringBuffer().append("加载DAO配置文件[").append(fileName).append("]时错误").toString(), e);
				}
			}
		}
	}
	
	/**
	 * 从模块中加载数据表配置信息。
	 */
	private void loadModuleTable() {
		ArrayList moduleTable = ModuleConfig.getInstance().getDaoList();
		// With no module list nothing is loaded; a file that fails is logged as a warning and
		// skipped, so the others still load.
		if (moduleTable == null) {
			return;
		}
		for (int ii = 0; ii < moduleTable.size(); ii++) {
			ModuleDataFile file = (ModuleDataFile)moduleTable.get(ii);
			try {
				addTableConfig(file.getFileName(), file.getLoadTime(), file.getData());
			} catch (TxnException e) {
				log.warn(new StringBuffer().append("从模块文件中加载数据库配置文件[").append(file.getFileName()).append("]时错误").toString(), e);
			}
		}
	}
	
	/**
	 * 重新加载模块中的数据表配置信息。
	 */
	public void reloadModuleTable() {
		
		init();
	}
	

	static {
		// The instance is built and initialised once when the class loads, and getInstance returns
		// it from then on.
		tableFactory = new TableFactory();
		
		tableFactory.init();
	}
	}
