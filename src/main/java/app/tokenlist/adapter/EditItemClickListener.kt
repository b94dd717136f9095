package app.tokenlist.adapter

import android.view.View
import app.model.display.DisplayToken

/**
 * Id 0 is a tap on the row and gets (holder, token); id 1 is the delete confirmation and gets
 * (token, holder). Both report the token and its position to the adapter's listener.
 */
class EditItemClickListener(
    private val caseId: Int,
    private val position: Int,
    private val owner: EditTokenAdapter,
    private val first: Any,
    private val second: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (caseId == 0) {
            owner.listener.onItemClick(second as DisplayToken, position)
        } else {
            owner.listener.onItemDelete(first as DisplayToken, position)
        }
    }

}
