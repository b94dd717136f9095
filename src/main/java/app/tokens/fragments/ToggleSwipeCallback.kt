/*
 * Marks a token's delete mode from a swipe: a START swipe turns it on, an END swipe turns it off.
 * Drags are reported as accepted but change no data.
 */
package app.tokens.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.pushotp.view.fragments.EditTokensFragment

class ToggleSwipeCallback(
    private val owner: EditTokensFragment,
    dragDirs: Int,
    swipeDirs: Int,
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ) = true

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The adapter position is used directly as the index into the adapter's tokens list.
        val position = viewHolder.adapterPosition
        if (direction == ItemTouchHelper.START) {
            owner.tokenAdapter?.let {
                it.tokens[position].deleteModeOn = true
                // The whole list is rebound so the row redraws with its new delete mode.
                it.notifyDataSetChanged()
            }
        } else if (direction == ItemTouchHelper.END) {
            owner.tokenAdapter?.let {
                it.tokens[position].deleteModeOn = false
                it.notifyDataSetChanged()
            }
        }
    }


}
