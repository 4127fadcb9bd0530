@file:JvmName("LoggerKt")

package tr.com.pelmelin.videochat.logger

/**
 * The logger the whole video-chat module writes to: each line is stored in the local log database
 * (uploaded later through videochat/locallogs) and passed on to the debug-only DefaultLogger.
 */
val activeLogger: Logger = DBLogger.create(DefaultLogger())
