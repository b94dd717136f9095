/*
 * Declares a plain exception type that carries neither a message nor a cause.
 */
package com.ralbetra.pushotp.data.exceptions

class OtpParameterException : Exception()
