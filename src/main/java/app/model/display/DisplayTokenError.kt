/*
 * Holds an optional error code and reason for a token. Equality and hash use both fields, so two
 * errors with null code and null reason are equal.
 */
package app.model.display

class DisplayTokenError(var code: Int? = null, var reason: String? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayTokenError) return false

        if (code != other.code) return false
        if (reason != other.reason) return false

        return true
    }

    override fun hashCode(): Int {
        // A null code starts the hash at 0.
        var result = code?.hashCode() ?: 0
        result = 31 * result + (reason?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DisplayTokenError(code=$code, reason=$reason)"
    }

}
