/*
 * Sets the activity's notify flag from the notification count and rebuilds the options menu.
 */
package app.tokens.host

import androidx.lifecycle.Observer
import com.ralbetra.pushotp.view.activities.HostActivity

class HostMenuObserver(
    private val activity: HostActivity,
) : Observer<Int> {

    override fun onChanged(notifications: Int) {
        activity.notifyFlag = notifications > 0
        // This forces the menu to be rebuilt so it reads the new flag.
        activity.invalidateOptionsMenu()
    }

}
