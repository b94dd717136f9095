/*
 * Holds the outcome of a QR scan. The state tracks progress, and code and reason hold result
 * details. All four fields take part in equality and hash.
 */
package app.model.display

import java.io.Serializable

/**
 * This is the display model that holds response values from the QR code scanner.
 */
class DisplayQRResponse(
    var state: QRResponseState,
    val firstOTP: String? = null,
    var code: Int? = null,
    var reason: String? = null
) : Serializable {

    enum class QRResponseState {
        COMPLETE_SUCCESS,
        COMPLETE_FAILED,
        PROCESSING
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayQRResponse) return false

        // state, code and reason are mutable, so equality and hash follow their current values,
        // and changing them while the object is a hash key leaves it under a stale hash.
        if (state != other.state) return false
        if (firstOTP != other.firstOTP) return false
        if (code != other.code) return false
        if (reason != other.reason) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + (firstOTP?.hashCode() ?: 0)
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (reason?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DisplayQRResponse(state=$state, firstOTP=$firstOTP, code=$code, reason=$reason)"
    }

}
