package exceptions;

/**
 * Thrown when a view's attributes contradict each other.
 */
public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
