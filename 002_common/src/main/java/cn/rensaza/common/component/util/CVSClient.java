package cn.rensaza.common.component.util;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.context.Recordset;

import org.apache.log4j.Logger;

/**
 * 用于屏蔽对多版本存储系统的基本操作接口；
 */
public abstract class CVSClient implements Plugin {
    protected static Logger  log = TxnLogger.getLogger(CVSClient.class.getName());
    /**
     * Null until setLocalPath is called; implementations decide how a missing local path is
     * handled.
     */
    protected String localPath = null;
    /**
     * 获得已经设置的本地路径;
     * @return
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * 设置本地工作路径；
     * @param localPath
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 注成一个插件
     */
    public void register(String name, Class clazz) {
        // The name argument is ignored; the implementing class is always filed under the CVSClient
        // class name, so only one implementation can be registered at a time.
        PluginCollection.getInstance().register(CVSClient.class.getName(), clazz);
    }

    /**
     * 获得这个插件的单例；
     * @param connectionString
     * @return
     * @throws TxnException
     */
    public static CVSClient getInstance(String connectionString) throws TxnException {
        // Every call returns the same registered plugin object and re-runs init on it, so a later
        // connection string replaces the settings seen by earlier callers.
        CVSClient client = (CVSClient) PluginCollection.getObject(CVSClient.class.getName());
        client.init(connectionString);
        return client;
    }

    /**
     * 初始化这个插件；
     * @param connectionString
     */
    protected abstract void init(String connectionString);

    /**
     * 打开版本管理器；
     * @throws TxnException
     */
    public abstract void open() throws TxnException;

    /**
     * 关闭版本管理器；
     * @throws TxnException
     */
    public abstract void close() throws TxnException;

    /**
     * 获得最新版本文件列表；
     * @return
     * @throws TxnException
     */
    public abstract Recordset list(String module) throws TxnException;

    /**
     * 获得历史版本文件列表；
     * @return
     * @throws TxnException
     */
    public abstract Recordset history(String module) throws TxnException;

    /**
     * 检出指定的文件；
     * @param fileName
     * @return
     * @throws TxnException
     */
    public abstract String checkout(String fileName, boolean overwrite) throws TxnException;

    /**
     * 检出指定版本的文件；
     * @param fileName
     * @param version
     * @return
     * @throws TxnException
     */
    public abstract String checkout(String fileName, String version, boolean overwrite) throws TxnException;

    /**
     * 比较两个版本间文件的变更情况；
     * @param fileName 文件名
     * @param version1 源版本号
     * @param version2 目标版本号
     * @return
     * @throws TxnException
     */
    public abstract String compare(String fileName, String version1, String version2) throws TxnException;
}
