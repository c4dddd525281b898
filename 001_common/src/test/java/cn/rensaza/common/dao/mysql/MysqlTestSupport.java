/*
 * Prepares the MariaDB test setup once and gives tests two helpers: table objects read through
 * TableFactory, and DataBus records built from name and value pairs.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.impl.TableFactory;

/**
 * 测试环境：与WebConfig.initConfig一样把jdbc/database记录放进Config，再按config/txn/plugin.xml
 * 注册插件(数据源在注册时建立)；表定义从类路径的config/dao/读取。数据库由scripts/mariadb.sh启动，
 * 地址可用系统属性rensaza.jdbc.url改变
 */
public class MysqlTestSupport
{
	/**
	 * Set only at the end of init, so a setup that threw is tried again by the next call.
	 */
	private static boolean ready = false;

	public static synchronized void init()
	{
		if (ready)
			return;
		DataBus db = new DataBus();
		db.setValue("name", "rensaza");
		db.setValue("type", "mysql");
		// The system property replaces only the URL; user and password stay fixed.
		db.setValue("url", System.getProperty("rensaza.jdbc.url", "jdbc:mariadb://localhost:3306/rensaza"));
		db.setValue("user", "rensaza");
		db.setValue("password", "rensaza");
		Recordset list = new Recordset();
		list.add(db);
		Config.getInstance().setJdbcConfig(list);
		PluginCollection.getInstance().loadModules();
		ready = true;
	}

	public static BaseTable table(String name) throws TxnException
	{
		init();
		// Each call runs init first, so a test can start with table() without a @BeforeClass.
		return TableFactory.getInstance().getTableObject(MysqlTestSupport.class, name);
	}

	/** 结束本线程的事务：回滚并关闭连接，测试之间互不影响 */
	public static void rollback() throws TxnException
	{
		ConnectFactory.getInstance().closeConnWithRollback();
	}

	public static DataBus data(String... nameValues)
	{
		DataBus data = new DataBus();
		// Arguments are read in pairs, so data("a", "1", "b", "2") sets a=1 and b=2; an odd count
		// ends in ArrayIndexOutOfBoundsException on the last name.
		for (int ii = 0; ii < nameValues.length; ii += 2)
			data.setValue(nameValues[ii], nameValues[ii + 1]);
		return data;
	}
}
