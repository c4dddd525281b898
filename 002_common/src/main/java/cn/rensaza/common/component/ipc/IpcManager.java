package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;

/**
 * IPC 消息服务管理器
 * 用于保存所有注册的IPC Server 的列表
 */
public class IpcManager {
    /**
     * Maps each port name to the IpcPort its server thread registers once init succeeds.
     */
    private ConcurrentHashMap pool = new ConcurrentHashMap(); 
    
    /** 类对象 */
    private static IpcManager instance = new IpcManager();

    /**
     * 取当前对象
     */
    public static IpcManager getInstance() {
        return instance;
    }
    
    /**
     * 构造函数
     */
    private IpcManager() {
    }

    /**
     * 注册一个IPC Server
     * @param portName 服务名称
     * @param server 服务对象
     */
    public void register(Object portName, IpcPort server) {
        pool.put(portName, server);
    }
    
    /**
     * 删除一个IPC Server
     * @param portName 服务名称
     */
    public void remove(Object portName) {
        pool.remove(portName);
    }

    /**
     * 取得一个IPC Server 对象
     * @param portName 服务名称
     * @return 如果存在此服务号则返回IPC Server对象，否则返回null
     */
    public IpcPort getPort(Object portName) {
        return (IpcPort)pool.get(portName);
    }
    
    /**
     * 注册一个IPC服务
     * 如果服务端口已经被注册，则取出已经存在的IPC Server对象，否则建立一个新的IPC Server 对象并启动监听线程
     * @param portName 端口名称
     * @param clazz 业务类
     * @param parameter 传入参数
     * @throws TxnException
     */
    public static IpcPort startServer(Object portName, Class clazz, Object parameter) throws TxnException {
        IpcPort port = null;
        // A port only appears here after its server thread has run init, so two quick calls with
        // the same name can each build a server and the later registration replaces the earlier.
        port = (IpcPort)instance.getPort(portName);
        if (port != null) return port;
        
        IpcServer server = null;
        try {
            server = (IpcServer)clazz.newInstance();
        }
        catch(Exception e) {
            throw new TxnErrorException("101004:加载业务组件时错误", 
                    new StringBuffer().append("生成类[").append(clazz.getName()).append("]的实例时错误").toString(), e);
        }
        server.setParameter(parameter);
        // The IpcPort constructor starts the server thread, so the port is returned before it is
        // registered or initialised; requests sent early wait in its queue.
        port = new IpcPort(portName, server);
        return port;
    }
    
    /**
     * 注册一个IPC服务
     * 如果服务端口已经被注册，则取出已经存在的IPC Server对象，否则建立一个新的IPC Server 对象并启动监听线程
     * @param portName 端口名称
     * @param clazzName 业务类
     * @param parameter 传入参数
     * @throws TxnException
     */
    public static IpcPort startServer(Object portName, String clazzName, Object parameter) throws TxnException {
        IpcPort port = null;
        port = (IpcPort)instance.getPort(portName);
        if (port != null) return port;
        
        // Same flow as the Class overload, but the instance comes from TxnClassFactory by class
        // name.
        IpcServer server = (IpcServer)TxnClassFactory.getInstance().getObject(instance, clazzName);
        server.setParameter(parameter);
        port = new IpcPort(portName, server);
        return port;
    }
}
