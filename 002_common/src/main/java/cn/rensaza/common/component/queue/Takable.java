package cn.rensaza.common.component.queue;

/**
 * The consumer side of a pool. A null returned from poll means the wait ran out, so null cannot be
 * told apart from a stored null item.
 */
public interface Takable {

    /**
     * Take from the pool, waiting if necessary until an element is
     * available.
     *
     * @return the element
     * @throws InterruptedException if interrupted while waiting
     */
    Object take() throws InterruptedException;

    /**
     * Poll the pool, waiting up to the
     * specified wait time if necessary for an element to become
     * available.
     *
     * @param timeout how long to wait before giving up
     * @return the element, or <tt>null</tt> if the
     *         specified waiting time elapses before an element is present.
     * @throws InterruptedException if interrupted while waiting
     */
    Object poll(long timeout)
            throws InterruptedException;
}
