package contract;

/**
 * A user a message can be addressed to.
 */
public interface MessageTarget {

	String getUserId();

	String getUsername();
}
