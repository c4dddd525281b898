/*
 * Appends HTML warning entries to one trace file, opened once when the class creates its single
 * instance. The constructor resolves the path and writes the HTML head only when the file did not
 * exist. It then writes a start-time marker on every startup. trace(long, String) wraps a message
 * in a four-column table with the thread's data, while trace(String) writes text as given. Both
 * flush after writing and ignore any error.
 */
package cn.rensaza.common.component.trace;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.component.util.FileUtil;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * 资源预警
 */
public class TraceLogger {
	/**
	 * 日志
	 */
	protected static Logger log = TxnLogger.getLogger(TraceLogger.class.getName());

	/**
	 * 跟踪日志文件名
	 */
	private static final String TRACE_LOGGER_FILENAME = "$resource/trace/log.warn.html";

	/**
	 * 日志输出流
	 */
	private OutputStreamWriter logWriter = null;

	/**
	 * 标准实例
	 */
	private static TraceLogger instance = new TraceLogger();

	/**
	 * 返回标准实例
	 * @return [TraceLogger]标准实例
	 */
	public static TraceLogger getInstance() {
		return instance;
	}

	/**
	 * 屏蔽构造
	 */
	private TraceLogger() {
		super();

		// log is declared before instance, so static initialization makes log ready before this
		// constructor runs and the catch block can use it.
		OutputStream os = null;
		try {
			String fileName = FileUtil.getFullName(TRACE_LOGGER_FILENAME);
			// Existence is checked before the file is opened, so the header decision reflects the
			// file as it was before this run.
			boolean isExist = FileUtil.exists(fileName);

			os = FileUtil.openAppendFile(fileName);
			// Entries are written in GBK.
			logWriter = new OutputStreamWriter(os, "GBK");

			if (!isExist) {
			   StringBuffer s = new StringBuffer();
			   s.append("<html>\n");
			   s.append("<head>\n");
			   s.append("<title>资源使用日志</title>\n");
			   s.append("<style type='text/css'>\n");
			   s.append("<!--\n");
			   s.append("body, table {font-family: arial,sans-serif; font-size: x-small;}\n");
			   s.append("th {background: #336699; color: #FFFFFF; text-align: left;}\n");
			   s.append("-->\n");
			   s.append("</style>\n");
			   s.append("</head>\n");
			   s.append("<body bgcolor='#FFFFFF' topmargin='6' leftmargin='6'>\n");
			   logWriter.write(s.toString());
			}
			logWriter.write("<br>监控开始时间：" + DateUtil.longDateTime() + "\n");
		} catch (Exception e) {
			// If anything fails here, the stream is closed and logWriter is either null or wraps a
			// closed stream. Later writes then fail inside trace's catch blocks, so tracing
			// silently does nothing.
			FileUtil.closeOutputStream(os);
			log.warn("打开资源日志文件时错误", e);
		}
	}

	/**
	 * 跟踪信息
	 * @param tm [long]时间
	 * @param message [String]跟踪日志信息
	 */
	public static void trace(long tm, String message) {
		try {
			// getData may register a monitor entry for this thread as a side effect.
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
			s.append(DateUtil.longDateTime(tm));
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
			s.append("</tr>\n");

			// The header has four columns here, so the message cell spans four.
			s.append("<tr><td colspan='4'>\n");
			s.append(message);
			s.append("</td></tr></table>\n");
			instance.logWriter.write(s.toString());
			// Each entry is flushed at once, so the file stays readable while the process runs.
			instance.logWriter.flush();
		} catch (Throwable e) {
		}
	}

	/**
	 * 跟踪信息
	 * @param message [String]跟踪日志信息
	 */
	public static void trace(String message) {
		try {
			// No markup is added, so the caller must pass complete HTML.
			instance.logWriter.write(message);
			instance.logWriter.flush();
		} catch (Throwable e) {
		}
	}
}
