package app.debug.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.model.display.DisplayMessage
import app.model.display.DisplayNavigation
import app.otp.util.Logger2
import org.koin.core.KoinComponent
import org.koin.core.inject

//
//  Holds the navigation and dialog events
//  that are observed by the UI.
//


class StateViewModel(
	application: Application
) : AndroidViewModel(application), KoinComponent {

	// Those will be observed by the UI and used to
	// navigate and to display messages.
	val screenEvents = MutableLiveData<DisplayNavigation>()
	/**
	 * Both are LiveData, so set value only on the main thread, and an observer sees only the
	 * latest event.
	 */
	val dialogEvents = MutableLiveData<DisplayMessage>()

	// for logging
	private val logger: Logger2 by inject()
}
