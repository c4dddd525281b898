/*
 * Times one operation on the current thread. The start time is taken when an instance is built,
 * and the stop time when one of the stopTask overloads runs. On stop, a debug line is logged, or
 * an error line when a throwable is passed. Then taskWarn compares the elapsed milliseconds with a
 * 5000 ms threshold and, when that is exceeded, builds an HTML table from the thread's RuntimeData
 * in ThreadMonitor and passes it to TraceLogger. The fields are plain mutable state with no
 * synchronization.
 */
package cn.rensaza.common.component.trace;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.component.util.DateUtil;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * 资源响应时间监控（线程数据）
 */
public class RuntimeTaskData {
	/**
	 * 日志
	 */
	protected static Logger log = TxnLogger.getLogger(RuntimeTaskData.class.getName());

	/**
	 * 操作执行时长预警值（单位：毫秒）
	 */
	private static final int TASK_WARN_TIME = 5000;

	/**
	 * 任务开始时间（单位为毫秒）
	 */
	protected long startTaskTime = 0;

	/**
	 * 任务结束时间（单位为毫秒）
	 */
	protected long stopTaskTime = 0;

	/**
	 * 资源名称
	 */
	protected String resourceName = null;

	/**
	 * 操作名称
	 */
	protected String taskName = null;

	/**
	 * 操作信息
	 */
	protected String taskInfo = null;

	/**
	 * 操作消息
	 */
	protected String message = null;

	/**
	 * 构造
	 * @param taskName [String]操作名称
	 */
	public RuntimeTaskData(String taskName) {
		// The clock is read at construction, so elapsed time counts from creating the object, not
		// from any later call; setStartTaskTime can override it.
		startTaskTime = Calendar.getInstance().getTimeInMillis();
		this.taskName = taskName;
	}

	/**
	 * 构造
	 * @param taskName [String]操作名称
	 * @param taskInfo [String]操作消息
	 */
	public RuntimeTaskData(String taskName, String taskInfo) {
		startTaskTime = Calendar.getInstance().getTimeInMillis();
		this.taskName = taskName;
		this.taskInfo = taskInfo;
	}

	/**
	 * 构造
	 * @param taskName [String]操作名称
	 * @param taskList [String[]]SQL语句
	 */
	public RuntimeTaskData(String taskName, String[] taskList) {
		startTaskTime = Calendar.getInstance().getTimeInMillis();
		this.taskName = taskName;
		// A null or empty list leaves taskInfo null, so the statement part is left out of both the
		// log line and the warning. With more than one entry only the first is kept, plus a
		// marker: {"a","b"} becomes "a ... ...".
		if (taskList != null) {
			if (taskList.length == 1) {
				this.taskInfo = taskList[0];
			} else if (taskList.length > 1) {
				this.taskInfo = taskList[0] + " ... ...";
			}
		}
	}

	/**
	 * 返回 启动操作的起始时间（单位为毫秒）
	 * @return [long]启动操作的起始时间（单位为毫秒）
	 */
	public long getStartTaskTime() {
		return startTaskTime;
	}

	/**
	 * 设置 启动操作的起始时间（单位为毫秒）
	 * @param startTaskTime [long]启动操作的起始时间（单位为毫秒）
	 */
	public void setStartTaskTime(long startTaskTime) {
		this.startTaskTime = startTaskTime;
	}

	/**
	 * 返回 终止操作的起始时间（单位为毫秒）
	 * @return [long]终止操作的起始时间（单位为毫秒）
	 */
	public long getStopTaskTime() {
		return stopTaskTime;
	}

	/**
	 * 设置 终止操作的起始时间（单位为毫秒）
	 * @param stopTaskTime [long]终止操作的起始时间（单位为毫秒）
	 */
	public void setStopTaskTime(long stopTaskTime) {
		this.stopTaskTime = stopTaskTime;
	}

	/**
	 * 返回 资源名称
	 * @return [String]资源名称
	 */
	public String getResourceName() {
		return resourceName;
	}

	/**
	 * 设置 资源名称
	 * @param resourceName [String]资源名称
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	/**
	 * 返回 操作信息
	 * @return [String]操作信息
	 */
	public String getTaskInfo() {
		return taskInfo;
	}

	/**
	 * 设置 操作信息
	 * @param taskInfo [String]操作信息
	 */
	public void setTaskInfo(String taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * 返回 操作名称
	 * @return [String]操作名称
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * 设置 操作名称
	 * @param taskName [String]操作名称
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * 操作消息
	 * @return [String]请求消息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置 操作消息
	 * @param message [String]请求消息
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 终止操作
	 */
	public void stopTask() {
		// stopTaskTime must be set before trace and taskWarn, because both compute stop minus
		// start.
		stopTaskTime = Calendar.getInstance().getTimeInMillis(); // 获得调用时间（单位为毫秒）
		if (log.isDebugEnabled()) {
			trace(null);
		}
		// The slow-operation check runs whatever the log level is, so warnings still appear when
		// debug logging is off.
		taskWarn();
	}

	/**
	 * 终止操作
	 * @param message [String]附加消息
	 */
	public void stopTask(String message) {
		// The message is stored before logging so that both the debug line and any warning table
		// show it.
		this.message = message;

		stopTaskTime = Calendar.getInstance().getTimeInMillis(); // 获得调用时间（单位为毫秒）
		if (log.isDebugEnabled()) {
			trace(null);
		}
		taskWarn();
	}

	/**
	 * 终止操作
	 * @param e [Throwable]异常对象
	 */
	public void stopTask(Throwable e) {
		stopTaskTime = Calendar.getInstance().getTimeInMillis(); // 获得调用时间（单位为毫秒）
		// A null throwable behaves like stopTask(). A non-null one is logged at error level even
		// when debug is off. The message is copied only after trace, so the error line shows any
		// earlier message, while the warning table shows the exception's message.
		if (e == null) {
			if (log.isDebugEnabled()) {
				trace(null);
			}
		} else {
			trace(e);
			this.message = e.getMessage();
		}
		taskWarn();
	}

	/**
	 * 操作耗时预警
	 */
	protected void taskWarn() {
		// The comparison is strict: exactly 5000 ms elapsed gives no warning, and 5001 ms does.
		long tm = stopTaskTime - startTaskTime;
		if (tm > TASK_WARN_TIME) {
			// If this thread has no entry yet, getData registers one with code "N/A", so r is not
			// null. That entry stays in the pool until ThreadMonitor.stopMonitor runs.
			RuntimeData r = ThreadMonitor.getData();
			StringBuffer s = new StringBuffer();
			s.append("<table cellspacing='0' cellpadding='4' border='1' bordercolor='#224466' width='100%'>\n");
			s.append("<tr>\n");
			s.append("<th>时间</th>\n");
			s.append("<th>线程</th>\n");
			s.append("<th>流水号</th>\n");
			s.append("<th>请求</th>\n");
			s.append("<th>动作</th>\n");
			s.append("</tr>\n");

			s.append("<tr>\n");
			s.append("<td>");
			s.append(DateUtil.longDateTime(startTaskTime));
			s.append("</td>\n");
			s.append("<td>");
			s.append(r.getThreadId());
			s.append("</td>\n");
			s.append("<td>");
			s.append(ThreadValue.getFlowNo());
			s.append("</td>\n");
			s.append("<td>");
			String action = r.getAction();
			if (action == null) {
				s.append("N/A");
			} else {
				s.append(action);
			}
			s.append("</td>\n");
			s.append("<td>");
			s.append(taskName);
			s.append("</td>\n");
			s.append("</tr>\n");

			// The header has five columns and this detail cell spans all of them. It holds the
			// elapsed milliseconds, then a line for each of resource, statement and result that is
			// non-null.
			s.append("<tr><td colspan='5'>\n");
			s.append("耗时：");
			s.append(tm);
			if (resourceName != null) {
				s.append("\n");
				s.append("<br>分类：");
				s.append(resourceName);
			}
			if (taskInfo != null) {
				s.append("\n");
				s.append("<br>语句：");
				s.append(taskInfo);
			}
			if (message != null) {
				s.append("\n");
				s.append("<br>结果：");
				s.append(message);
			}
			s.append("</td></tr></table>\n");

			// The single-argument trace writes the string as it is, because the table here is
			// already complete; the two-argument form would wrap it in another table.
			TraceLogger.trace(s.toString());
		}
	}

	/**
	 * 操作结束日志
	 * @param e [Throwable]异常对象
	 */
	protected void trace(Throwable e) {
		// Example: resource "db", task "query", info "select 1", 12 ms gives "[db] query ==>
		// select 1；操作耗时:12", with "；备注:" and the message added when a message is set.
		StringBuffer s = new StringBuffer(128);
		if (resourceName != null) {
			s.append("[");
			s.append(resourceName);
			s.append("] ");
		}
		s.append(taskName);
		if (taskInfo != null) {
			s.append(" ==> ");
			s.append(taskInfo);
		}

		s.append("；操作耗时:");
		s.append(stopTaskTime - startTaskTime);

		if (message != null) {
			s.append("；备注:");
			s.append(message);
		}

		// Without a throwable the line goes out at debug level; with one it goes out at error
		// level together with the stack trace.
		if (e == null) {
			log.debug(s.toString());
		} else {
			log.error(s.toString(), e);
		}
	}

}
