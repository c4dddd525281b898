/*
 * Process-wide map from a class name to the stamp of the one instance allowed to run; setThreadId
 * overwrites any earlier entry, and getThreadId returns null for a name never set.
 */
package cn.rensaza.common.component.thread;

import java.util.concurrent.ConcurrentHashMap;

public class SingleThreadPool {

	private ConcurrentHashMap pool = new ConcurrentHashMap();
	private static SingleThreadPool instance = new SingleThreadPool();

	public static SingleThreadPool getInstnace() {
		return instance;
	}

	private SingleThreadPool() {
	}

	public static void setThreadId(String clazzName, Long threadId) {
		instance.pool.put(clazzName, threadId);
	}

	public static Long getThreadId(String clazzName) {
		return (Long) instance.pool.get(clazzName);
	}
}
