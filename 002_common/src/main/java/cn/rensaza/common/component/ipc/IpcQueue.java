/*
 * Holds pending requests as a first-in first-out list linked through each request's next pointer;
 * synchronized so sending threads and the server thread can share it.
 */
package cn.rensaza.common.component.ipc;

/**
 * IPC请求队列
 */
public class IpcQueue {
    private IpcRequest head = null;
    private IpcRequest tail = null;

    /**
     * 构造函数，只能通过IpcPort建立
     */
    protected IpcQueue() {
    }
    
    public synchronized void add(String id, Object data) {
        IpcRequest body = new IpcRequest(id, data);
        if (head == null) {
            head = body;
            tail = body;
        }
        else {
            tail.setNext(body);
            tail = body;
        }
    }
    
    public synchronized IpcRequest get() {
        if (head == null) {
            return null;
        }
        IpcRequest result = head;
        head = head.getNext();
        // Clearing tail when the last entry leaves lets the next add start a fresh list.
        if (head == null) tail = null;
        return result;
    }
}
