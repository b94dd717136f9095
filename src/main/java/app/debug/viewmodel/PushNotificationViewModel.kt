/*
 * Holds two LiveData fields for a screen showing web content: one carries WebviewActionRequest
 * values and the other a Boolean for back navigation. No method here sets either field.
 */
package app.debug.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.model.display.WebviewActionRequest
import app.otp.util.Logger2
import org.koin.core.KoinComponent
import org.koin.core.inject

class PushNotificationViewModel(
    application: Application,
) : AndroidViewModel(application), KoinComponent {

    val webviewRequestLiveData: MutableLiveData<WebviewActionRequest> = MutableLiveData()
    val canGoBackLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private val log: Logger2 by inject()
}
