package cn.rensaza.common.component.trace;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;

import java.util.Calendar;

import org.apache.log4j.Logger;

/** 运行状态跟踪 */
public class RuntimeData {

	protected static Logger log = TxnLogger.getLogger(RuntimeData.class.getName());
	/** 线程ID */
	protected String threadId = null;
	/** 启动的时间 */
	protected long startTime = 0;
	/** 交易代码 */
	protected String txnCode = null;
	/** 交易名字 */
	protected String txnName = null;
	/** 动作 */
	protected String action = null;
	/** 执行结果代码 */
	protected String errCode = null;
	/** 执行结果描述 */
	protected String errDesc = null;
	/** 执行的任务 */
	protected RuntimeTaskArray tasks = new RuntimeTaskArray();
	/** 执行时打开的数据库连接数 */
	protected int size = 0;
	/**
	 * Initial size 32: dbConnect() grows the array when it is full,
	 * because entries are never removed.
	 */
	protected ConnectionRuntimeData[] connections = new ConnectionRuntimeData[32];

	/** 构造器
	 * @param txnCode 交易代码
	 */
	protected RuntimeData(String txnCode) {
		threadId = ThreadValue.getThreadId();
		this.txnCode = txnCode;
		this.startTime = Calendar.getInstance().getTimeInMillis();
		String flowNo = ThreadValue.getFlowNo();
		// The start line is logged only once the thread has a flow number, which
		// ThreadValue.init() or setFlowNo() sets.
		if (flowNo != null) {
			StringBuffer lbuf = new StringBuffer();
	        lbuf.append("=========> 开始处理交易[");
	        lbuf.append(txnCode);
	        lbuf.append("]，流水号:");
	        lbuf.append(flowNo);
	        lbuf.append("，time:");
	        lbuf.append(String.valueOf(startTime));
	        log.info(lbuf.toString());
		}
	}

	/** 释放资源 */
	protected void release() {
		String flowNo = ThreadValue.getFlowNo();
		if (flowNo != null) {
			// Elapsed time in milliseconds, for example a start at 1000 and a stop at 1250 logs
			// 250.
			long stopTime = Calendar.getInstance().getTimeInMillis();
			StringBuffer lbuf = new StringBuffer();
	        lbuf.append(stopTime);
	        lbuf.append(" : 处理用户[");
	        lbuf.append(ThreadValue.getUserName());
	        lbuf.append("]的交易[");
	        lbuf.append(txnCode);
	        lbuf.append("]，流水号:");
	        lbuf.append(flowNo);
	        // The result code and description are added only when errCode was set.
	        if (this.errCode != null) {
				lbuf.append("]，响应吗[");
				lbuf.append(errCode);
				if (this.errDesc != null && this.errDesc.length() != 0) {
					lbuf.append(":");
					lbuf.append(errDesc);
				}
			}
	        lbuf.append("]，耗时:");
	        lbuf.append(String.valueOf(stopTime - this.startTime));
	        log.info(lbuf.toString());
		}
	}

	/** 设置结果
	 * @param errCode 结果代码
	 * @param errDesc 结果描述
	 */
	public void setResult(String errCode, String errDesc) {
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	/** 取得线程ID
	 * @return 线程ID
	 */
	public String getThreadId() {
		return threadId;
	}

	/** 设置线程ID
	 * @param threadId 线程ID
	 */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/** 取得交易代码
	 * @return 交易代码
	 */
	public String getTxnCode() {
		return txnCode;
	}

	/** 设置交易代码
	 * @param txnCode 交易代码
	 */
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}

	/** 取得交易名字
	 * @return 交易名字
	 */
	public String getTxnName() {
		return txnName;
	}

	/** 设置交易名字
	 * @param txnName 交易名字
	 */
	public void setTxnName(String txnName) {
		this.txnName = txnName;
	}

	/** 取得用户名
	 * @return 用户名
	 */
	public String getUserName() {
		String userName = ThreadValue.getUserName();
		if (userName == null) {
			// Only null becomes "anonymous"; an empty name from clearUserName() is returned as it
			// is.
			userName = "anonymous";
		}
		return userName;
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

	/** 取得应答码
	 * @return 应答码
	 */
	public String getErrCode() {
		return errCode;
	}

	/** 设置应答码
	 * @param errCode 应答码
	 */
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	/** 取得应答解释
	 * @return 应答解释
	 */
	public String getErrDesc() {
		return errDesc;
	}

	/** 设置应答解释
	 * @param errDesc 应答解释
	 */
	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	/** 取得动作
	 * @return 动作
	 */
	public String getAction() {
		return action;
	}

	/** 设置动作
	 * @param action 动作
	 */
	public void setAction(String action) {
		this.action = action;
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

	/** 开始任务
	   * @param taskName 任务名字
	   * @param taskInfo 任务记录
	   */
	public void startTask(String taskName, String taskInfo) {
		RuntimeTaskData task = new RuntimeTaskData(taskName, taskInfo);
		tasks.add(task);
	}

	/** 开始任务
	   * @param taskName 任务名字
	   * @param taskList 任务记录
	   */	
	public void startTask(String taskName, String[] taskList) {
		RuntimeTaskData task = new RuntimeTaskData(taskName, taskList);
		tasks.add(task);
	}

	/** 开始任务
	 * @param taskName 任务名字
	 */
	public void startTask(String taskName) {
		RuntimeTaskData task = new RuntimeTaskData(taskName);
		tasks.add(task);
	}

	/** 终止任务 */
	public void stopTask() {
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

	/** 取得数据库连接
	 * @return 数据库连接
	 */
	public ConnectionRuntimeData[] getConnections() {
		return connections;
	}

	/** 取得连接数
	 * @return 连接数
	 */
	public int getSize() {
		return size;
	}

	/** 数据库连接
	 * @param dbName 数据库名
	 */
	public ConnectionRuntimeData dbConnect(String dbName) {
		ConnectionRuntimeData conn = new ConnectionRuntimeData(dbName);
		// Connections are only ever appended; closing one sets its state but leaves it in the
		// array.
		if (size == connections.length) {
			ConnectionRuntimeData[] grown = new ConnectionRuntimeData[connections.length * 2];
			System.arraycopy(connections, 0, grown, 0, size);
			connections = grown;
		}
		connections[size++] = conn;
		return conn;
	}

	/** 数据库关闭 */
	public void dbClose(String dbName) {
		// Closes every open entry with this name, newest first. A null dbName on a stored
		// connection makes compareTo throw.
		for (int ii = size -1; ii >= 0; ii--) {
			if (connections[ii].getDbName().compareTo(dbName) == 0) {
				connections[ii].close();
			}
		}
	}

	/** 数据库关闭 */
	public void dbClose(String dbName, Throwable e) {
		for (int ii = size -1; ii >=0; ii--) {
			if (connections[ii].getDbName().compareTo(dbName) == 0) {
				connections[ii].close(e);
			}
		}
	}

	/** 取得数据库连接信息
	 * @param dbName 数据库名
	 * @return 连接信息
	 */
	public ConnectionRuntimeData getConnection(String dbName) {
		// Searches newest first, so if the name was connected twice the latest connection is
		// returned.
		for (int ii = size -1; ii >= 0; ii--) {
			if (connections[ii].getDbName().compareTo(dbName) == 0) {
				return connections[ii];
			}
		}
		return null;
	}

	/** 取得最后数据操作信息 */
	public RuntimeTaskData getLastTask() {
		// An unfinished transaction-level task wins; otherwise the newest connection with an
		// unfinished last task is used.
		RuntimeTaskData task = tasks.getLastTask();
		if (task != null && task.stopTaskTime == 0) {
			return task;
		}
		for (int ii = size -1; ii >= 0; ii--) {
			task = connections[ii].tasks.getLastTask();
			if (task != null && task.stopTaskTime == 0) {
				return task;
			}
		}
		return null;
	}
}
