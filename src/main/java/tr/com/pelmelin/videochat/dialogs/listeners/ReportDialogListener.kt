/*
 * Dialog callback for submitting a user report with block, frame-capture and video-record choices.
 */
package tr.com.pelmelin.videochat.dialogs.listeners

interface ReportDialogListener : DialogListener {

    fun onReportClicked(
        reportMessage: String,
        blockUser: Boolean,
        captureFrame: Boolean,
        sendVideoRecord: Boolean
    )
}
