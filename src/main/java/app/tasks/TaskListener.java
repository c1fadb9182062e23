/*
 * Callbacks given a task's info when that task starts and when it stops.
 */
package app.tasks;

import taskmodel.TaskInfo;

public interface TaskListener {

    void notifyStarted(TaskInfo task);

    void notifyStopped(TaskInfo task);

}
