/*
 * Declares an exception type that passes its message straight to Exception.
 */
package com.ralbetra.pushotp.helpers

class InvalidB32(msg: String) : Exception(msg)
