/*
 * Describes an action for the webview: optional content beside the request type, plus a mutable
 * requestExecuted flag. Equality and hash cover all three fields.
 */
package app.model.display

/**
 * This is the model object that represents an action request for the webview being shown to
 * the user.
 */
class WebviewActionRequest(
    val requestType: WebviewRequestType,
    val requestContent: String? = null,
    var requestExecuted: Boolean = false
) {

    enum class WebviewRequestType {
        REFRESH_REQUEST,
        NEW_URL_REQUEST,
        BACK_STACK_COUNT,
        BACK_BUTTON_PUSH
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebviewActionRequest) return false

        if (requestType != other.requestType) return false
        // requestContent is optional; null on both sides counts as equal, and a null value adds 0
        // to the hash.
        if (requestContent != other.requestContent) return false
        if (requestExecuted != other.requestExecuted) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestType.hashCode()
        result = 31 * result + (requestContent?.hashCode() ?: 0)
        // Marking the request executed flips this term from 0 to 1, so an executed request neither
        // equals nor hashes like its pending copy.
        result = 31 * result + (if (requestExecuted) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "WebviewActionRequest(requestType=$requestType, requestContent=$requestContent, requestExecuted=$requestExecuted)"
    }

}
