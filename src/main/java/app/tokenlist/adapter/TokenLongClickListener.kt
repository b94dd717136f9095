/*
 * Turns a long press on a token row into a sort request. It plays a haptic pulse, then hands the
 * row's token and index to the owning adapter's listener.
 */
package app.tokenlist.adapter

import android.view.HapticFeedbackConstants
import android.view.View
import app.model.display.DisplayToken

class TokenLongClickListener(
    private val owner: EditTokenAdapter,
    private val token: DisplayToken,
    private val index: Int,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        view.performHapticFeedback(
            HapticFeedbackConstants.LONG_PRESS,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
        )
        owner.listener.onItemSort(token, index)
        // Returning true marks the long press as handled.
        return true
    }

}
