/*
 * Schedules and cancels runnables under a string id; either call may throw SchedulingException.
 */
package app.tasks;

import scheduling.SchedulingException;

public interface TaskScheduler {

    boolean isReady();

    void schedule(String id, Runnable runnable) throws SchedulingException;

    void cancel(String id, Runnable runnable) throws SchedulingException;

}
