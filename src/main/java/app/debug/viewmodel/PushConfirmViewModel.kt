/*
 * Drives a push confirmation screen: it loads queued push items from SyncTokenRepository,
 * publishes the current item's fields and dialog, message and navigation requests through
 * LiveData, and reacts to dialog button presses. Each error dialog posted to buttonDialogs carries
 * an identifier, and the screen reports the press back through onEvent with that identifier and a
 * map keyed by the pressed button's tag. Depending on the branch, onEvent then moves to the next
 * push, opens a settings screen or pops the stack. setPushInfo fills pushList and currentPush, and
 * handleErrorMessage reads currentPush when the server rejects a push. All loading runs in
 * viewModelScope coroutines, which set the LiveData values directly.
 */
package app.debug.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.display.DisplayInputAction
import app.model.display.DisplayMessage
import app.model.display.DisplayNavigation
import app.model.push.PushInfo
import app.otp.util.Logger2
import app.otp.util.NavigationEvents
import app.otp.util.RetrofitFactory
import app.repository.SyncTokenRepository
import app.sync.prefs.PreferenceStore
import com.ralbetra.pushotp.R
import com.ralbetra.pushotp.data.exceptions.OtpParameterException
import com.ralbetra.pushotp.data.exceptions.OtpParseException
import com.ralbetra.pushotp.data.exceptions.OtpWebException
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * [ViewModel] used for confirming push items.
 */
class PushConfirmViewModel(application: Application) : AndroidViewModel(application), KoinComponent, DebugEventListener {
    /**
     * Injected through Koin on first access; used only for the debug traces in
     * handleGetNextOrClose.
     */
    private val logger: Logger2 by inject()

    /**
     * Repository interacting with the server backend.
     */
    internal val pushRepository: SyncTokenRepository by inject()

    /**
     * Interface for setting or getting server configuration.
     */
    private val serverConfigRepository: PreferenceStore by inject()

    /**
     * Holds the last result of getNextRequestGroup(true) from setPushInfo, and stays null until
     * the first load.
     */
    internal var pushList: List<PushInfo>? = null
    /**
     * The first entry of pushList. The 401 branch of handleErrorMessage reads it to mark that push
     * as an error, so it must be set before a rejection can be recorded.
     */
    internal var currentPush: PushInfo? = null
    /**
     * title, subtitle and username are refreshed together from currentPush in setPushInfo.
     */
    val title = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val username = MutableLiveData<String>()
    /**
     * Filled by checkNotifyCount with the repository's queued-request count; a failed count leaves
     * the old value in place.
     */
    val notifyCount = MutableLiveData<Int>()

    /**
     * [MutableLiveData] to flag whether the viewmodel is working.
     */
    val isWorking = MutableLiveData<Boolean>()

    /**
     * [MutableLiveData] that provides fragment navigation events.
     */
    val navigationCommands = MutableLiveData<DisplayNavigation>()

    /**
     * [LiveData] for handling Message events.
     */
    val messageEvents = MutableLiveData<DisplayMessage>()


    /**
     * [LiveData] for interact with alert dialog.
     */
    val buttonDialogs = MutableLiveData<DisplayInputAction>()

    /**
     * Shows the dialog for an expired code.
     */
    internal fun showExpiredError() {
        // identifier 4 sends the OK press to onEvent branch 4, which moves to the next push.
        DisplayInputAction(
            type = DisplayInputAction.InputActionType.BUTTON_SELECT,
            identifier = 4,
            title = R.string.error_title_generic,
            message = R.string.error_message_expired,
            inputPrompts =  listOf(
                DisplayInputAction.InputPrompt(
                    dataTag = "com.ralbetra.pushotp.viewmodel.EXPIRED_CODE_OK_TAG", defaultText = "",
                    prompt = R.string.ok_button
                )
            )
        ).apply { buttonDialogs.value = this }
    }

    /*
    * event handler
    * per DebugEventListener interface
    * */
    override fun onEvent(result: Boolean, eventId: Int, extraMap: Map<String, String>?) {
        // Each branch matches the identifier given to the dialog that produced the event, and the
        // extraMap key is the tag of the button pressed. A false result or null map is ignored.
        when (eventId) {
            // edit server URL dialog
            1 -> {
                //user pressed 'OK'
                if (result && extraMap != null) {
                    // A missing textbox entry leaves the server URL unchanged.
                    val serverUrl = extraMap["com.ralbetra.pushotp.viewmodel.EDIT_SERVER_URL_TEXTBOX_TAG"]
                    if (serverUrl != null) {
                        // The preference store is passed along with the new URL, so
                        // RetrofitFactory works with this view model's configuration store.
                        RetrofitFactory.setServerUrl(this.serverConfigRepository, serverUrl)
                    }
                }
            }

            // deprecated API dialog
            7 -> {
                if (result && extraMap != null) {
                    // Cancel is checked before Fix, so a map holding both tags moves on to the
                    // next push.
                    if (extraMap.containsKey("com.ralbetra.pushotp.viewmodel.OLD_API_CANCEL_TAG")) {
                        handleGetNextOrClose()
                    } else if (extraMap.containsKey("com.ralbetra.pushotp.viewmodel.OLD_API_FIX_TAG")) {
                        // Needs the Application context as well as the navigation LiveData to
                        // build the navigation event.
                        NavigationEvents.sendViewIntentNavigation(
                            this@PushConfirmViewModel.getApplication(), navigationCommands)
                    }
                }
            }
            // clock mismatch dialog
            6 -> {
                if (result && extraMap != null) {
                    // As in branch 7, Cancel wins over Fix when both tags are present.
                    if (extraMap.containsKey("com.ralbetra.pushotp.viewmodel.CLOCK_MISS_CANCEL_TAG")) {
                        handleGetNextOrClose()
                    } else if (extraMap.containsKey("com.ralbetra.pushotp.viewmodel.CLOCK_MISS_FIX_TAG")) {
                        NavigationEvents.sendDateSettingsNavigation(navigationCommands)
                    }
                }
            }
            // generic push failure dialog
            5 -> {
                if (result && extraMap != null && extraMap.containsKey("com.ralbetra.pushotp.viewmodel.FAILED_CODE_OK_TAG")) {
                    handleGetNextOrClose()
                }
            }

            // expired code dialog
            4 -> {
                if (result && extraMap != null && extraMap.containsKey("com.ralbetra.pushotp.viewmodel.EXPIRED_CODE_OK_TAG")) {
                    handleGetNextOrClose()
                }
            }

            // rejected token dialog
            3 -> {
                // A rejected token ends the flow: it pops the stack instead of trying the next
                // push.
                if (result && extraMap != null && extraMap.containsKey("com.ralbetra.pushotp.viewmodel.BROKEN_CODE_OK_TAG")) {
                    navigationCommands.value = DisplayNavigation(
                        type = DisplayNavigation.NavigationType.POP_STACK,
                    )
                }
            }
        }
    }

    /**
     * Shows a dialog or message for the given error.
     */
    internal suspend fun handleErrorMessage(e: Exception): Unit {
        // OtpWebException results are split by their code into the button dialogs answered by
        // onEvent. Every other exception becomes a single DisplayMessage dialog, which needs no
        // reply.
        when (e) {
            is OtpWebException -> {
                when (e.code) {
                    // Example: a 401 marks currentPush as an error, posts dialog 3, and its OK
                    // press reaches onEvent branch 3, which pops the stack.
                    401 -> {
                        // push was rejected by server

                        currentPush?.run {
                            // Skipped when currentPush is null, for example when the error came
                            // before setPushInfo had loaded anything; the dialog is shown anyway.
                            this@PushConfirmViewModel.pushRepository.markPushAsError(this, e)
                        }

                        DisplayInputAction(
                            type = DisplayInputAction.InputActionType.BUTTON_SELECT,
                            identifier = 3,
                            title = R.string.error_title_token_rejected,
                            message = R.string.error_message_token_rejected,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    dataTag = "com.ralbetra.pushotp.viewmodel.BROKEN_CODE_OK_TAG", defaultText = "",
                                    prompt = R.string.ok_button
                                )
                            )
                        ).apply { buttonDialogs.value = this }

                    }
                    // Dialog 6 offers Fix, which opens date settings, or Cancel, which moves on to
                    // the next push.
                    409 -> {
                        //clock is WAY off!!
                        DisplayInputAction(
                            type = DisplayInputAction.InputActionType.BUTTON_SELECT,
                            identifier = 6,
                            title = R.string.error_title_generic,
                            message = R.string.error_message_clock_body,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    dataTag = "com.ralbetra.pushotp.viewmodel.CLOCK_MISS_FIX_TAG", defaultText = "",
                                    prompt = R.string.fix_button
                                ),
                                DisplayInputAction.InputPrompt(
                                    dataTag = "com.ralbetra.pushotp.viewmodel.CLOCK_MISS_CANCEL_TAG", defaultText = "",
                                    prompt = R.string.cancel_button
                                )
                            )
                        ).apply { buttonDialogs.value = this }
                    }
                    // Dialog 7 offers Fix, which sends a view-intent navigation, or Cancel, which
                    // moves on to the next push.
                    456 -> {
                        //456, deprecated API
                        DisplayInputAction(
                            type = DisplayInputAction.InputActionType.BUTTON_SELECT,
                            identifier = 7,
                            title = R.string.error_title_generic,
                            message = R.string.error_message_deprecated_api_body,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    dataTag = "com.ralbetra.pushotp.viewmodel.OLD_API_FIX_TAG", defaultText = "",
                                    prompt = R.string.fix_button
                                ),
                                DisplayInputAction.InputPrompt(
                                    dataTag = "com.ralbetra.pushotp.viewmodel.OLD_API_CANCEL_TAG", defaultText = "",
                                    prompt = R.string.cancel_button
                                )
                            )
                        ).apply { buttonDialogs.value = this }
                    }
                    else -> {
                        // Any other code shows the exception's own localized text through
                        // messageStr rather than a string resource. Its OK press goes to onEvent
                        // branch 5, which moves on to the next push.
                        DisplayInputAction(
                            type = DisplayInputAction.InputActionType.BUTTON_SELECT,
                            identifier = 5,
                            title = R.string.error_title_generic,
                            messageStr = e.localizedMessage,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    dataTag = "com.ralbetra.pushotp.viewmodel.FAILED_CODE_OK_TAG", defaultText = "",
                                    prompt = R.string.ok_button
                                )
                            )
                        ).apply { buttonDialogs.value = this }
                    }
                }
            }


            else -> {

                // The title is picked by exception type. The message falls back to toString() when
                // localizedMessage is null, so the dialog never has an empty message from a null.
                messageEvents.value = DisplayMessage(
                    type = DisplayMessage.MessageType.DIALOG,
                    title = when (e) {
                        is OtpParameterException -> getApplication<Application>().getString(R.string.error_title_parameter)
                        is OtpParseException -> getApplication<Application>().getString(R.string.error_title_bad_otp)
                        is OtpWebException -> getApplication<Application>().getString(R.string.error_title_http)
                        else -> getApplication<Application>().getString(R.string.error_title_generic)
                    },
                    message = e.localizedMessage ?: e.toString(),
                    exception = e
                )
            }
        }
    }

    /**
     * Replaces the shown push with the next one from the repository or closes the screen. Both
     * outcomes are decided inside one coroutine, after the repository call has finished.
     */
    fun handleGetNextOrClose() {
        // Written inside the coroutine and read after the try/catch in that same coroutine, so the
        // decision below sees the loaded value.
        var nextPush: PushInfo? = null
        viewModelScope.launch {
            try {
                // Only the first item of the returned group is used to decide whether anything is
                // left.
                val pushItems = pushRepository.getNextRequestGroup(false)

                if (pushItems.isNotEmpty()) {
                    nextPush = pushItems[0]
                }
            } catch (e: Exception) {
                // After an error is reported, nextPush is still null. The same coroutine therefore
                // goes on to pop the stack as well.
                this@PushConfirmViewModel.handleErrorMessage(e)
            }
        // A non-null item triggers the refresh navigation; null, from an empty group or a failed
        // call, pops the stack.
        nextPush.let { pushInfo ->
            //sucessfully got pushinfo object to replace current one
            pushInfo?.let {
                logger.logDebug("PushConfirmVM", "[handleGetNextOrClose] showing next push item!")
                // The refresh navigation is posted before setPushInfo, which then reloads the
                // fields in its own coroutine.
                navigationCommands.value = DisplayNavigation(
                    type = DisplayNavigation.NavigationType.ACTION_NAVIGATE,
                    navigateDestination = R.id.action_confirm_refresh

                )
                // setPushInfo takes its displayed item from a fresh getNextRequestGroup(true)
                // call, not from the item passed here.
                this@PushConfirmViewModel.setPushInfo(it)

            } ?: run {
                //error || none left so close
                logger.logDebug("PushConfirmVM", "[handleGetNextOrClose] popping stack!")
                // Reached both when the queue is empty and after a load error.
                navigationCommands.value = DisplayNavigation(
                    type = DisplayNavigation.NavigationType.POP_STACK,
                )
            }
        }
        }
    }

    /**
     * Fire-and-forget: the result arrives later through notifyCount, and errors go through
     * handleErrorMessage.
     */
    fun checkNotifyCount(): Unit {
        viewModelScope.launch {
            try {
                // The assignment happens only if countQueuedRequests returns without throwing.
                notifyCount.value = pushRepository.countQueuedRequests()
            } catch (e: Exception) {
                this@PushConfirmViewModel.handleErrorMessage(e)
            }
        }
    }

    /**
     * Loads the current request group and publishes the first entry's fields; an empty or null
     * group closes the screen.
     */
    fun setPushInfo(pushInfo: PushInfo): Unit {
        viewModelScope.launch {
            try {
                // pushList is replaced before the emptiness check, so an empty result also clears
                // the previous list.
                pushList = pushRepository.getNextRequestGroup(true)

                // When the group is empty, currentPush keeps its previous value and only the stack
                // is popped.
                if (pushList.isNullOrEmpty()) {
                    navigationCommands.value = DisplayNavigation(
                        type = DisplayNavigation.NavigationType.POP_STACK,
                    )
                } else {
                    // The first entry of the freshly loaded list becomes currentPush, and the
                    // title, subtitle and username are filled from it.
                    currentPush = pushList?.get(0).let {
                        // A push whose target is reported missing shows an empty title instead of
                        // its target value.
                        if (it?.isTargetMissing() == true) {
                            this@PushConfirmViewModel.title.value = ""
                        } else {
                            this@PushConfirmViewModel.title.value = it?.target
                        }
                        this@PushConfirmViewModel.subtitle.value = it?.service
                        this@PushConfirmViewModel.username.value = it?.username
                        // Returning the item from the let block makes it the new currentPush.
                        it
                    }
                }

            } catch (e: Exception) {
                // Load errors go through the same dialogs as other failures. A 401 here marks the
                // previous currentPush, because no new one was assigned.
                this@PushConfirmViewModel.handleErrorMessage(e)
            }
        }
    }

}
