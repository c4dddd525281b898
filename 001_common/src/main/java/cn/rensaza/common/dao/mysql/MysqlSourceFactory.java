/*
 * Reads the jdbc database records from the system configuration and registers one MysqlSource per
 * record under its name field. The first record becomes the default source. lookup1 then resolves
 * names and uses the default for an empty one. Registration triggers init, and an init failure is
 * only logged.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.util.DaoConstants;
import cn.rensaza.common.dao.util.GenerateValue;

import java.sql.SQLException;

/**
 * <p>Description: 按rensaza-config的jdbc/database记录(name、type、url、user、password、value-class)
 * 建立连接源，第一个数据源是缺省数据源；支持mysql类型(MariaDB)</p>
 */
public class MysqlSourceFactory extends ConnectSourceFactory
{
	/**
	 * 插件在系统配置加载之后注册，注册时建立各个连接源
	 */
	public void register(String pluginName, Class pluginType)
	{
		super.register(pluginName, pluginType);
		try {
			init();
		}
		catch (SQLException e) {
			// Sources registered before the failing record stay available.
			log.error("初始化数据源时错误", e);
		}
	}

	public void init() throws SQLException
	{
		DataBus[] list = Config.getInstance().getJdbcConfig();
		if (list == null) {
			log.warn("没有配置数据库连接信息");
			return;
		}
		for (int ii = 0; ii < list.length; ii++) {
			String name = list[ii].getValue("name");
			String type = list[ii].getValue("type");
			// Every record needs a name and the mysql type; the first record without them stops
			// the loop with a SQLException.
			if (name == null || name.length() == 0 || !DaoConstants.DB_MYSQL.equals(type))
				throw new SQLException(DaoErrorConstants.JDBC_CONFIG_ERROR + "，数据源[" + name + "]的类型[" + type + "]不支持");

			MysqlSource source = new MysqlSource();
			source.setDbName(name);
			source.setDbServer(type);
			source.setConfig(list[ii]);
			String valueClass = list[ii].getValue("value-class");
			// Falls back to GenerateValue when no value class is configured.
			source.setValueClass(valueClass == null || valueClass.length() == 0 ? GenerateValue.class.getName() : valueClass);
			try {
				source.init();
			}
			catch (TxnException e) {
				// The TxnException is wrapped so init keeps its SQLException signature.
				throw new SQLException(e.getMessage(), e);
			}
			ds.put(name, source);
			if (defaultName == null)
				defaultName = name;
			log.info("建立数据源[" + name + "]");
		}
	}

	protected ConnectSource lookup1(String dataSource) throws TxnException
	{
		// A null or empty name picks the first registered source; an unknown name raises
		// DB_DATABASE_NOTFOUND.
		if (dataSource == null || dataSource.length() == 0)
			dataSource = defaultName;
		ConnectSource source = (ConnectSource) ds.get(dataSource);
		if (source == null)
			throw new TxnDataException(DaoErrorConstants.DB_DATABASE_NOTFOUND, "没有找到数据源[" + dataSource + "]");
		return source;
	}
}
