/*
 * Sets the activity's edit flag when the list has items and rebuilds the options menu.
 */
package app.tokens.host

import androidx.lifecycle.Observer
import com.ralbetra.pushotp.view.activities.HostActivity

class ListMenuObserver(
    private val activity: HostActivity,
) : Observer<List<*>?> {

    override fun onChanged(list: List<*>?) {
        // A null or empty list clears the flag.
        activity.editFlag = (list?.size ?: 0) > 0
        activity.invalidateOptionsMenu()
    }

}
