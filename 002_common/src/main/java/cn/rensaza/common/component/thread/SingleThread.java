/*
 * Runs a subclass's start() over and over, keeping only the newest instance of each concrete class
 * alive: run() stores this instance's creation stamp in SingleThreadPool under the class name and
 * rechecks it on each pass, so an instance whose stamp was overwritten logs a warning and stops.
 */
package cn.rensaza.common.component.thread;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.logger.TxnLogger;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.log4j.Logger;

/** 启动单线程的基类
 */
public abstract class SingleThread implements Runnable, Serializable {

	protected static Logger log = TxnLogger.getLogger(SingleThread.class.getName());
	private String clazzName = this.getClass().getName();
	private long stamp = Calendar.getInstance().getTimeInMillis();

	public void run() {
		// Registering here rather than in the constructor means the instance whose run() begins
		// last takes over, even if it was created earlier.
		SingleThreadPool.setThreadId(clazzName, new Long(stamp));
		init();
		while (true) {
			Long Id = SingleThreadPool.getThreadId(clazzName);
			if (Id != null && Id.longValue() == stamp) {
				try {
					// Until Config is ready, poll once a second without calling start().
					if (!Config.isReady()) {
						Thread.sleep(1000);
						continue;
					}
					start();
				} catch (InterruptedException e) {
					log.error("线程[" + clazzName + "]已经终止", e);
					break;
				} catch (Exception e) {
					log.error("线程[" + clazzName + "]执行错误", e);
				}
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(stamp);
				String tm
					= new StringBuffer().append(cal.get(Calendar.YEAR))
							.append("/").append(cal.get(Calendar.MONTH) + 1)
							.append("/").append(cal.get(Calendar.DAY_OF_MONTH))
							.append(" ").append(cal.get(Calendar.HOUR_OF_DAY))
							.append(":").append(cal.get(Calendar.MINUTE))
							.append(":").append(cal.get(Calendar.SECOND))
							.toString();
				log.warn(
					"["
						+ tm
						+ "]启动的线程["
						+ clazzName
						+ "]已经过期");
				break;
			}
		}
	}

	protected abstract void init();

	protected abstract void start() throws InterruptedException;
}
