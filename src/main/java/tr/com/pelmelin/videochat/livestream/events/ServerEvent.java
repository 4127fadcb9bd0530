/*
 * Names the live-stream server events, each paired with the snake-case label that getLabel
 * returns; for example, PING maps to "ping".
 */
package tr.com.pelmelin.videochat.livestream.events;

public enum ServerEvent {

    PING("ping"),

    HOST_CREATED_STREAM("host_created_stream"),

    HOST_ENDED_STREAM("host_ended_stream"),

    USER_JOINED_CHANNEL("user_joined_channel"),

    USER_LEFT_CHANNEL("user_left_channel"),

    AGORA_ERROR("agora_error"),

    OTHER_ERROR("other_error"),

    CAMERA_CONNECTION_ERROR("camera_connection_error"),

    HOST_ANSWERED_VIEWER("host_answered_viewer");

    private final String label;

    ServerEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
