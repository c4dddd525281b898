/*
 * Carries one queued call: its id, its payload, the ThreadValue that receives the reply, and the
 * link to the next request in IpcQueue.
 */
package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.thread.ThreadValue;

/**
 * IPC消息服务的请求对象
 */
public class IpcRequest {
    /** 请求编号 */
    private String id = null;
    
    /** 请求内容 */
    private Object data = null;
    
    /** 线程对象 */
    private ThreadValue threadValue = null;
    
    /** 下一个指针 */
    private IpcRequest next = null;
    
    /**
     * 构造函数
     */
    private IpcRequest() {
    }
    
    /**
     * 构造函数
     */
    protected IpcRequest(String id, Object data) {
        this.id = id;
        this.data = data;
        // Captured when IpcPort.send builds the request, so IpcServer later hands the result to
        // the ThreadValue obtained on the sending thread, which is where recv reads it.
        this.threadValue = ThreadValue.getInstance();
    }
    
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public ThreadValue getThreadValue() {
        return threadValue;
    }

    public void setThreadValue(ThreadValue threadValue) {
        this.threadValue = threadValue;
    }

    public IpcRequest getNext() {
        return next;
    }

    public void setNext(IpcRequest next) {
        this.next = next;
    }
}
