package cn.rensaza.common.component.queue;

/**
 * The producer side of a pool. Both calls may block the calling thread and give up early only on
 * interruption.
 */
public interface Puttable {

    /**
     * Places the given element in the pool, if possible. If the element can be immediately
     * passed to a waiting thread, it is. Otherwise if there is space in the buffer, the element
     * is placed in the buffer, else the calling thread waits until a thread took the element from the buffer.
     *
     * @param item the element to add
     * @throws InterruptedException if interrupted while waiting
     */
    void put(Object item) throws InterruptedException;


    /**
     * Offers the given element into the pool, waiting up to the
     * specified wait time if necessary until a thread takes it.
     *
     * @param item    the element to add
     * @param timeout how long to wait before giving up
     * @return <tt>true</tt> if a thread picked up the item before
     *         the timeout expired.
     * @throws InterruptedException if interrupted while waiting
     */
    boolean offer(Object item, long timeout) throws InterruptedException;

}
