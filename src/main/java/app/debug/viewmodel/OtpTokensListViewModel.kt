/*
 * Backs a token list screen: it loads tokens from the repository into LiveData, runs a countdown
 * that reloads them whenever the current TOTP period ends, registers tokens from scanned QR codes,
 * and reacts to dialog results. Each dialog result comes back through onEvent as an event id plus
 * a map whose keys name the chosen button or the edited fields. The edit and delete paths act on
 * editedItem and pendingDeleteItem, so those must be set before the matching event arrives.
 * Repository work runs in viewModelScope coroutines, so it is cancelled with the ViewModel. The
 * countdown starts only when startCountdown is called.
 */
package app.debug.viewmodel

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.display.DisplayInputAction
import app.model.display.DisplayMessage
import app.model.display.DisplayNavigation
import app.model.display.DisplayQRResponse
import app.model.display.DisplayToken
import app.otp.util.Logger2
import app.otp.util.TotpGenerator
import app.repository.SyncTokenRepository
import app.sync.prefs.PreferenceStore
import com.ralbetra.pushotp.R
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class OtpTokensListViewModel(application: Application) :
    AndroidViewModel(application),
    KoinComponent,
    DebugEventListener {
    /**
     * These Koin dependencies are resolved lazily, on first access.
     */
    private val logger: Logger2 by inject()
    private val repository: SyncTokenRepository by inject()
    private val preferences: PreferenceStore by inject()

    /**
     * The UI observes these; each is set from main-thread coroutines or timer callbacks.
     */
    val tokens = MutableLiveData<List<DisplayToken>>()
    val countdownSeconds = MutableLiveData<Int>()
    val clipboardText = MutableLiveData<String>()
    val scannerIntent = MutableLiveData<DisplayNavigation>()
    val dialogData = MutableLiveData<DisplayMessage>()
    /**
     * Carries a button dialog whose event id routes the user's choice back to onEvent.
     */
    val alertData = MutableLiveData<DisplayInputAction>()

    /**
     * Replaced on every startCountdown call, after the previous timer is cancelled.
     */
    internal var countdownTimer: CountDownTimer? = null
    /**
     * While true, ticks show a fixed 10 instead of the real remaining seconds; refreshTokenData
     * sets it back to false.
     */
    private var paused = false
    /**
     * Mutated in place by the name and issuer edit results, then saved.
     */
    internal var editedItem: DisplayToken? = null
    /**
     * Removed when a BAD_OTP_PROMPT result carries the delete key.
     */
    internal var pendingDeleteItem: DisplayToken? = null


    /**
     * Dispatches on eventId and ignores unknown ids; failed or param-less results do nothing.
     */
    override fun onEvent(
        success: Boolean,
        eventId: Int,
        params: Map<String, String>?,
    ) {
        when (eventId) {
            DEBUG_EVENT_QR_SHOW_ERROR -> {
                if (!success || params == null) {
                    return
                }
                // Quit is checked first, so it wins if both keys are present.
                if (params.containsKey(KEY_FAILED_OTP_QUIT)) {
                    return
                }
                if (params.containsKey(KEY_FAILED_OTP_RESUME)) {
                    scannerIntent.value =
                        DisplayNavigation(
                            type = DisplayNavigation.NavigationType.QR_CODE_SCANNER_INTENT,
                        )
                }
            }

            DEBUG_EVENT_BAD_OTP_PROMPT -> {
                if (!success || params == null) {
                    return
                }
                if (params.containsKey(KEY_BROKEN_OK_TAG)) {
                    return
                }
                // The OK key returns earlier, so delete runs only when the OK key is absent and a
                // pending item exists.
                if (params.containsKey(KEY_BROKEN_DELETE_TAG) && pendingDeleteItem != null) {
                    handleDeleteClick(pendingDeleteItem!!)
                }
            }
            // token name edit event
            DEBUG_EVENT_TOKEN_NAME_EDIT -> {
                if (!success || params == null) {
                    return
                }
                // Name and issuer are handled independently: if both keys are present, two updates
                // and two refreshes are launched on the same token object.
                params[KEY_EDIT_OTP_NAME]?.let {
                    editedItem?.let { updatedToken ->
                        updatedToken.label = it
                        viewModelScope.launch {
                            try {
                                repository.updateToken(updatedToken)
                                refreshTokenData()
                            } catch (e: Exception) {
                                reportError(e)
                            }
                        }
                    }
                }
                params[KEY_EDIT_OTP_ISSUER]?.let {
                    editedItem?.let { updatedToken ->
                        updatedToken.issuer = it
                        viewModelScope.launch {
                            try {
                                repository.updateToken(updatedToken)
                                refreshTokenData()
                            } catch (e: Exception) {
                                reportError(e)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun reportError(e: Exception) {
        // Errors are currently ignored.
    }

    /**
     * The list is refreshed whether or not removal threw, so it shows what the repository now
     * holds.
     */
    fun handleDeleteClick(clickedItem: DisplayToken) {
        viewModelScope.launch {
            try {
                repository.removeToken(clickedItem)
            } catch (e: Exception) {
                reportError(e)
            }
            refreshTokenData()
        }
    }

    /**
     * Only the launched coroutine touches the repository; tokens is replaced only on success, so a
     * failed load keeps the old list.
     */
    fun refreshTokenData() {
        paused = false
        viewModelScope.launch {
            try {
                repository.getCurrentTokenList().also {
                    logger.logWarn(LOG_TAG, "[refreshTokenData] found ${it.size} tokens")
                    tokens.value = it
                }
            } catch (e: Exception) {
                reportError(e)
            }
        }
    }

    fun startCountdown() {
        countdownTimer?.cancel()
        // The timer lasts until the current TOTP period ends and ticks every 100 ms.
        val millisRemaining = TotpGenerator.getRemainingMillis()

        countdownTimer =
            object : CountDownTimer(millisRemaining, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    if (paused) {
                        countdownSeconds.value = 10
                    } else {
                        // Reads the generator again rather than millisUntilFinished and rounds up:
                        // 4,350 ms gives 4 + 1 = 5, and 999 ms gives 1.
                        val secondsLeft = (TotpGenerator.getRemainingMillis() / 1000).toInt() + 1
                        countdownSeconds.value = secondsLeft
                    }
                }

                // At the period boundary the codes change, so the tokens are reloaded and a timer
                // for the next period is started.
                override fun onFinish() {
                    refreshTokenData()
                    startCountdown()
                }
            }.start()
    }

    // onFinish starts the next timer, so the countdown ends only when it is cancelled here.
    override fun onCleared() {
        countdownTimer?.cancel()
    }

    /**
     * The list is refreshed for every response state; only complete success or failure shows a
     * dialog.
     */
    fun handleNewQRCode(qrCode: String) {
        viewModelScope.launch {
            try {
                repository.processQRCode(qrCode).also { response ->
                    refreshTokenData()
                    if (response.state == DisplayQRResponse.QRResponseState.COMPLETE_SUCCESS) {
                        val title = getApplication<Application>().getString(R.string.dialog_token_reg_success_title)
                        // Stays empty when the response has no first OTP, so the success dialog
                        // then shows only its title.
                        var bodyString = ""
                        if (response.firstOTP != null) {
                            bodyString =
                                getApplication<Application>().getString(
                                    R.string.dialog_token_reg_success_token,
                                    response.firstOTP,
                                )
                        }
                        // the subtext holds the first OTP, so only its presence is logged
                        logger.logDebug(LOG_TAG, "[handleNewQRCode] found code(subtext): ${bodyString.isNotEmpty()}")
                        dialogData.value = DisplayMessage(DisplayMessage.MessageType.DIALOG, title, bodyString)
                    } else if (response.state == DisplayQRResponse.QRResponseState.COMPLETE_FAILED) {
                        showRegFailDialog()
                    }
                }
            } catch (e: Exception) {
                // A thrown exception shows the same retry or quit choice as a failed registration.
                showRegFailDialog()
                reportError(e)
            }
        }
    }

    /**
     * Tags the dialog with DEBUG_EVENT_QR_SHOW_ERROR, so onEvent does nothing for the quit key and
     * reopens the scanner for the resume key.
     */
    private fun showRegFailDialog() {
        alertData.value =
            DisplayInputAction(
                DisplayInputAction.InputActionType.BUTTON_SELECT,
                DEBUG_EVENT_QR_SHOW_ERROR,
                R.string.dialog_token_reg_fail_title,
                inputPrompts =
                    listOf(
                        DisplayInputAction.InputPrompt(
                            KEY_FAILED_OTP_QUIT,
                            "",
                            R.string.dialog_token_reg_fail_quit,
                        ),
                        DisplayInputAction.InputPrompt(
                            KEY_FAILED_OTP_RESUME,
                            "",
                            R.string.dialog_token_reg_fail_retry,
                        ),
                    ),
            )
    }

    /**
     * Only the repository order changes here; tokens is not refreshed afterwards.
     */
    fun handleOtpMoveListItem(
        from: Int,
        to: Int,
    ) {
        viewModelScope.launch {
            try {
                repository.moveToken(from, to)
            } catch (e: Exception) {
                reportError(e)
            }
        }
    }

    companion object {
        /**
         * These ids must stay distinct, because onEvent routes each result by them.
         */
        const val DEBUG_EVENT_TOKEN_NAME_EDIT = 1
        const val DEBUG_EVENT_QR_SHOW_ERROR = 2
        const val DEBUG_EVENT_BAD_OTP_PROMPT = 3

        /**
         * Keys in the params map that onEvent checks; they mark which button was chosen or hold
         * the edited text.
         */
        const val KEY_EDIT_OTP_NAME = "com.ralbetra.pushotp.viewmodel.EDIT_OTP_NAME"
        const val KEY_EDIT_OTP_ISSUER = "com.ralbetra.pushotp.viewmodel.EDIT_OTP_ISSUER"
        const val KEY_FAILED_OTP_QUIT = "com.ralbetra.pushotp.viewmodel.FAILED_OTP_QUIT"
        const val KEY_FAILED_OTP_RESUME = "com.ralbetra.pushotp.viewmodel.FAILED_OTP_RESUME"
        const val KEY_BROKEN_OK_TAG = "com.ralbetra.pushotp.viewmodel.BROKEN_CODE_OK_TAG"
        const val KEY_BROKEN_DELETE_TAG = "com.ralbetra.pushotp.viewmodel.BROKEN_CODE_DELETE_TAG"

        private const val LOG_TAG = "OtpTokensVM"
    }
}
