package tr.com.pelmelin.videochat.request;

/**
 * Where a queued Request stands; a new Request starts out Waiting.
 */
public enum RequestStatus {
	Waiting
}
