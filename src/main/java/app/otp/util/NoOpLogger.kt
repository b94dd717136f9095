/*
 * Implements Logger2 by discarding every call, so code that needs a logger can run silently.
 */
package app.otp.util

class NoOpLogger: Logger2 {
  override fun logInfo(tag: String, message: String) {
  }

  override fun logWarn(tag: String, message: String) {
  }

  override fun logDebug(tag: String, message: String) {
  }

  override fun logError(tag: String, message: String, exception: Throwable) {
  }

}
