/*
 * Represents a token row for display, with equality based on content rather than identity.
 */
package app.model.display

import java.util.Date
import java.util.Objects

class DisplayToken(
    val secret: String,
    var label: String,
    var issuer: String? = null,
    val pushUserId: String? = null,
    val dateAdded: Date? = null,
    var error: DisplayTokenError? = null,
    var xPushConfirm: String? = null,
    var deleteModeOn: Boolean? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required rather than an is check, so an instance of a subclass
        // never equals a DisplayToken.
        if (javaClass != other?.javaClass) return false

        other as DisplayToken

        if (secret != other.secret) return false
        if (label != other.label) return false
        if (issuer != other.issuer) return false
        if (pushUserId != other.pushUserId) return false
        // error is compared through DisplayTokenError's field-wise equals. dateAdded and
        // deleteModeOn are left out of both equals and hashCode, so tokens that differ only in
        // those fields are equal.
        if (error != other.error) return false
        if (xPushConfirm != other.xPushConfirm) return false

        return true
    }

    override fun hashCode(): Int {
        // Objects.hash accepts null fields and counts each as 0 in the combined value.
        return Objects.hash(secret, label, issuer, pushUserId, error, xPushConfirm)
    }

    override fun toString(): String {
        return "DisplayToken(secret=$secret, label=$label, issuer=$issuer, pushUserId=$pushUserId, dateAdded=$dateAdded, error=$error, xPushConfirm=$xPushConfirm, deleteModeOn=$deleteModeOn)"
    }

}
