/*
 * Keeps per-thread transaction state in a ThreadLocal: an ID from a shared counter, user name,
 * flow number, nesting depth, a map of values and a queue of IPC results. Most static accessors
 * create the state on first use, while getUserName and getFlowNo return null and
 * getTransactionDepth returns 0 when the thread has none yet. init() resets a thread's state for a
 * new transaction and gives it a fresh flow number.
 */
package cn.rensaza.common.component.thread;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.ipc.IpcResult;
import cn.rensaza.common.component.queue.LinkedQueue;

import java.util.HashMap;

/**
 * 线程变量
 */
public class ThreadValue {

	private static int serialNo = 10000;

	/**
	 * Synchronized so that concurrent threads never get the same number; the counter is
	 * incremented before it is returned, so the first ID is 10001.
	 */
	protected static synchronized int getSerialNo() {
		serialNo++;
		return serialNo;
	}

	private static ThreadLocal value = new ThreadLocal();

	/** 返回线程变量实例
	 * 
	 * @return 线程变量实例
	 */
	public static ThreadValue getInstance() {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		return var;
	}

	/** 初始化线程变量
	 */
	public static void init() {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		// threadID and userName are kept; everything else is replaced, so values and queued
		// results left from the previous transaction are dropped.
		var.flowNo = TxnConstants.getSerialNo();
		var.transactionDepth = 0;
		var.localValue = new HashMap();
		var.queue = new LinkedQueue();
	}

	private String threadID = null;
	private String userName = null;
	private String flowNo = null;
	private int transactionDepth = 0;
	private HashMap localValue = null;
	private LinkedQueue queue = null;

	public ThreadValue() {
		threadID = String.valueOf(getSerialNo());
		userName = null;
		flowNo = null;
		transactionDepth = 0;
		localValue = new HashMap();
		queue = new LinkedQueue();
	}

	/** 返回当前线程ID
	  * @return 当前线程ID
	  */
	public static String getThreadId() {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		return var.threadID;
	}

	/** 设置当前线程的用户名
	  * @param userName 用户名
	  */
	public static void setUserName(String userName) {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		// A null or empty name falls back to the thread ID, for example "10001".
		if (userName == null || userName.length() == 0) {
			/* 用线程ID作为用户名 */
			userName = var.threadID;
		}
		var.userName = userName;
	}

	/** 返回当前线程的用户名
	  * @return 当前线程的用户名
	  */
	public static String getUserName() {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			return null;
		}
		return var.userName;
	}

	/** 清除当前线程的用户名
	 */
	public static void clearUserName() {
		ThreadValue var = (ThreadValue) value.get();
		if (var != null) {
			// Set to empty rather than null, so afterwards getUserName returns an empty string,
			// not null.
			var.userName = "";
		}
	}

	/** 返回当前线程关联的交易流水号
	  * @return 当前线程关联的交易流水号
	  */
	public static String getFlowNo() {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			return null;
		}
		return var.flowNo;
	}

	/** 设置当前线程关联的交易流水号
	 * @param flowNo 设置当前线程关联的交易流水号
	 */
	public static void setFlowNo(String flowNo) {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		var.flowNo = flowNo;
	}

	/** 取得交易嵌套层次
	 * @return 交易嵌套层次
	 */
	public static int getTransactionDepth() {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			return 0;
		}
		return var.transactionDepth;
	}

	/** 设置交易嵌套层次
	 * @param transactionDepth 设置交易嵌套层次
	 */
	public static void setTransactionDepth(int transactionDepth) {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		var.transactionDepth = transactionDepth;
	}

	/** 取得本线程的数据值
	  * @return 本线程的数据值的哈希表
	  */
	public static HashMap getLocalValue() {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		return var.localValue;
	}

	/** 将一个进程通讯应答字串放到本线程的队列中
	  * @param body 进程通讯应答
	  * @exception InterruptedException 线程或父线程被中断
	  */
	public void setIpcResult(IpcResult body) throws InterruptedException {
		queue.put(body);
	}

	/** 取出一个进程通讯应答字串，本调用将阻塞，直到一个队列项可用为止。
	  * @return 进程通讯应答字串
	  * @exception InterruptedException 线程或父线程被中断
	  */
	public static IpcResult getIpcResult()	throws InterruptedException {
		ThreadValue var = (ThreadValue) value.get();
		if (var == null) {
			var = new ThreadValue();
			value.set(var);
		}
		// Blocks until another thread puts a result into this thread's queue through setIpcResult.
		return (IpcResult)var.queue.take();
	}
}
