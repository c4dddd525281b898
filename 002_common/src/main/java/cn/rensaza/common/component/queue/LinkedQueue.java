/*
 * Adapts an unbounded LinkedBlockingQueue to the Channel interface and passes each millisecond
 * timeout as TimeUnit.MILLISECONDS.
 */
package cn.rensaza.common.component.queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 无界的先进先出队列，take在队列为空时阻塞；超时以毫秒计
 */
public class LinkedQueue implements Channel {

	/**
	 * With no capacity bound, put and offer never wait for space; LinkedBlockingQueue rejects null
	 * items.
	 */
	private LinkedBlockingQueue queue = new LinkedBlockingQueue();

	public void put(Object item) throws InterruptedException {
		queue.put(item);
	}

	public boolean offer(Object item, long timeout) throws InterruptedException {
		return queue.offer(item, timeout, TimeUnit.MILLISECONDS);
	}

	public Object take() throws InterruptedException {
		return queue.take();
	}

	public Object poll(long timeout) throws InterruptedException {
		// Returns null when the timeout passes and no item has arrived.
		return queue.poll(timeout, TimeUnit.MILLISECONDS);
	}

	public Object peek() {
		return queue.peek();
	}
}
