/*
 * Handles drag and swipe gestures on the edit list. A drag asks the view model to save the new
 * position in a coroutine, moves the row at once, and announces the move when accessibility is on.
 * A swipe shows or hides the row's delete confirmation.
 */
package app.tokens.fragments

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.tokenlist.adapter.EditTokenAdapter
import com.ralbetra.pushotp.view.fragments.EditTokensFragment
import com.ralbetra.pushotp.R
import kotlinx.coroutines.launch

class MovingItemTouchCallback(
    private val owner: EditTokensFragment,
    dragDirs: Int,
    swipeDirs: Int,
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        // Both positions are read before the coroutine launches, so the saved move uses the
        // positions from the moment of the drag.
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        owner.viewModel?.let { viewModel ->
            viewModel.viewModelScope.launch {
                viewModel.handleOtpMoveListItem(fromPosition, toPosition)
            }
        }
        // The row moves on screen right away, without waiting for the view model coroutine to
        // finish.
        recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)

        // Announce the move to accessibility services
        val context = viewHolder.itemView.context
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // The announcement is built and sent only while accessibility services are enabled.
        if (accessibilityManager.isEnabled) {
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            event.text.add(
                context.getString(
                    R.string.moving_list_item_accessibility,
                    (fromPosition + 1).toString(),
                    (toPosition + 1).toString(),
                )
            )
            accessibilityManager.sendAccessibilityEvent(event)
        }

        // Returning true tells ItemTouchHelper the move was accepted.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // A swipe on any other kind of holder is ignored.
        val holder = (viewHolder as? EditTokenAdapter.EditViewHolder) ?: return

        // A START swipe shows the delete confirmation, an END swipe hides it, and other directions
        // do nothing.
        if (direction == ItemTouchHelper.START) {
            holder.showDeleteConfirm(true)
        } else if (direction == ItemTouchHelper.END) {
            holder.showDeleteConfirm(false)
        }
    }

}
