/*
 * Wraps a QR scanner response in a Serializable holder whose equality, hash and text form come
 * only from that response. Java serialization of this holder works because the response type is
 * Serializable too.
 */
package app.model

import app.model.display.DisplayQRResponse
import java.io.Serializable

class TokenRegisterInfo(
    val response: DisplayQRResponse
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenRegisterInfo) return false

        if (response != other.response) return false

        return true
    }

    override fun hashCode(): Int {
        return response.hashCode()
    }

    override fun toString(): String {
        return "TokenRegisterInfo(response=$response)"
    }
}
