/*
 * Click listener bound to one list row, which forwards that row's token and position to the
 * listener held by EditTokenAdapter.
 */
package app.tokenlist.adapter

import android.view.View
import app.model.display.DisplayToken

/**
 * Id 0 is a tap on the row and id 1 the delete confirmation. Both report the token and its position
 * to the adapter's listener.
 */
class EditItemClickListener(
    private val caseId: Int,
    private val position: Int,
    private val owner: EditTokenAdapter,
    private val token: DisplayToken,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Every id other than 0 reaches onItemDelete, not just 1.
        if (caseId == 0) {
            owner.listener.onItemClick(token, position)
        } else {
            owner.listener.onItemDelete(token, position)
        }
    }

}
