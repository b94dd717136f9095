/*
 * Feeds each new token list into the main list adapter in the saved order and records which rows
 * hold errors. It then shows the countdown when tokens exist, or the empty view when none do.
 */
package app.tokens.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.model.display.DisplayToken
import com.ralbetra.pushotp.view.fragments.OtpTokensListFragment

class OtpTokensObserver(
    private val fragment: OtpTokensListFragment,
) : Observer<List<DisplayToken>> {

    override fun onChanged(tokenList: List<DisplayToken>) {
        fragment.logger.logDebug(
            tag = "OtpTokenListFrag",
            message = "[registerViewModels] tokens: $tokenList"
        )
        fragment.tokenAdapter?.let { adapter ->
            adapter.showRawCode = false
            val truthOrder = tokenList.map { it.secret }
            val currentOrder = adapter.preferences.getStringList(
                "OTP_ORDER"
            )?.toMutableList() ?: truthOrder.toMutableList()
            val sortedList = mutableListOf<DisplayToken>()
            currentOrder.forEach { orderToken ->
                tokenList.firstOrNull { it.secret == orderToken }?.also { sortedList.add(it) }
            }

            adapter.tokens = sortedList
            // Error indices are taken from the sorted list, so they match the displayed rows.
            // Example: tokens [ok, err, ok] give [1].
            adapter.errorIndices = adapter.tokens.mapIndexedNotNull { index, display ->
                if (display.error != null) index else null
            }.toMutableList()
            adapter.notifyDataSetChanged()
        }

        // A non-empty list shows the progress box, hides the empty view and starts the countdown.
        // An empty list does the reverse and cancels the timer.
        if (tokenList.size > 0) {
            fragment.progressBox?.visibility = View.VISIBLE
            fragment.noTokensView?.visibility = View.GONE
            fragment.viewModel?.startCountdown()
        } else {
            fragment.progressBox?.visibility = View.GONE
            fragment.noTokensView?.visibility = View.VISIBLE
            fragment.viewModel?.countdownTimer?.cancel()
        }
    }


}
