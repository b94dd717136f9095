/*
 * Builds an otpauth TOTP URI with Uri.Builder, which encodes the label path and each query value;
 * the two push parameters follow the issuer only when they are non-null.
 */
package app.support.android.base.common.helpers

import android.net.Uri
import org.apache.commons.codec.binary.Base32

/**
 * Builds the otpauth://totp/ text of a generated token: the seed's bytes, Base32-encoded, are
 * its secret. The push user id and confirmation id are added only when given.
 */
fun swarmUrl(label: String, secretSeed: String, issuer: String, pushUserId: String?, pushConfirm: String?): String {
    // The seed's bytes are encoded and the '=' padding is trimmed: a one-byte seed gives two
    // characters plus six '=', which leaves two.
    val builder = Uri.Builder().scheme("otpauth").authority("totp").appendPath(label)
        .appendQueryParameter("secret", Base32().encodeAsString(secretSeed.toByteArray()).trimEnd('='))
        .appendQueryParameter("issuer", issuer)
    pushUserId?.let { builder.appendQueryParameter("x-push-userid", it) }
    pushConfirm?.let { builder.appendQueryParameter("x-push-confirm", it) }
    return builder.build().toString()
}
