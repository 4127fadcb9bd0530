/*
 * Callback that receives an ErrorCause, called by Task2 once per registration.
 */
package async;

import errors.ErrorCause;

public interface ErrorListener {
    void deliverError(ErrorCause error);
}
