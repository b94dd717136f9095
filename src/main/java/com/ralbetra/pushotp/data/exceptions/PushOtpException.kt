/*
 * Prefixes the message with the error type, e.g. "(PUSH_EXPIRED): msg"; the type itself isn't
 * stored.
 */
package com.ralbetra.pushotp.data.exceptions

class PushOtpException(type: ErrorType, message: String) :
  Exception("($type): $message") {
  enum class ErrorType {
    NO_MATCHING_TOKEN, NO_PUSH_INFO, PUSH_EXPIRED, OTHER
  }
}
