/*
 * Keeps one process-wide connection source factory and resolves data source names to ConnectSource
 * objects through it. A subclass becomes the shared instance when it is registered as a plugin,
 * and the static lookup then delegates to that subclass's lookup1. register must run before
 * lookup, because lookup always goes through the stored instance.
 */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;

import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 每一个数据源是一个类</p>
 */

public abstract class ConnectSourceFactory implements Plugin {
    protected static Logger log = TxnLogger.getLogger(ConnectSourceFactory.class.getName());
    protected String defaultName = null;   //缺省的数据源名称
    protected HashMap ds  = new HashMap();//数据源名称与数据源对象对应关系表
    
    private static ConnectSourceFactory instance=null;
	public static ConnectSourceFactory getInstance(){		
		return instance;
	}
	
	/**
	 * The newest registered factory replaces the previous one but first takes over its default
	 * name and its name-to-source map. Sources already known therefore stay reachable after a
	 * second registration.
	 */
	public void register(String pluginName,Class pluginType) {
		log.info("注册插件["+pluginName+"] ==> ["+pluginType.getName());
		try{
			if(instance!=null){
				this.defaultName = instance.defaultName;
				this.ds = instance.ds;
			}
			instance = this;
		}catch(Exception ex){
			log.error("初始化连接池时错误",ex);
		}
	}
/**
 * ConnectSourceFactory 构造子
 */
    public ConnectSourceFactory() {
    }
    /**
     * 取缺省的连接池名称
     * @return java.lang.String
     */
    public String getDefaultName() {
        return defaultName;
    }
    /**
     * 设置缺省的连接池名称
     * @param s java.lang.String
     */
    public void setDefaultName(String s) {
        defaultName = s;
    }
    /**
     * 初始化连接源工厂
     */
    public abstract void init() throws SQLException;
    /**
     * 根据数据源名称查找连接源
     * @param dataSource java.lang.String
     * @return ConnectSource
     */
    protected abstract ConnectSource lookup1(String dataSource)throws TxnException;

   
    public static ConnectSource lookup(String dataSource)throws TxnException{
    	return instance.lookup1(dataSource);
    }
}
