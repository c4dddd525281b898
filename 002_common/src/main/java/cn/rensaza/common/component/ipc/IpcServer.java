/*
 * Base for the worker thread behind an IpcPort. run calls init with the stored parameter and
 * registers the port in IpcManager. It then loops, taking requests, running doService and posting
 * each IpcResult to the requesting thread's ThreadValue. Subclasses supply init, doService and
 * finit, and the parameter, port and port name must be set before the thread starts; IpcManager
 * and the IpcPort constructor do this in that order. The loop ends on interruption or when
 * continueFlag is false, after which finit runs and the port is removed from IpcManager.
 */
package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;

import org.apache.log4j.Logger;

/**
 * IPC 通讯端口服务
 */
public abstract class IpcServer implements Runnable {
    protected static Logger log = TxnLogger.getLogger(IpcServer.class.getName());

    /**
     * Shared by every server and increased once per handled request; its value becomes the
     * thread's flow number, starting at 1.
     */
    protected static int fid = 1;
    
    /** 服务名称 */
    private Object portName = null;
    
    /** 服务端口 */
    private IpcPort port = null;
    
    /** 端口参数 */
    private Object parameter = null;
    
    /** 端口运行状态，用于停止端口服务 */
    private boolean continueFlag = true;
    
    /**
     * 构造函数
     */
    protected IpcServer() {
    }
    
    public IpcPort getPort() {
        return port;
    }

    public void setPort(IpcPort port) {
        this.port = port;
    }
    
    public Object getPortName() {
        return portName;
    }

    public void setPortName(Object portName) {
        this.portName = portName;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }
    
    /**
     * 设置消息循环状态
     */
    protected void setContinueFlag(boolean continueFlag) {
        this.continueFlag = continueFlag;
    }
    
    /**
     * 取消息循环状态
     */
    public boolean isContinueFlag() {
        return continueFlag;
    }
    
    /**
     * 启动监听线程
     * 调用doService进行实际的处理操作
     */
    public void run() {
        ThreadValue.setUserName("ipc");
        try {
            init(parameter);
        }
        catch(TxnException e) {
            // If init fails the thread ends before registering, so the port is never registered
            // under this name.
            return;
        }
        
        //注册当前IPC对象
        IpcManager.getInstance().register(portName, port);
        
        IpcResult result = null;
        IpcRequest request = null;
        while(true) {
            try {
                request = port.getRequest();
            }
            catch(InterruptedException e) {
                System.out.println("线程已经终止");
                break;
            }
            catch(Throwable ex) {
                log.error("取请求数据包时错误", ex);
                // Errors other than interruption are logged and the loop waits for the next
                // request.
                continue;
            }
            
            //处理请求
            try {
                ThreadValue.setFlowNo(String.valueOf(fid++));
                Object rst = doService(request.getData());
                result = new IpcResult(request.getId(), rst);
            }
            catch(TxnException e) {
                // Service exceptions travel back inside the result so recv rethrows them on the
                // caller's thread; other throwables are first wrapped as error 103111.
                result = new IpcResult(request.getId(), null);
                result.setException(e);
            }
            catch(Throwable ex) {
                result = new IpcResult(request.getId(), null);
                TxnException x = new TxnErrorException("103111:调用JAVA服务时异常错误", "调用服务时错误", ex);
                result.setException(x);
            }
            //返回结果
            try {
                request.getThreadValue().setIpcResult(result);
            }
            catch(InterruptedException e) {
                System.out.println("线程已经终止");
                break;
            }
            catch(Throwable ex) {
                log.error("设置应答数据时错误", ex);
            }
                        
            // Checked only after a request has been answered, so clearing the flag takes effect
            // only once another request arrives and is handled.
            if (continueFlag == false) break;
        }
        
        //移除自己
        finit();
        // Removal comes after finit, so the name stays registered until cleanup has run.
        IpcManager.getInstance().remove(portName);

        //运行结束
        if (continueFlag) {
            //状态继续，则非正常结束
        }
    }
    
    protected abstract void init(Object parameter) throws TxnException;
    
    protected abstract void finit();
    
    protected abstract Object doService(Object request) throws TxnException;
}
