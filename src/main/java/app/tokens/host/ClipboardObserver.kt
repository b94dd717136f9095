package app.tokens.host

import androidx.lifecycle.Observer
import com.ralbetra.pushotp.view.activities.HostActivity

class ClipboardObserver(
    private val activity: HostActivity,
) : Observer<String> {

    /**
     * Each emitted clipboard string is shown to the user as a message.
     */
    override fun onChanged(clipboardData: String) = HostActivity.showMessage(activity, clipboardData)

}
