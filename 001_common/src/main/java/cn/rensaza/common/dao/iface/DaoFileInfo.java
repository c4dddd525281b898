/*
 * Tracks one cached DaoTable together with the XML file it came from, so callers can tell when the
 * cache must be loaded again. setConfig stores a table and records the file's modification time.
 * checkFileTime reports true when nothing is cached, or when the file has changed since then, in
 * which case it also clears the cache.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.Config;

import java.io.File;

/**
 * <p>
 * DaoFileInfo数据表配置更新信息管理类
 * </p>
 */
public class DaoFileInfo {
    /** DaoTable表名 */
    private String tableName = null;

    /** 配置文件名 */
    private String fileName = null;

    /** 配置文件最新修改时间 */
    private long fileTime = 0;

    /** 数据表的配置定义信息 */
    private DaoTable config = null;

    // 构造函数
    public DaoFileInfo() {
    }

    /**
     * Builds the path under WEB-INF/classes/config/dao and adds .xml when it is missing: "emp"
     * gives root/WEB-INF/classes/config/dao/emp.xml. With no root path, fileName stays null.
     */
    public DaoFileInfo(String daoName) {
        tableName = daoName;

        String rootPath = Config.getRootPath();
        if (rootPath == null)
            fileName = null;
        else {
            if (!daoName.endsWith(".xml"))
                daoName += ".xml";
            fileName = rootPath + "/WEB-INF/classes/config/dao/" + daoName;
        }
    }

    // 功能维护函数

    /**
     * 检查是否需要更新配置信息
     * 
     * @return 检查结果，true需要更新、false不需要更新
     */
    public boolean checkFileTime() {
        // An empty cache always needs loading. With no file name, a loaded config never expires,
        // and a deleted file does not expire it either.
        if (config == null) {
            fileTime = 0;
            return true;
        }
        if (fileName == null)
            return false;
        File cFile = new File(fileName);
        if (cFile.exists() && cFile.lastModified() > fileTime) {
            fileTime = 0;
            config = null;
            return true;
        }

        return false;
    }

    // Get/Set函数

    public DaoTable getConfig() {
        return config;
    }

    public void setConfig(DaoTable config) {
        this.config = config;

        // fileTime is 0 when the file is unknown or missing, so a file that appears later counts
        // as changed.
        if (this.fileName == null)
            fileTime = 0;
        else {
            File cFile = new File(this.fileName);
            if (cFile.exists()) {
                fileTime = cFile.lastModified();
            } else {
                fileTime = 0;
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }
}
