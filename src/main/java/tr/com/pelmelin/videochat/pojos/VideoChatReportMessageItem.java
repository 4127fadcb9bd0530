package tr.com.pelmelin.videochat.pojos;

/**
 * A chat line of a call kept for a report: who sent it and its text.
 */
public class VideoChatReportMessageItem {

    private final String peerId;
    private final String message;

    public VideoChatReportMessageItem(String peerId, String message) {
        this.peerId = peerId;
        this.message = message;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getMessage() {
        return message;
    }
}
