package task;

/**
 * Reported by PeriodicTask when the main thread did not answer in time; its stack trace is the
 * main thread's at that moment.
 */
public class TaskException extends RuntimeException {
    public TaskException(String message, StackTraceElement[] mainThreadStack) {
        super(message);
        setStackTrace(mainThreadStack);
    }
}
