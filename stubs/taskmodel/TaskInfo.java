/*
 * Stand-in for Expo's task manager TaskInfo (Expo's runtime needs React Native's, which cannot run
 * here): a task that TaskListener is told about; nothing reads its members here.
 */
package taskmodel;

public class TaskInfo {
}
