/*
 * Stand-in for Expo's task scheduling exception (Expo's runtime needs React Native's, which cannot
 * run here): a scheduling failure that TaskScheduler declares.
 */
package scheduling;

public class SchedulingException extends Exception {
}
