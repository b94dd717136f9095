/*
 * Enables the accept and reject buttons only while no request is in progress, so neither can be
 * pressed twice during a request.
 */
package app.tokens.fragments

import androidx.lifecycle.Observer
import com.ralbetra.pushotp.view.fragments.PushConfirmFragment

class PushConfirmObserver(
    private val fragment: PushConfirmFragment,
) : Observer<Boolean> {

    override fun onChanged(isWorking: Boolean) {
        // Both buttons always share one enabled state, the opposite of isWorking.
        if (isWorking) {
            fragment.rejectButton?.isEnabled = false
            fragment.acceptButton?.isEnabled = false
        } else {
            fragment.rejectButton?.isEnabled = true
            fragment.acceptButton?.isEnabled = true
        }
    }

}
