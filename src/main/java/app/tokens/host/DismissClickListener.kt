/*
 * One shared listener that closes whatever dialog it is set on, whichever button was pressed.
 */
package app.tokens.host

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
