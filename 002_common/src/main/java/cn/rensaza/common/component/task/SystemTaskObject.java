/*
 * Contract for deferred tasks: isTimeout reports due, process runs it.
 */
package cn.rensaza.common.component.task;

public interface SystemTaskObject {
    public boolean isTimeout();
    public void process();
}
