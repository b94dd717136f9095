/*
 * Passes each non-null webview action request to the fragment's static handler.
 */
package app.tokens.fragments

import androidx.lifecycle.Observer
import app.model.display.WebviewActionRequest
import com.ralbetra.pushotp.view.fragments.WebviewFragment

class WebviewObserver(
    private val fragment: WebviewFragment,
) : Observer<WebviewActionRequest?> {

    override fun onChanged(request: WebviewActionRequest?) {
        // A null request does nothing.
        request?.let { WebviewFragment.handleEvent(fragment, it) }
    }

}
