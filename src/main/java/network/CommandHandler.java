package network;

import org.json.JSONObject;

/**
 * Receives the commands a server answer carries (see ApiClient2.dispatchCommands). The client calls
 * dispatchEvent; by default it goes on to onCallbackEvent and then handleCommand, so a warehouse,
 * a fragment forwarding to its activity, or the activity acting on the command each override the
 * step they take part in.
 */
public interface CommandHandler {

    default void dispatchEvent(String command, JSONObject data) {
        onCallbackEvent(command, data);
    }

    default void onCallbackEvent(String command, JSONObject data) {
        handleCommand(command, data);
    }

    default void handleCommand(String command, JSONObject data) {
    }
}
