package tr.com.pelmelin.videochat.enumerations

/** Outcome of a dialog that holds the call screen (report, feedback, coin purchase). */
enum class CallScreenBlockingOperationResultType {
    REPORT_DISMISS,
    FEEDBACK_DISMISS,
    COIN_PURCHASE_FAIL
}
