/*
 * A deferred task that deletes one file once a delay has passed, meant to be queued in
 * SystemTaskList, which polls isTimeout and then calls process.
 */
package cn.rensaza.common.component.task;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class DeleteTempFile implements SystemTaskObject {
    protected static Logger log = TxnLogger.getLogger(DeleteTempFile.class.getName());
    //1分钟
    private static final long TIMEOUT = 1*60*1000L;
    /**
     * Absolute deadline in epoch milliseconds, fixed at construction.
     */
    private long taskTimeout = 0;
    private String fileName = null;
    
    public DeleteTempFile(String fileName){
        this.fileName = fileName;
        taskTimeout = TIMEOUT + Calendar.getInstance().getTimeInMillis();
    }
    
    /**
     * timeout is a delay in milliseconds counted from construction; for example 5000 makes the
     * file due five seconds after the task is created.
     */
    public DeleteTempFile(String fileName, long timeout){
        this.fileName = fileName;
        taskTimeout = timeout + Calendar.getInstance().getTimeInMillis();
    }

    public boolean isTimeout() {
        // Strictly greater: the task becomes due only after the deadline millisecond has passed.
        return Calendar.getInstance().getTimeInMillis() > taskTimeout;
    }

    public void process() {
        try{
            FileUtil.deleteFile(fileName);
        }catch(Exception e){
            //ignore
            log.warn( "删除文件[" + fileName + "]时错误");
        }
    }

    
}
