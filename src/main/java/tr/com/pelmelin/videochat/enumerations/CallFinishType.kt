package tr.com.pelmelin.videochat.enumerations

/** Why a random call ended. */
enum class CallFinishType {
    SELF_SKIP,
    SELF_EXIT,
    OTHER_EXIT,
    PAYMENT_FAILURE,
    REPORT,
    ON_ERROR
}
