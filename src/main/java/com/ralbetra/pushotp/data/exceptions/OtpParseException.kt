/*
 * Declares an exception type whose only payload is the message it is given.
 */
package com.ralbetra.pushotp.data.exceptions

class OtpParseException(message: String) : Exception(message)
