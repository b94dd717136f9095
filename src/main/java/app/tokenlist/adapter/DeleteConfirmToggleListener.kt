/*
 * Toggles a row's delete confirmation: a click hides the confirm text when it is visible and shows
 * it otherwise.
 */
package app.tokenlist.adapter

import android.view.View

class DeleteConfirmToggleListener(private val holder: EditTokenAdapter.EditViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (holder.deleteConfirm.visibility == View.VISIBLE) {
            holder.showDeleteConfirm(false)
        } else {
            holder.showDeleteConfirm(true)
        }
    }
}
