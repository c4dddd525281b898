/*
 * Joins the put and take sides of a queue into one type and adds peek, which declares no
 * InterruptedException.
 */
package cn.rensaza.common.component.queue;

public interface Channel extends Puttable, Takable {

    void put(Object item) throws InterruptedException;

    boolean offer(Object item, long timeout) throws InterruptedException;

    Object take() throws InterruptedException;

    Object poll(long timeout) throws InterruptedException;

    Object peek();
}
