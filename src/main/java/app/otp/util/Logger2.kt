/*
 * Defines tagged info, warning, debug and error logging, with a throwable attached to errors.
 */
package app.otp.util

interface Logger2 {
  fun logInfo(tag: String, message: String)
  fun logWarn(tag: String, message: String)
  fun logDebug(tag: String, message: String)
  fun logError(tag: String, message: String, exception: Throwable)
}
