/*
 * Collects the dialog's text fields as a map from tag to text, sends it to the event listener,
 * marks the action complete and closes the dialog.
 */
package app.tokens.host

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import app.debug.viewmodel.DebugEventListener
import app.model.display.DisplayInputAction

class EditDialogClickListener(
    private val layout: LinearLayout,
    private val listener: DebugEventListener,
    private val state: DisplayInputAction,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only EditText children are read, keyed by their tag. When two fields share a tag, the
        // later field wins.
        val input = layout.children.mapNotNull { it as? EditText }.associate { it.tag as? String to it.text.toString() }
        // Fields without a String tag are dropped before the map is sent.
        listener.onEvent(true, state.identifier, input.filterKeys { it != null } as Map<String, String>)
        state.actionComplete = true
        dialog.dismiss()
    }

}
