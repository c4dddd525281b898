package cn.rensaza.common.component.ldb;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

/**
 * 文件服务类
 */
public abstract class FileServer implements Plugin {
    /**
     * 插件的注册，由插件的管理器自动调用
     * @param name 插件名称
     * @param clazz 插件的实现类
     */
    public void register(String name, Class clazz) {
        // Registers under the FileServer class name, ignoring the given name, so the last
        // implementation registered is the one getInstance builds.
        PluginCollection.getInstance().register(FileServer.class.getName(), clazz);
    }
    
    /**
     * 取得一个文件服务对象
     * @param path 文件保存的路径
     * @param dbName 数据库连接的名字
     */
    public static FileServer getInstance(String path, String dbName) throws TxnException {
        // Each call initialises the object it gets with the given path and database name, so
        // callers should call release when done.
        FileServer fs = (FileServer)PluginCollection.getObject(FileServer.class.getName());
        fs.init(path, dbName);
        return fs;
    }
    
    /**
     * 初始化
     * @param path 文件保存的路径
     * @param dbName 数据库连接的名字
     */
    public abstract void init(String path, String dbName) throws TxnException;
    
    /**
     * 释放资源
     */
    public abstract void release() throws TxnException;
    
    /**
     * 保存文件
     * @param file 文件内容
     */
    public abstract void saveFile(FileContent file) throws TxnException;
    
    /**
     * 保存文件
     * @param fileName 文件名称
     * @param raw 内容
     */
    public void write(String fileName, byte[] raw) throws TxnException {
        // Wraps the name and bytes in a FileContent so every save goes through saveFile.
        FileContent file = new FileContent(fileName);
        file.setData(raw);
        saveFile(file);        
    }
    
    /**
     * 删除文件
     * @param fileName 文件名称 
     */
    public abstract void delete(String fileName) throws TxnException;
    
    /**
     * 取得指定名称的文件
     */
    public abstract FileContent getFile(String fileName) throws TxnException;
    
    public byte[] read(String fileName) throws TxnException {
        // Throws NullPointerException if getFile returns null for a missing file.
        FileContent file = getFile(fileName);
        return file.getData();
    }
    
    /**
     * 取得第一个文件
     */
    public abstract FileContent getFirst(String fileName) throws TxnException;
    
    /**
     * 读取下一个文件
     */
    public abstract FileContent getNext() throws TxnException;
}
