package tr.com.pelmelin.videochat.logger

/**
 * Writes a line to the given logger at INFO level.
 */
object LogUtils {
    fun log(logger: Logger, message: String) {
        logger.log(message, LogLevel.INFO)
    }
}
