/*
 * Callback with a start notification and an error carrying an integer code.
 */
package media;

public interface PlayerEventListener {
    void onStart();
    void onError(int code);
}
