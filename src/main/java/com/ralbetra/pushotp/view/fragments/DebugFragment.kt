/*
 * Provides a debug screen whose buttons exercise token parsing, notifications, prompt dialogs,
 * stored preferences and the token database, and whose text views show the app version, the server
 * URL and the stored FCM token. onCreateView inflates the layout, keeps each view in a field and
 * gives every button a ButtonClickListener carrying a fixed action number. onActivityCreated then
 * fetches the activity-scoped DebugViewModel, seeds its serverUrl and fcmToken LiveData from the
 * preference-backed serverInfoRepository, and binds observers that copy those values into the text
 * views. Each click runs one branch of the listener's when, which always goes through that view
 * model and does nothing while it is still null.
 */
package com.ralbetra.pushotp.view.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.debug.viewmodel.DebugViewModel
import app.debug.viewmodel.handleBrokenCodeToken
import app.debug.viewmodel.handleEmptyTables
import app.model.TokenRegisterInfo
import app.model.display.DisplayInputAction
import app.model.display.DisplayQRResponse
import app.otp.util.Logger2
import app.otp.util.Notifications
import app.otp.util.RetrofitFactory
import app.support.android.base.common.helpers.swarmUrl
import com.ralbetra.pushotp.R
import java.util.UUID
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

internal class DebugFragment : Fragment() {

    /**
     * Koin resolves this lazily, on first access, which here is the first observer callback or
     * button click.
     */
    private val logger: Logger2 by inject()

    /**
     * Stays null until onActivityCreated runs with an attached activity, so every click branch
     * guards with ?.let and does nothing before then.
     */
    private var viewModel: DebugViewModel? = null

    /**
     * Refers to UI element used to show App Version.
     */
    private var versionText: TextView? = null

    @JvmField var serverUrlText: TextView? = null

    /**
     * This field and the button fields after it are only assigned in onCreateView and never read;
     * the listeners carry the behaviour.
     */
    private var updateBaseUrlButton: Button? = null

    private var clearDatabaseButton: Button? = null

    private var sendNotification0Button: Button? = null

    private var sendNotification1Button: Button? = null

    private var sendNotification2Button: Button? = null

    private var sendNotification3Button: Button? = null

    private var processNotification0Button: Button? = null

    private var notifyFailButton: Button? = null

    private var notifySucceedButton: Button? = null

    private var inputTokenButton: Button? = null

    private var randomTokenButton: Button? = null

    private var brokenTokenButton: Button? = null

    private var brokenCodeTokenButton: Button? = null

    private var brokenClockTokenButton: Button? = null

    private var deprecationButton: Button? = null

    private var brokenClockDialogButton: Button? = null

    private var deprecationDialogButton: Button? = null

    private var toggleScreenshotModeButton: Button? = null

    /**
     * Filled by the fcmToken observer, which also makes the text selectable.
     */
    @JvmField var googleTokenText: TextView? = null

    /**
     * Runs after onCreateView, so the text view fields are already set and viewLifecycleOwner is
     * available for the observers below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            // The provider is built from the activity, so this DebugViewModel instance is shared
            // with anything else in the same activity that asks for it. That is how dialogs posted
            // to promptDialogs from the click handlers can reach observers outside this fragment.
            val provider = ViewModelProvider(it)
            viewModel = provider[DebugViewModel::class.java]

            viewModel?.let { vm ->
                val url = RetrofitFactory.getServerUrl(vm.serverInfoRepository)
                vm.serverUrl.value = url
                // Observing with viewLifecycleOwner removes this observer when the view is
                // destroyed, so it never writes into a stale TextView. A recreated view gets a new
                // observer the next time this method runs.
                vm.serverUrl.observe(viewLifecycleOwner, Observer { text ->
                    logger.logDebug("DebugFrag", "viewModel.serverUrl.value: $text")
                    serverUrlText?.apply {
                        this.text = text

                    }
                })

                // The value stored under PREF_VALUE_FCM_ID_TOKEN is what ends up in fcmToken and on
                // screen.
                val fcmToken = vm.serverInfoRepository
                    .getString("PREF_VALUE_FCM_ID_TOKEN")
                // Same seed-then-observe order as serverUrl, so the token already stored shows
                // immediately.
                vm.fcmToken.value = fcmToken
                vm.fcmToken.observe(viewLifecycleOwner, Observer { text ->
                    logger.logWarn("DebugFrag", "viewModel.fcmToken.value: $text")
                    googleTokenText?.apply {
                        this.text = text
                        // Making the text selectable lets the long token string be copied from the
                        // screen.
                        this.setTextIsSelectable(true)
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen contributes no items to the options menu.
        setHasOptionsMenu(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            R.layout.fragment_debug,
            container,
            false
        )

        // Find UI elements.
        versionText = view.findViewById<TextView?>(R.id.tv_app_version).apply {
            // The version shown comes from these two fixed literals formatted into
            // debug_version_string, not from package info, so they must be edited by hand to
            // change what appears.
            val versionName = "1.1.3"
            val versionCode = 34.toString()
            this?.text = requireContext().getString(R.string.debug_version_string, versionName, versionCode)
        }
        serverUrlText = view.findViewById(R.id.tv_server_url)

        // The action number passed to each listener is the only link between a layout id and its
        // behaviour in onClick, so the number and the branch must change together. The numbers
        // follow the listener's when branches, not the button order in this method.
        updateBaseUrlButton = view.findViewById<Button?>(R.id.btn_update_base_url).apply {
            this?.setOnClickListener(ButtonClickListener(9, this@DebugFragment))
        }

        clearDatabaseButton = view.findViewById<Button?>(R.id.btn_clear_database).apply {
            this?.setOnClickListener(ButtonClickListener(10, this@DebugFragment))
        }

        sendNotification0Button = view.findViewById<Button?>(R.id.btn_send_notification_0).apply {
            this?.setOnClickListener(ButtonClickListener(11, this@DebugFragment))
        }

        sendNotification1Button = view.findViewById<Button?>(R.id.btn_send_notification_1).apply {
            this?.setOnClickListener(ButtonClickListener(12, this@DebugFragment))
        }

        sendNotification2Button = view.findViewById<Button?>(R.id.btn_send_notification_2).apply {
            this?.setOnClickListener(ButtonClickListener(13, this@DebugFragment))
        }

        sendNotification3Button = view.findViewById<Button?>(R.id.btn_send_notification_3).apply {
            this?.setOnClickListener(ButtonClickListener(14, this@DebugFragment))
        }

        processNotification0Button =
                view.findViewById<Button?>(R.id.btn_process_notification_0).apply {
                    this?.setOnClickListener(ButtonClickListener(15, this@DebugFragment))
                }

        notifyFailButton = view.findViewById<Button?>(R.id.btn_notify_fail).apply {
            this?.setOnClickListener(ButtonClickListener(16, this@DebugFragment))
        }

        notifySucceedButton = view.findViewById<Button?>(R.id.btn_notify_succeed).apply {
            this?.setOnClickListener(ButtonClickListener(17, this@DebugFragment))
        }

        inputTokenButton = view.findViewById<Button?>(R.id.btn_input_token).apply {
            this?.setOnClickListener(ButtonClickListener(0, this@DebugFragment))
        }

        randomTokenButton = view.findViewById<Button?>(R.id.btn_random_token).apply {
            this?.setOnClickListener(ButtonClickListener(1, this@DebugFragment))

        }

        brokenTokenButton = view.findViewById<Button?>(R.id.btn_broken_token).apply {
            this?.setOnClickListener(ButtonClickListener(2, this@DebugFragment))

        }

        brokenCodeTokenButton = view.findViewById<Button?>(R.id.btn_broken_code_token).apply {
            this?.setOnClickListener(ButtonClickListener(3, this@DebugFragment))
        }

        brokenClockTokenButton = view.findViewById<Button?>(R.id.btn_broken_clock_token).apply {
            this?.setOnClickListener(ButtonClickListener(4, this@DebugFragment))
        }

        deprecationButton = view.findViewById<Button?>(R.id.btn_deprecation).apply {
            this?.setOnClickListener(ButtonClickListener(5, this@DebugFragment))
        }

        brokenClockDialogButton = view.findViewById<Button?>(R.id.btn_broken_clock_dialog).apply {
            this?.setOnClickListener(ButtonClickListener(6, this@DebugFragment))
        }

        deprecationDialogButton = view.findViewById<Button?>(R.id.btn_depcreation_dialog).apply {
            this?.setOnClickListener(ButtonClickListener(7, this@DebugFragment))
        }

        toggleScreenshotModeButton =
                view.findViewById<Button?>(R.id.btn_toggle_screenshot_mode).apply {
                    this?.setOnClickListener(ButtonClickListener(8, this@DebugFragment))
                }

        // Looked up last; it stays empty until the fcmToken observer in onActivityCreated sets its
        // text.
        googleTokenText = view.findViewById(R.id.tv_google_token)

        // The returned view becomes the fragment's view, and viewLifecycleOwner is tied to it.
        return view
    }

    /**
     * One listener type serves every button, and the action number picks the branch. Each listener
     * keeps a strong reference to the fragment for as long as its button lives.
     */
    private class ButtonClickListener internal constructor(
        private val action: Int,
        private val frag: DebugFragment
    ) : View.OnClickListener {
        /**
         * Only action picks the branch and the clicked view v is not read. The when has no else
         * branch, so an action number outside 0 to 17 makes the click do nothing.
         */
        override fun onClick(v: View) {
            when (action) {
                // Posts an input dialog whose single textbox starts with an empty string. What
                // happens to the entered code is up to whoever observes promptDialogs; this branch
                // only publishes the request along with the number 2.
                0 -> {
                    frag.logger.logDebug("DebugFrag", "btnInputToken?.setOnClickListener")
                    frag.viewModel?.let { vm ->

                        // Create a  dialog for the user to input his/her OTP Code.
                        val dialog = DisplayInputAction(
                            DisplayInputAction.InputActionType.INPUT_DIALOG,
                            2, R.string.dialog_edit_set_otp_code,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    "com.ralbetra.pushotp.viewmodel.INPUT_OTP_CODE_TEXTBOX_TAG", "",
                                    R.string.dialog_edit_suggestion_otp_code_label
                                )
                            )
                        )
                        // Trigger displaying the above created dialog for the user.
                        vm.promptDialogs.value = dialog
                    }
                }
                // A new random UUID is generated on every tap, so each tap builds a different
                // token URL. The last two swarmUrl arguments are null here, and the URL goes
                // through the view model's handleParseTokenUrl.
                1 -> {
                    frag.logger.logDebug("DebugFrag", "btnRandomToken?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        val url = swarmUrl(
                            "Random Generated", UUID.randomUUID().toString(),
                            "Native Helper", null, null
                        )
                        vm.handleParseTokenUrl(url)
                    }
                }
                // Same as branch 1, except for its label and the two fake strings in the last two
                // swarmUrl arguments. The result is still handed to handleParseTokenUrl.
                2 -> {
                    frag.logger.logDebug("DebugFrag", "btnBrokenToken?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        val url = swarmUrl(
                            "Broken Generated", UUID.randomUUID().toString(),
                            "Native Helper", "fake X User",
                            "fake Confirm"
                        )
                        vm.handleParseTokenUrl(url)
                    }
                }
                3 -> {
                    frag.logger.logDebug("DebugFrag", "btnBrokenCodeToken?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        val url = swarmUrl(
                            "Broken Generated", UUID.randomUUID().toString(),
                            "Native Helper", "fake X User",
                            "fake Confirm"
                        )

                        // Builds the same URL as branch 2, but stores the token with a test error
                        // (handleBrokenCodeToken) in viewModelScope, so it shows as broken.
                        vm.viewModelScope.launch {
                            vm.handleBrokenCodeToken(url)
                        }
                    }
                }
                // Only shows the clock-error notification through the application context. No
                // token or stored state is touched.
                4 -> {
                    frag.logger.logDebug("DebugFrag", "btnBrokenCodeClockToken?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        Notifications.showClockErrorNotification(vm.getApplication<Application>())
                    }
                }
                // Like branch 4, this only shows a notification, here the deprecated-API one.
                5 -> {
                    frag.logger.logDebug("DebugFrag", "btnDeprecation?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        Notifications.showDeprecatedApiNotification(vm.getApplication<Application>())
                    }
                }
                // Builds a BUTTON_SELECT dialog with a title, a body and two prompts, fix and
                // cancel. Each prompt has its own tag and an empty value, so an observer can tell
                // which button was picked. The number 6 is passed through unchanged.
                6 -> {
                    frag.logger.logDebug("DebugFrag", "btnBrokenCodeClockDialog?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        val dialog = DisplayInputAction(
                            DisplayInputAction.InputActionType.BUTTON_SELECT,
                            6,
                            R.string.error_title_generic,
                            R.string.error_message_clock_body,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    "com.ralbetra.pushotp.viewmodel.CLOCK_MISS_FIX_TAG", "",
                                    R.string.fix_button
                                ),
                                DisplayInputAction.InputPrompt(
                                    "com.ralbetra.pushotp.viewmodel.CLOCK_MISS_CANCEL_TAG", "",
                                    R.string.cancel_button
                                )
                            )
                        )
                        vm.promptDialogs.value = dialog
                    }
                }
                // Same shape as branch 6, but with the deprecated-API body, its own pair of tags
                // and the number 7.
                7 -> {
                    frag.logger.logDebug("DebugFrag", "btnDeprecationDialog?.setOnClickListener")
                    frag.viewModel?.let { vm ->

                        val dialog = DisplayInputAction(
                            DisplayInputAction.InputActionType.BUTTON_SELECT,
                            7,
                            R.string.error_title_generic,
                            R.string.error_message_deprecated_api_body,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    "com.ralbetra.pushotp.viewmodel.OLD_API_FIX_TAG", "",
                                    R.string.fix_button
                                ),
                                DisplayInputAction.InputPrompt(
                                    "com.ralbetra.pushotp.viewmodel.OLD_API_CANCEL_TAG", "",
                                    R.string.cancel_button
                                )
                            )
                        )
                        vm.promptDialogs.value = dialog
                    }
                }
                // Flips the stored flag, which reads as false when missing. On a fresh install the
                // first tap reads false, stores true and shows "ON"; the next tap stores false and
                // shows "OFF". The toast uses the application context, so it does not depend on
                // the fragment's view.
                8 -> {
                    frag.logger.logDebug("DebugFrag", "btnBrokenToken?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        val screenshotMode = !vm.serverInfoRepository
                            .getBoolean("PREF_VALUE_SCREENSHOT_MODE", false)

                        vm.serverInfoRepository.updateBoolean("PREF_VALUE_SCREENSHOT_MODE", screenshotMode)
                        Toast.makeText(vm.getApplication<Application>(), "ScreenShot Mode: ${if (screenshotMode) "ON" else "OFF"}",
                            Toast.LENGTH_SHORT).show()
                    }
                }
                // The textbox is prefilled with the URL RetrofitFactory currently resolves, so the
                // user edits the existing value. Any change to serverUrl then reaches
                // serverUrlText through the observer bound in onActivityCreated.
                9 -> {
                    frag.logger.logDebug("DebugFrag", "btnChangeUrl?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        val previousUrl = RetrofitFactory.getServerUrl(vm.serverInfoRepository)
                        val dialog = DisplayInputAction(
                            DisplayInputAction.InputActionType.INPUT_DIALOG,
                            1, R.string.dialog_edit_set_url,
                            inputPrompts = listOf(
                                DisplayInputAction.InputPrompt(
                                    "com.ralbetra.pushotp.viewmodel.EDIT_SERVER_URL_TEXTBOX_TAG", previousUrl,
                                    R.string.dialog_edit_suggestion_url_label
                                )
                            )
                        )
                        vm.promptDialogs.value = dialog
                    }
                }
                // Runs in viewModelScope, so clearing continues even if the fragment's view goes
                // away, and is cancelled only when the view model is cleared.
                10-> {
                    frag.logger.logDebug("DebugFrag", "btnClearDb?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        vm.viewModelScope.launch {
                            // Clears the token database through the token repository.
                            vm.handleEmptyTables()
                        }
                    }
                }
                // The target is "TEST TARGET" plus the first character of a random UUID string,
                // which is a hex digit, for example "TEST TARGET7", so repeated taps usually
                // differ.
                11-> {
                    frag.logger.logWarn("DebugFrag", "btnSendNotification?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        vm.handleSendNotification(
                            "0",
                            null, "TEST TARGET" + UUID.randomUUID().toString()[0]
                        )
                    }
                }
                // Differs from branch 11 by type "1" and by a non-null second argument, also "1".
                12-> {
                    frag.logger.logWarn("DebugFrag", "btnSendNotification?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        vm.handleSendNotification(
                            "1",
                            "1", "TEST TARGET" + UUID.randomUUID().toString()[0]
                        )
                    }
                }
                // Type "2" with a null second argument and the same one-character random target
                // suffix.
                13-> {
                    frag.logger.logWarn("DebugFrag", "btnSendNotification?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        vm.handleSendNotification(
                            "2",
                            null, "TEST TARGET" + UUID.randomUUID().toString()[0]
                        )
                    }
                }
                // Same type as branch 13, but the target is an empty string, which exercises
                // handleSendNotification with an empty target.
                14-> {
                    frag.logger.logWarn("DebugFrag", "btnSendNotification?.setOnClickListener")
                    frag.viewModel?.let { vm ->
                        vm.handleSendNotification("2", null, "")
                    }
                }

                // Branches 15 to 17 share one pattern: wrap a DisplayQRResponse state in
                // TokenRegisterInfo and show it as the register-progress notification. This one
                // uses PROCESSING.
                15-> {
                    frag.viewModel?.let { vm ->
                        val registerInfo =
                                TokenRegisterInfo(
                                    DisplayQRResponse(
                                        DisplayQRResponse.QRResponseState.PROCESSING
                                    )
                                )
                        Notifications.showRegisterProgressNotification(vm.getApplication<Application>(), registerInfo)
                    }
                }
                // Same as branch 15 with COMPLETE_FAILED, and again no extra argument to
                // DisplayQRResponse.
                16-> {
                    frag.viewModel?.let { vm ->
                        val registerInfo =
                                TokenRegisterInfo(
                                    DisplayQRResponse(
                                        DisplayQRResponse.QRResponseState.COMPLETE_FAILED
                                    )
                                )
                        Notifications.showRegisterProgressNotification(vm.getApplication<Application>(), registerInfo)
                    }
                }
                // The only register-progress branch that passes a second argument to
                // DisplayQRResponse, a fixed display string alongside COMPLETE_SUCCESS.
                17-> {
                    frag.viewModel?.let { vm ->
                        val registerInfo =
                                TokenRegisterInfo(
                                    DisplayQRResponse(
                                        DisplayQRResponse.QRResponseState.COMPLETE_SUCCESS,
                                        "012 345"
                                    )
                                )
                        Notifications.showRegisterProgressNotification(vm.getApplication<Application>(), registerInfo)
                    }
                }
            }
        }
    }

}
