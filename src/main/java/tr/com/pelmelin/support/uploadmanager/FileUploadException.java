package tr.com.pelmelin.support.uploadmanager;

/**
 * The upload server answered with a status outside 200-299.
 */
public class FileUploadException extends Exception {
    public FileUploadException(String message) {
        super(message);
    }
}
