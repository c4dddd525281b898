/*
 * Singleton queue of deferred tasks. addSystemTask appends to newTaskList under lock_. Each
 * process call moves those new tasks into waitingTasks and runs and removes every waiting task
 * whose isTimeout returns true. waitingTasks is read and changed only by process, outside the
 * lock.
 */
package cn.rensaza.common.component.task;

public class SystemTaskList {
    private final Object lock_ = new Object();
    private SystemTaskArray newTaskList = new SystemTaskArray();
    private SystemTaskArray waitingTasks = new SystemTaskArray();

    private SystemTaskList(){
    }

    private static SystemTaskList instance = new SystemTaskList();

    public static SystemTaskList getInstance(){
        return instance;
    }

    public static void addTask(SystemTaskObject task){
        instance.addSystemTask(task);
    }

    public void addSystemTask(SystemTaskObject task){
        synchronized (lock_){
            newTaskList.add(task);
        }
    }

    public void process(){
        synchronized (lock_){
            if(newTaskList.size() > 0){
                waitingTasks.add(newTaskList);
                // the new tasks are now waiting; start a fresh list
                newTaskList = new SystemTaskArray();
            }
        }
        //处理等待的任务
        int taskNumber = waitingTasks.size();
        // Walking from the end lets remove(ii) shift only indices already visited; with three
        // tasks where 2 and 0 expire, removing 2 leaves 0 and 1 untouched. Tasks not yet due stay
        // for a later call.
        for (int ii = taskNumber -1; ii >= 0; ii--){
            SystemTaskObject task = waitingTasks.get(ii);
            if(task.isTimeout()){
                task.process();
                waitingTasks.remove(ii);
            }
        }
    }
}
