/*
 * Returns the secret unchanged when the whole string is Base32 text; null, empty or any other
 * input throws InvalidB32 with the value in its message.
 */
package app.helpers

import com.ralbetra.pushotp.helpers.InvalidB32

/**
 * Returns the secret when it is Base32 text (letters A to Z in either case and digits 2 to 7,
 * optionally padded with '='), and throws [InvalidB32] otherwise.
 */
fun validateBase32Secret(secret: String?): String {
    if (secret == null || !secret.matches(Regex("[A-Za-z2-7]+=*"))) {
        throw InvalidB32("not a Base32 secret: $secret")
    }
    return secret
}
