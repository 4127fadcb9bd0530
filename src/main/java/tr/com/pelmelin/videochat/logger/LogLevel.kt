package tr.com.pelmelin.videochat.logger

/** Severity of a video-chat log line; stored by name in the local log database. */
enum class LogLevel {
    INFO,
    WARNING,
    ERROR
}
