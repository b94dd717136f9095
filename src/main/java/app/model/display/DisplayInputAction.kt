/*
 * Models a dialog request shown to the user. Equality covers every field, including the nested
 * prompt list and the mutable actionComplete flag. Because actionComplete takes part in equals and
 * hashCode, changing it while the object is a hash set member or map key leaves the entry under a
 * stale hash.
 */
package app.model.display

/**
 * Defines a display model object for the input action dialog being shown to the user.
 */
class DisplayInputAction(
    val type: InputActionType,
    @JvmField val identifier: Int,
    val title: Int? = null,
    val message: Int? = null,
    val messageStr: String? = null,
    val okButtonText: Int? = null,
    val cancelButtonText: Int? = null,
    val inputPrompts: List<InputPrompt>,
    @JvmField var actionComplete: Boolean = false
) {
    /**
     * Picks the form of the dialog; the constants carry no data and compare by identity.
     */
    enum class InputActionType {
        INPUT_DIALOG,
        LIST_SELECT,
        BUTTON_SELECT
    }

    /**
     * One prompt in the dialog, compared on all three fields; a null prompt still matches another
     * null prompt.
     */
    class InputPrompt(
        val dataTag: String,
        val defaultText: String,
        val prompt: Int?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InputPrompt) return false

            if (dataTag != other.dataTag) return false
            if (defaultText != other.defaultText) return false
            if (prompt != other.prompt) return false

            return true
        }

        /**
         * Combines the field hashes with the multiplier 31; for example, a dataTag hash of 1, a
         * defaultText hash of 2 and a null prompt give (31*1+2)*31+0 = 1023.
         */
        override fun hashCode(): Int {
            var result = dataTag.hashCode()
            result = 31 * result + defaultText.hashCode()
            result = 31 * result + (prompt?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "InputPrompt(dataTag=$dataTag, defaultText=$defaultText, prompt=$prompt)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayInputAction) return false

        if (type != other.type) return false
        if (identifier != other.identifier) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (messageStr != other.messageStr) return false
        if (okButtonText != other.okButtonText) return false
        if (cancelButtonText != other.cancelButtonText) return false
        // List equality checks element by element in order using InputPrompt.equals, so the same
        // prompts in a different order make two actions unequal.
        if (inputPrompts != other.inputPrompts) return false
        if (actionComplete != other.actionComplete) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // identifier is a non-null Int and is added as its own value rather than through hashCode.
        result = 31 * result + identifier
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (messageStr?.hashCode() ?: 0)
        result = 31 * result + (okButtonText?.hashCode() ?: 0)
        result = 31 * result + (cancelButtonText?.hashCode() ?: 0)
        result = 31 * result + inputPrompts.hashCode()
        // The flag adds 1 or 0, so marking the action complete changes its hash.
        result = 31 * result + (if (actionComplete) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DisplayInputAction(type=$type, identifer=$identifier, title=$title, message=$message, messageStr=$messageStr, okButtonText=$okButtonText, cancelButtonText=$cancelButtonText, inputPrompts=$inputPrompts, actionComplete=$actionComplete)"
    }
}
