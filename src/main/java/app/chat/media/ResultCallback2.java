/*
 * Single-method callback that hands one untyped result object to its receiver.
 */
package app.chat.media;

public interface ResultCallback2 {
    void onResult(Object extra);
}
