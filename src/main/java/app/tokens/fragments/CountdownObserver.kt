/*
 * Updates the countdown views each time the remaining-seconds value changes. It refreshes the
 * label, the number and the spoken description, then fills both progress bars from the remaining
 * time in the current period.
 */
package app.tokens.fragments

import androidx.lifecycle.Observer
import app.debug.viewmodel.OtpTokensListViewModel
import app.otp.util.TotpGenerator
import com.ralbetra.pushotp.R
import com.ralbetra.pushotp.view.fragments.OtpTokensListFragment

class CountdownObserver(
    viewModel: OtpTokensListViewModel?,
    private val fragment: OtpTokensListFragment,
) : Observer<Int> {

    override fun onChanged(secondsLeft: Int) {
        // Fixed at false, so the else branch runs and reads the remaining time in milliseconds
        // from TotpGenerator.
        val useFakeTimer: Boolean? = false
        // Any value above 1 uses the plural label; 1 or less uses the singular.
        fragment.progressTimerUnit?.setText(if (secondsLeft > 1) R.string.seconds_label else R.string.second_label)
        fragment.progressTimer?.text = secondsLeft.toString()
        fragment.progressBox?.contentDescription =
            fragment.requireContext().getString(R.string.countdown_clock_accessibility, secondsLeft.toString())
        val currentDuration: Double
        val progressInterval: Int
        if (useFakeTimer == true) {
            currentDuration = secondsLeft.toDouble()
            progressInterval = 30
        } else {
            currentDuration = TotpGenerator.getRemainingMillis().toDouble()
            progressInterval = 30000
        }
        // Elapsed share of the period, scaled to the progress bar's range of 300
        val percent = 100.0 - currentDuration / progressInterval * 100.0
        // Example: 12000 ms left of 30000 gives percent = 100 - 40 = 60, so computed = 60 / 100 *
        // 300 = 180.
        val computed = percent / 100.0 * 300.0

        // The bars are written only when the whole-number value changes. If progressBar is null,
        // only the collapsed bar is updated.
        if (fragment.progressBar == null || computed.toInt() != fragment.progressBar?.progress) {
            fragment.progressBar?.progress = computed.toInt()
            fragment.collapsedProgressBar?.progress = computed.toInt()
        }
    }

}
