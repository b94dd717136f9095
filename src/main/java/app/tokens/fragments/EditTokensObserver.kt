/*
 * Feeds each new token list into the edit adapter in the user's saved order, then starts or stops
 * the countdown depending on whether any tokens exist.
 */
package app.tokens.fragments

import androidx.lifecycle.Observer
import app.model.display.DisplayToken
import com.ralbetra.pushotp.view.fragments.EditTokensFragment

class EditTokensObserver(
    private val fragment: EditTokensFragment,
) : Observer<List<DisplayToken>> {

    override fun onChanged(tokenList: List<DisplayToken>) {
        fragment.logger.logDebug(
            tag = "EditTokenListFrag",
            message = "[registerViewModels] tokens: $tokenList"
        )
        fragment.tokenAdapter?.let { adapter ->
            val truthOrder = tokenList.map { it.secret }
            // The saved order is a list of secrets under "OTP_ORDER". With no saved list, the
            // order of the incoming list is used.
            val currentOrder = adapter.preferences.getStringList(
                "OTP_ORDER"
            )?.toMutableList() ?: truthOrder.toMutableList()
            val sortedList = mutableListOf<DisplayToken>()
            // Secrets with no matching token are skipped, and tokens missing from the saved order
            // are left out. Example: saved [b, a] with tokens [a, b, c] gives [b, a].
            currentOrder.forEach { orderToken ->
                tokenList.firstOrNull { it.secret == orderToken }?.also { sortedList.add(it) }
            }

            adapter.tokens = sortedList
            adapter.logger.logWarn(
                "EditListAdapt",
                "Ordered OTP: ${sortedList.map { it.secret }}"
            )
            adapter.notifyDataSetChanged()
        }

        // A non-empty list starts the view model's countdown; an empty one cancels its timer.
        if (tokenList.size > 0) {
            fragment.viewModel?.startCountdown()
        } else {
            fragment.viewModel?.countdownTimer?.cancel()
        }
    }

}
