package tr.com.pelmelin.videochat;

/**
 * Callbacks of the in-call report sheet: a reason picked (with whether reporting is enabled), the
 * sheet cancelled, shown or dismissed.
 */
public interface NdVideoChatInCallReportClickListener {

    void onReportClicked(String reason, boolean reportEnabled);

    void onCancelButtonClicked(boolean reportEnabled);

    void onShown();

    void onDismiss();
}
