package app.tokens.host

import androidx.lifecycle.Observer
import com.ralbetra.pushotp.view.activities.HostActivity

class ClipboardObserver(
    private val activity: HostActivity,
) : Observer<String> {

    /**
     * Each emitted clipboard string is copied to the clipboard.
     */
    override fun onChanged(clipboardData: String) = HostActivity.copyToClipboard(activity, clipboardData)

}
