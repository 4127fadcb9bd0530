package listener;

/**
 * Parent of a message box list, told about selection and bulk actions in edit mode.
 */
public interface MessageBoxListener {

    void onSelected();

    void onDeselected();

    void onDeleted();

    void onRead();

    void onAllRead();
}
