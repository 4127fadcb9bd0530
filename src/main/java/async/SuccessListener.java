/*
 * Callback that Task2 calls with a non-null result, once per registration.
 */
package async;

public interface SuccessListener {

    void onSuccess(Object result);
}
