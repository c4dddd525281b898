/*
 * Connects callers to one IpcServer thread. callService takes a fresh id, send queues the request
 * and releases one semaphore permit, the server's getRequest takes a permit and dequeues, and recv
 * reads results through ThreadValue until one carries the matching id.
 */
package cn.rensaza.common.component.ipc;

import java.util.concurrent.Semaphore;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.thread.ThreadValue;

/**
 * IPC通讯端口对象
 */
public class IpcPort {
    /** 流水号发生器 */
    private static long flowNo = 1;

    private IpcQueue queue = new IpcQueue();

    /**
     * Starts with zero permits and gains one per queued request, so getRequest waits until
     * something is queued.
     */
    private Semaphore sem = new Semaphore(0);

    /**
     * 构造函数，私有，只能通过IpcManager生成
     */
    private IpcPort() {    
    }
    
    /**
     * 构造函数，只能通过IpcManager生成
     */
    protected IpcPort(Object portName, IpcServer server) {    
        server.setPort(this);
        server.setPortName(portName);
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
    }
    
    public void send(String id, Object data) {
        queue.add(id, data);
        sem.release();
    }
    
    protected IpcRequest getRequest() throws InterruptedException {
        sem.acquire();
        return queue.get();
    }
    
    public static Object recv(String id) throws TxnException {
        IpcResult result;
        do {
            try {
                result = ThreadValue.getIpcResult();
            }
            catch(InterruptedException e) {
                throw new TxnErrorException("103110:JAVA线程被中断", "线程已经中断", e);
            }
            // With a null id the first result is accepted; otherwise results with a different id
            // are dropped and the loop reads again.
            if (id == null) break;
        } while(result.getId().compareTo(id) != 0);
        TxnException ex = result.getException();
        if (ex != null) {
            throw ex;
        }
        return result.getData();
    }
    
    public Object callService(Object request) throws TxnException {
        String id = getId();
        send(id, request);
        return recv(id);
    }
    
    /**
     * Synchronized so concurrent callers get distinct ids; the counter is increased before use, so
     * the first id is "2".
     */
    private static synchronized String getId() {
        flowNo++;
        return String.valueOf(flowNo);
    }
}
