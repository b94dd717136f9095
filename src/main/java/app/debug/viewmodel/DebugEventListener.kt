package app.debug.viewmodel

/**
 * To listen to the incoming dialog events and handle them.
 */
interface DebugEventListener {
    /**
     * code identifies the dialog; data maps button or textbox tags to values and may be null.
     */
    fun onEvent(success: Boolean, code: Int, data: Map<String, String>?)
}
