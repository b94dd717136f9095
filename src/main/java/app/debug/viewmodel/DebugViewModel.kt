/*
 * Routes debug dialog results to actions and publishes what the UI should show through LiveData
 * fields. Each dialog result reaches onEvent as a numeric code plus a map of keys. Code 1 stores a
 * server address, code 2 passes entered text to handleParseTokenUrl, and codes 3, 6 and 7 turn
 * button choices into navigation events. Token parsing runs in viewModelScope and reports either
 * success through successDialogs or failure through the code-3 prompt, which comes back into
 * onEvent. handleSendNotification builds a test push request, queues it in the repository and
 * shows it as a notification.
 */
package app.debug.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.display.DisplayInputAction
import app.model.display.DisplayMessage
import app.model.display.DisplayNavigation
import app.model.display.DisplayQRResponse
import app.model.push.PushInfo
import app.otp.util.Logger2
import app.otp.util.Notifications
import app.otp.util.NavigationEvents
import app.otp.util.RetrofitFactory
import app.repository.SyncTokenRepository
import app.sync.prefs.PreferenceStore
import com.ralbetra.pushotp.R
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.UUID

//
//  View model of the debug screen. It handles the results
//  of the debug dialogs, parses token urls and sends
//  test push notifications.
//


class DebugViewModel(
    application: Application
) : AndroidViewModel(application), KoinComponent, DebugEventListener {

    // Those will be observed by the UI

    val serverUrl = MutableLiveData<String>();
    /**
     * Exposed to observers only; nothing in this class assigns a value to it.
     */
    val fcmToken = MutableLiveData<String>()

    /**
     * Set by handleParseTokenUrl when a token registers fully; the description holds the first OTP
     * when one is returned.
     */
    val successDialogs = MutableLiveData<DisplayMessage>()
    val promptDialogs = MutableLiveData<DisplayInputAction>()

    /**
     * Receives the scanner, date settings and system settings requests from onEvent, either
     * directly or through the NavigationEvents helpers.
     */
    val navigationEvents = MutableLiveData<DisplayNavigation>()

    /**
     * Internal so the extension functions in this package, such as handleEmptyTables, can reach
     * the repository.
     */
    internal val repository: SyncTokenRepository by inject()
    internal val serverInfoRepository: PreferenceStore by inject()

  // for logging
	private val logger: Logger2 by inject()

    /**
     * Unsuccessful results are ignored, and unknown codes fall through the when with no effect. A
     * null data map makes every branch do nothing.
     */
    override fun onEvent(success: Boolean, code: Int, data: Map<String, String>?) {
        if (success) {
            when (code) {
                1 -> {
         
                    // Save server url and Re-create the Api service
                    data?.get("com.ralbetra.pushotp.viewmodel.EDIT_SERVER_URL_TEXTBOX_TAG")?.let {
                        
                        // After saving, the URL is read back from the store, so observers see the
                        // stored value rather than the raw input.
                        RetrofitFactory.setServerUrl( serverInfoRepository , it)
                        serverUrl.value = RetrofitFactory.getServerUrl(serverInfoRepository)
                    }
                }
                2 -> {
                    data?.get("com.ralbetra.pushotp.viewmodel.INPUT_OTP_CODE_TEXTBOX_TAG")?.let{
                        handleParseTokenUrl(it) 
                        
                    }
                    
                }
                // Code 3 matches the id given in showTokenRegFailure. Navigation needs the resume
                // key to be present and the quit key to be absent. A map with both keys, with
                // neither key, or a null map does nothing.
                3 -> {
                    // Check if the user selected "quit" and that's it or
                    // if the user selected "resume" and navigate to QR code scanner
                    if (data?.containsKey("com.ralbetra.pushotp.viewmodel.FAILED_OTP_QUIT") != true
                        && data?.containsKey("com.ralbetra.pushotp.viewmodel.FAILED_OTP_RESUME") == true
                    ) {
                        navigationEvents.value = DisplayNavigation(
                            DisplayNavigation.NavigationType.QR_CODE_SCANNER_INTENT
                        )
                    }
                }
                // Follows the same rule as code 3: only the fix key without the cancel key opens
                // the date settings.
                6 -> {
                    // Check if user selected "open settings" and then navigate to Android settings
                    if (data?.containsKey("com.ralbetra.pushotp.viewmodel.CLOCK_MISS_CANCEL_TAG") != true
                        && data?.containsKey("com.ralbetra.pushotp.viewmodel.CLOCK_MISS_FIX_TAG") == true
                    ) {
                        NavigationEvents.sendDateSettingsNavigation(navigationEvents)
                    }
                }
                7 -> {
                    // Check if user selected "open settings" and then navigate to Android system settings
                    if (data?.containsKey("com.ralbetra.pushotp.viewmodel.OLD_API_CANCEL_TAG") != true
                        && data?.containsKey("com.ralbetra.pushotp.viewmodel.OLD_API_FIX_TAG") == true
                    ) {
                        NavigationEvents.sendViewIntentNavigation(
                            getApplication(),
                            navigationEvents
                        )
                    }
                }
            }
        }
    }

    fun handleParseTokenUrl(urlText: String) {
        viewModelScope.launch {
            try {
                // The coroutine runs in viewModelScope, so it is cancelled together with the view
                // model and can assign LiveData values directly.
                val result = repository.processQRCode(urlText)
                // Any state other than COMPLETE_SUCCESS or COMPLETE_FAILED shows no dialog at all.
                if (result.state == DisplayQRResponse.QRResponseState.COMPLETE_SUCCESS) {
                    val app = getApplication<Application>()
                    val title =
                        app.getString(R.string.dialog_token_reg_success_title)
                    // If firstOTP is null, the dialog shows the title with an empty description.
                    val desc = result.firstOTP
                        ?.let { app.getString(R.string.dialog_token_reg_success_token, it) } ?: ""
                    successDialogs.value =
                        DisplayMessage(DisplayMessage.MessageType.DIALOG, title, desc)
                        
                } else if (result.state == DisplayQRResponse.QRResponseState.COMPLETE_FAILED) {
                    showTokenRegFailure()
                }
            } catch (exp: Exception) {
                // A thrown exception is treated like a failed registration, so the user still gets
                // the quit or retry prompt before the error is logged.
                showTokenRegFailure()
                logError(exp)
            }
        }
    }

    // Ask the user to quit or to retry the token registration
    private fun showTokenRegFailure() {
        // Id 3 sends the chosen button back through onEvent code 3, where retry opens the QR code
        // scanner.
        promptDialogs.value = DisplayInputAction(
            DisplayInputAction.InputActionType.BUTTON_SELECT,
            3,
            R.string.dialog_token_reg_fail_title,
            inputPrompts = listOf(
                DisplayInputAction.InputPrompt(
                    "com.ralbetra.pushotp.viewmodel.FAILED_OTP_QUIT",
                    "",
                    R.string.dialog_token_reg_fail_quit
                ),
                DisplayInputAction.InputPrompt(
                    "com.ralbetra.pushotp.viewmodel.FAILED_OTP_RESUME",
                    "",
                    R.string.dialog_token_reg_fail_retry
                )
            )
        )
    }

    /**
     * Every failure in this class and in handleEmptyTables is logged under the same tag and
     * message, with the exception attached.
     */
    internal fun logError(exp: Exception) {
        logger.logError("DebugVM", "[logError] repository call failed", exp)
    }


    fun handleSendNotification(version:String,brokenIconQrCode:String?,brokenTokenQrcode:String?){
        // Build a test push request
        val requestGroupId = UUID.randomUUID().toString()
        val requestId = UUID.randomUUID().toString()
        // Whole seconds since the epoch; the integer division drops the remainder, so 1,234,567 ms
        // becomes 1,234.
        val requestTime = System.currentTimeMillis() / 1000
        
        // The broken token QR code goes third and the broken icon QR code last, and either may be
        // null. Fixed test values fill the user and service fields.
        val push = PushInfo(version,requestGroupId,brokenTokenQrcode,"TEST PUSH USER","username@address.com",requestId,"Test Service",requestTime,brokenIconQrCode)
        
        // Queuing is launched without waiting for it, so the notification below is shown whatever
        // queueRequest does, and a failed queue is only logged.
        viewModelScope.launch {
            try {
                repository.queueRequest(push)
            }catch (e: Exception){
                logError(e)
            }
            
        }
        
        // Open the notification
        Notifications.showPushNotification(getApplication(),push)
        
        
    }

} // end of class
