/*
 * Serializable record of one pending push request with its group, user, service and expiry.
 */
package app.model.push

import java.io.Serializable
import java.util.Objects

data class PushInfo(
    val version: String,
    val requestGroupId: String,
    val target: String?,
    val xPushUser: String,
    val username: String,
    val requestId: String,
    val service: String,
    var expires: Long,
    val tmpIgnoreTarget: String?
) : Serializable {

    /**
     * Version "0" is never missing; "1" is missing if tmpIgnoreTarget is "1" or target is null, so
     * an empty target counts as present; other versions treat null or empty as missing.
     */
    fun isTargetMissing(): Boolean {
        if (this.version == "0") {
            return false
        }
        if (this.version == "1") {
            return this.tmpIgnoreTarget == "1" || this.target == null
        }
        return this.target.isNullOrEmpty()
    }

    // Hashes by request id only; equals still compares all fields
    override fun hashCode(): Int {
        return Objects.hash(requestId)
    }
}
