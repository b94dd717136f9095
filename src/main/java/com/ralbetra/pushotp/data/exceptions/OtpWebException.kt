/*
 * Stores a numeric code and prefixes it to the message, e.g. "(404): Not found".
 */
package com.ralbetra.pushotp.data.exceptions

class OtpWebException(val code: Int, message: String) : Exception("($code): $message")
