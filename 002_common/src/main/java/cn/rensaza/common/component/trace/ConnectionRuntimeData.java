package cn.rensaza.common.component.trace;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.component.util.DateUtil;

import java.util.Calendar;

import org.apache.log4j.Logger;

/** 数据库连接运行状态跟踪 */
public class ConnectionRuntimeData {

	protected static Logger log = TxnLogger.getLogger(ConnectionRuntimeData.class.getName());
	/** 启动的时间 */
	protected long startTime = 0;
	/** 数据库名 */
	protected String dbName = null;
	/** 状态 */
	protected String stat = "连接";
	/** 执行的任务 */
	protected RuntimeTaskArray tasks = new RuntimeTaskArray();

	/** 构造器
	 * @param dbName 数据库名
	 */
	public ConnectionRuntimeData(String dbName) {
		this.startTime = Calendar.getInstance().getTimeInMillis();
		this.dbName = dbName;	
	    StringBuffer s = new StringBuffer();
	    s.append("[");
	    s.append(dbName);
	    s.append("] ");
	    s.append(DateUtil.longDateTime());
	    s.append(" 线程[");
	    // Calling getThreadId() creates the thread's value if it has none yet.
	    s.append(ThreadValue.getThreadId());
	    s.append("] 申请数据库连接");
		log.debug(s.toString());
	}

	/** 取得数据库名
	 * @return 数据库名
	 */
	public String getDbName() {
		return dbName;
	}

	/** 设置数据库名
	 * @param dbName 数据库名
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/** 取得开始时间
	 * @return 开始时间
	 */
	public long getStartTime() {
		return startTime;
	}

	/** 设置开始时间
	 * @param startTime 开始时间
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/** 取得状态
	 * @return 状态
	 */
	public String getStat() {
		return stat;
	}

	/** 设置状态
	 * @param stat 状态
	 */
	public void setStat(String stat) {
		this.stat = stat;
	}

	/** 取得任务
	 * @return 任务
	 */
	public RuntimeTaskArray getTasks() {
		return tasks;
	}

	/** 设置任务
	 * @param tasks 任务
	 */
	public void setTasks(RuntimeTaskArray tasks) {
		this.tasks = tasks;
	}

	/** 取得最后一个未结束的任务
	 * @return 任务
	 */
	public RuntimeTaskData getLastTask() {
		// Returns null both when there are no tasks and when the last task has already stopped,
		// meaning stopTaskTime is not 0.
		RuntimeTaskData task = tasks.getLastTask();
		if (task != null && task.stopTaskTime == 0) {
			return task;
		}
		return null;
	}

	/** 开始任务
	   * @param taskName 任务名字
	   * @param taskInfo 任务记录
	   */	
	public void startTask(String taskName, String taskInfo) {
		RuntimeTaskData task = new RuntimeTaskData(taskName, taskInfo);
		// Tags the task with the database name so it can be told apart from the transaction's own
		// tasks.
		task.setResourceName(dbName);
		tasks.add(task);
	}

	/** 开始任务
	   * @param taskName 任务名字
	   * @param taskList 任务记录
	   */	
	public void startTask(String taskName, String[] taskList) {
		RuntimeTaskData task = new RuntimeTaskData(taskName, taskList);
		task.setResourceName(dbName);
		tasks.add(task);
	}

	/** 开始任务
	 * @param taskName 任务名字
	 */
	public void startTask(String taskName) {
		RuntimeTaskData task = new RuntimeTaskData(taskName);
		task.setResourceName(dbName);
		tasks.add(task);
	}

	/** 终止任务 */
	public void stopTask() {
		// Only the most recent task is stopped, so start and stop calls have to be strictly
		// nested. With no tasks, getLastTask() returns null and this call throws
		// NullPointerException.
		tasks.getLastTask().stopTask();
	}

	/** 终止任务
	 * @param message 备注
	 */
	public void stopTask(String message) {
		tasks.getLastTask().stopTask(message);
	}

	/** 终止任务
	 * @param e 错误
	 */
	public void stopTask(Throwable e) {
		tasks.getLastTask().stopTask(e);
	}

	/** 数据库提交事务 */
	public void prepareCommit() {
		// A commit is recorded as an ordinary task; commit(e) ends it by stopping the last task.
		RuntimeTaskData task = new RuntimeTaskData("提交数据库事务");
		task.setResourceName(dbName);
		tasks.add(task);
	}

	/** 数据库提交事务
	 * @param e 错误
	 */
	public void commit(Throwable e) {
		// Stops whatever task was added last, so no other task may be started between
		// prepareCommit() and commit().
		tasks.getLastTask().stopTask(e);
	}

	/** 数据库回滚事务 */
	public void prepareRollback() {
		RuntimeTaskData task = new RuntimeTaskData("撤销数据库事务");
		task.setResourceName(dbName);
		tasks.add(task);
	}

	/** 数据库回滚事务 
	 * @param e 错误
	 */
	public void rollback(Throwable e) {
		// Same pairing rule as commit: this ends the task added by prepareRollback().
		tasks.getLastTask().stopTask(e);
	}

	/** 数据库连接关闭 */
	public void close() {
		stat = "关闭";
		StringBuffer st = new StringBuffer(128);
		st.append("[");
		st.append(dbName);
		st.append("] 线程[");
		st.append(ThreadValue.getThreadId());
		st.append("]关闭数据库连接");
		st.append("；连接时间:");
		st.append(DateUtil.longDateTime(startTime));
		st.append("；关闭时间:");
		st.append(DateUtil.longDateTime());
		log.info(st.toString());
	}

	/** 数据库连接关闭 
	 * @param e 错误
	 */
	public void close(Throwable e) {
		// Same as close() except that the error is logged with the message, still at info level.
		stat = "关闭";
		StringBuffer st = new StringBuffer(128);
		st.append("[");
		st.append(dbName);
		st.append("] 线程[");
		st.append(ThreadValue.getThreadId());
		st.append("]关闭数据库连接时错误");
		st.append("；连接时间:");
		st.append(DateUtil.longDateTime(startTime));
		st.append("；关闭时间:");
		st.append(DateUtil.longDateTime());
		log.info(st.toString(), e);
	}
}
