/*
 * Turns a dialog choice into an event: the listener gets the chosen input's default text under its
 * data tag, then the prompt is marked complete and the dialog closes.
 */
package app.otp.util

import android.content.DialogInterface
import app.debug.viewmodel.DebugEventListener
import app.model.display.DisplayInputAction
import java.util.LinkedHashMap

object OtpPromptDialogHandler {

  @JvmStatic
  fun handleSelection(
    prompt: DisplayInputAction,
    listener: DebugEventListener,
    dialog: DialogInterface,
    which: Int
  ) {
    val payload = LinkedHashMap<String, String>()
    // which indexes inputPrompts directly, so it must be in that list's range.
    payload[prompt.inputPrompts[which].dataTag] = prompt.inputPrompts[which].defaultText
    listener.onEvent(true, prompt.identifier, payload)
    prompt.actionComplete = true
    dialog.dismiss()
  }
  
}
