/*
 * Keeps one RuntimeData per thread id in a ConcurrentHashMap held by a single eagerly created
 * instance. startMonitor registers an entry, stopMonitor releases and removes it, and getData
 * looks an entry up and registers one when none exists. The two list methods gather either every
 * entry or the connections whose state equals "连接". They return null rather than an empty array.
 */
package cn.rensaza.common.component.trace;

import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.thread.ThreadValue;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 资源响应时间监控（数据池）
 */
public class ThreadMonitor {

	/**
	 * 标准实例
	 */
	private static ThreadMonitor instance = new ThreadMonitor();

	/**
	 * 返回标准实例
	 * @return [ThreadMonitor]标准实例
	 */
	public static ThreadMonitor getInstance() {
		return instance;
	}

	/**
	 * 屏蔽构造
	 */
	private ThreadMonitor() {
		super();
	}

	/**
	 * 数据池（ConcurrentHashMap）
	 */
	private ConcurrentHashMap threadPool = new ConcurrentHashMap();

	/**
	 * 返回数据池
	 * @return [ConcurrentHashMap]数据池
	 */
	public ConcurrentHashMap getThreadPool() {
		return threadPool;
	}

	/**
	 * 启动线程监控
	 * @param txnCode [String]交易代码
	 * @return [RuntimeData]运行时数据对象
	 */
	public static RuntimeData startMonitor(String txnCode) {
		String id = ThreadValue.getThreadId();
		RuntimeData data = new RuntimeData(txnCode);

		// put replaces any earlier entry for the same id without calling release on it.
		instance.threadPool.put(id, data);
		return data;
	}

	/**
	 * 终止线程监控
	 */
	public static void stopMonitor() {
		String id = ThreadValue.getThreadId();

		RuntimeData data = (RuntimeData) instance.threadPool.get(id);
		if (data != null) {
			// The entry is released before it is removed, and only when one exists, so calling
			// stopMonitor twice is harmless.
			data.release();
			instance.threadPool.remove(id);
		}
	}

	/**
	 * 返回当前线程的监控数据
	 * @return [RuntimeData]运行时数据对象
	 */
	public static RuntimeData getData() {
		String id = ThreadValue.getThreadId();

		RuntimeData data = (RuntimeData) instance.threadPool.get(id);
		if (data == null) {
			// Lazy registration means getData never returns null, but an entry created this way
			// stays until stopMonitor is called for this thread.
			data = startMonitor("N/A");
		}
		return data;
	}

	/**
	 * 返回所有线程监控数据
	 * @return [RuntimeData[]]运行时数据对象
	 */
	public static RuntimeData[] getThreadList() {
		ConcurrentHashMap tp = instance.threadPool;
		Iterator keys = tp.keySet().iterator();
		ArrayList t = new ArrayList();
		// Iteration over a ConcurrentHashMap is weakly consistent, so the result may miss or
		// include entries that other threads add or remove while it runs.
		while (keys.hasNext()) {
			t.add(tp.get(keys.next()));
		}
		// No monitored threads gives null, not an empty array, so callers must check for null.
		if (t.size() == 0) {
			return null;
		}
		RuntimeData[] list = new RuntimeData[t.size()];
		t.toArray(list);
		return list;
	}

	/**
	 * 返回处于连接状态的连接监控数据
	 * @return [ConnectionRuntimeData[]]运行时数据对象
	 */
	public static ConnectionRuntimeData[] getConnectionList() {
		ConcurrentHashMap tp = instance.threadPool;
		Iterator keys = tp.keySet().iterator();
		ArrayList conns = new ArrayList();
		while (keys.hasNext()) {
			RuntimeData t = (RuntimeData) tp.get(keys.next());
			ConnectionRuntimeData[] c = t.connections;
			// Only the first t.size slots of the connections array are read, and a connection is
			// kept only when its stat equals "连接".
			for (int jj = 0; jj < t.size; jj++) {
				if (c[jj].stat.compareTo("连接") == 0) {
					conns.add(c[jj]);
				}
			}
		}

		// As with getThreadList, no open connection gives null rather than an empty array.
		if (conns.size() == 0) {
			return null;
		}
		ConnectionRuntimeData[] r = new ConnectionRuntimeData[conns.size()];
		conns.toArray(r);
		return r;
	}

}
