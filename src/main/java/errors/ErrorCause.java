package errors;

/**
 * The error a Task2 ends with.
 */
public class ErrorCause extends Exception {
}
