/*
 * Runs the shared SystemTaskList on a background daemon thread: each call to start does one
 * processing pass and then sleeps one second, even when the pass throws.
 */
package cn.rensaza.common.component.task;

import cn.rensaza.common.component.thread.SingleThread;

/**
 * <p>Description: 系统任务线程，系统就绪后每秒处理一次SystemTaskList中到期的任务</p>
 * 只有这一个线程调用SystemTaskList.process；重新启动时旧的线程自动停止
 */
public class SystemTaskThread extends SingleThread {

	private static final long serialVersionUID = 200704290101002004L;

	/**
	 * 启动后台线程
	 */
	public static void startThread() {
		Thread thread = new Thread(new SystemTaskThread(), "SystemTaskThread");
		// Daemon, so this thread alone does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	protected void init() {
	}

	protected void start() throws InterruptedException {
		try {
			SystemTaskList.getInstance().process();
		} finally {
			// 任务出错时也等待一秒再处理下一次
			Thread.sleep(1000);
		}
	}
}
