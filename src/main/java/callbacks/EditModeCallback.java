package callbacks;

/**
 * A list screen that can leave its multi-select edit mode when told to.
 */
public interface EditModeCallback {

    void exitEditMode();
}
