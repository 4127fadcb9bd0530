/*
 * Callback that is told when an operation was cancelled.
 */
package async;

public interface CancelListener {

    void onCancel();
}
