package app.otp.util

import android.content.DialogInterface
import app.debug.viewmodel.DebugEventListener
import app.model.display.DisplayInputAction
import java.util.LinkedHashMap

object OtpPromptDialogHandler {

  /**
   * which indexes inputPrompts. The chosen entry is sent as a one-entry payload, and the action is
   * marked complete before the dialog closes.
   */
  @JvmStatic
  fun handleSelection(
    promptStream: DisplayInputAction,
    model: DebugEventListener,
    dialog: DialogInterface,
    which: Int
  ) {
    val payload = LinkedHashMap<String, String>()
    payload[promptStream.inputPrompts[which].dataTag] = promptStream.inputPrompts[which].defaultText
    model.onEvent(true, promptStream.identifier, payload)
    promptStream.actionComplete = true
    dialog.dismiss()
  }
  
}
