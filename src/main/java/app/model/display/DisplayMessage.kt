/*
 * Wraps a user-facing message and how it is shown. Equality and hash cover every field, including
 * the optional exception and the mutable wasSeenByUser flag, so a message marked as seen no longer
 * equals an unseen copy.
 */
package app.model.display

/**
 * Defines a wrapper around a message to be displayed to the user. A message is shown based
 * on its [MessageType].
 */
class DisplayMessage(
    val type: MessageType,
    val title: String? = null,
    val message: String,
    val exception: Throwable? = null,
    var wasSeenByUser: Boolean = false
) {

    enum class MessageType {
        DIALOG,
        TOAST
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayMessage) return false

        if (type != other.type) return false
        if (title != other.title) return false
        if (message != other.message) return false
        // Throwable keeps the default identity equals, so unless the exception class overrides it,
        // two messages match here only when they share the same exception instance or both hold
        // none.
        if (exception != other.exception) return false
        if (wasSeenByUser != other.wasSeenByUser) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + message.hashCode()
        result = 31 * result + (exception?.hashCode() ?: 0)
        // Setting wasSeenByUser flips this term from 0 to 1, which changes the hash of a message
        // already stored in a hash-based collection.
        result = 31 * result + (if (wasSeenByUser) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DisplayMessage(type=$type, title=$title, message=$message, exception=$exception, wasSeenByUser=$wasSeenByUser)"
    }

}
