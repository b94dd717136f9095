/*
 * Shows the OTP token list with a countdown. It shares the activity-scoped OtpTokensListViewModel,
 * refreshes it, and routes its tokens and countdownSeconds LiveData into observers that receive
 * this fragment and update the views kept in its internal fields. onCreateView finds those views,
 * sets up the RecyclerView with an OtpTokenAdapter whose events come back through the Listener
 * methods, and hooks an app-bar listener that fades in a second progress bar when the toolbar is
 * fully collapsed. A NEWTOKEN argument posts a QR-scanner navigation request. Token clicks put a
 * TOTP code on the clipboard LiveData with a toast, and token errors become an error dialog or,
 * for code 401, a rejection prompt.
 */
package com.ralbetra.pushotp.view.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.display.DisplayInputAction
import app.model.display.DisplayMessage
import app.model.display.DisplayNavigation
import app.model.display.DisplayToken
import app.model.display.DisplayTokenError
import app.tokenlist.adapter.OtpTokenAdapter
import app.tokens.fragments.CountdownObserver
import app.tokens.fragments.OtpTokensListFragmentArgs
import app.tokens.fragments.OtpTokensObserver
import app.otp.util.Logger2
import app.otp.util.TotpGenerator
import app.debug.viewmodel.OtpTokensListViewModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ralbetra.pushotp.R
import org.koin.android.ext.android.getKoin

class OtpTokensListFragment : Fragment(), OtpTokenAdapter.Listener {
    /**
     * Resolved from Koin on first read through OtpTokensStoreProvider, with no locking
     * (LazyThreadSafetyMode.NONE).
     */
    internal val logger: Logger2 by lazy(LazyThreadSafetyMode.NONE, OtpTokensStoreProvider(this))
    /**
     * Null until onActivityCreated; callbacks and the NEWTOKEN handling skip their work while it
     * is null.
     */
    internal var viewModel: OtpTokensListViewModel? = null
    /**
     * These view fields are filled in onCreateView; each stays null if the layout has no matching
     * id, so readers must null-check.
     */
    internal var progressBar: ProgressBar? = null
    internal var progressBox: ViewGroup? = null
    internal var progressTimer: TextView? = null
    internal var progressTimerUnit: TextView? = null
    internal var noTokensView: ViewGroup? = null
    internal var tokenAdapter: OtpTokenAdapter? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    internal var collapsedProgressBar: ProgressBar? = null
    private var appBar: AppBarLayout? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { activity ->
            viewModel = activity.run {
                // Activity scope means this is the same instance EditTokensFragment gets from the
                // same activity.
                ViewModelProvider(activity).get(OtpTokensListViewModel::class.java)
            }

            viewModel?.let {tvm->
                tvm.refreshTokenData()
                // Both subscriptions are tied to viewLifecycleOwner, so they end with the view and
                // are made again when onActivityCreated runs after a new view is created.
                tvm.tokens.observe(viewLifecycleOwner,OtpTokensObserver(fragment = this))
                // CountdownObserver gets the view model as well as the fragment.
                tvm.countdownSeconds.observe(viewLifecycleOwner, CountdownObserver(tvm,fragment = this))
            }
        }

        // parse any extras
        arguments?.let { args ->
            val newArgs =
                OtpTokensListFragmentArgs.fromBundle(
                    args
                )
            // Argument parsing runs after the view-model block, so the scanner request below
            // reaches the view model that was just obtained.
            if (newArgs.NEWTOKEN) {
                // The NEW_TOKEN entry is dropped from the fragment's own arguments Bundle, which
                // outlives view recreation, so a later parse of that bundle no longer finds it.
                args.remove("NEW_TOKEN")
                // Jump to camera...
                viewModel?.let { model ->
                    NotificationManagerCompat.from(model.getApplication<Application>()).cancel(0)
                    model.scannerIntent.value = DisplayNavigation(type = DisplayNavigation.NavigationType.QR_CODE_SCANNER_INTENT)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the fragment manager calls onCreateOptionsMenu below.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the menu_main items to the host's menu; the menu passed in is not cleared first.
        inflater.inflate(R.menu.menu_main, menu)
    }

    // Instantiate the OtpTokenAdapter, set as the recyclerview adapter, and attach it to a layout manager
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view.
        val root: View = inflater.inflate(R.layout.fragment_otp_tokens_list, container, false)

        progressBar = root.findViewById(R.id.progress_bar)
        progressTimer = root.findViewById(R.id.progress_timer)
        progressTimerUnit = root.findViewById(R.id.progress_timer_unit)
        progressBox = root.findViewById(R.id.progress_box)
        noTokensView = root.findViewById(R.id.no_tokens_view)

        collapsingToolbar = root.findViewById(R.id.collapsing_view)
        collapsedProgressBar = root.findViewById(R.id.collapsed_progress_bar)
        // appBar is read again right below to register the offset listener; if the id is missing,
        // no listener is added.
        appBar = root.findViewById(R.id.app_bar)

        // setup the recyclerview
        val recyclerView: RecyclerView = root.findViewById(R.id.recyclerview)
        val context = root.context
        // The adapter reports clicks and error actions back to this fragment through the Listener
        // interface.
        tokenAdapter = OtpTokenAdapter(context, this)
        recyclerView.adapter = tokenAdapter

        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Detect collapsed/expanded toolbar and set the collapsed progress bar visibility
        appBar?.let { appBar ->
            appBar.addOnOffsetChangedListener(AppBarOffsetListener(appBar, fragment = this))
        }

        return root
    }

    // Generate an OTP code, and set it to the view model's message text
    override fun onItemClick(clickedItem: DisplayToken, position: Int) {
        // The code is made from the token's secret and the current wall-clock time in
        // milliseconds; spaces are stripped, so a result such as "123 456" is stored as "123456".
        viewModel?.let { tvm ->
            val otpCode = TotpGenerator
                .generateOtp(
                    clickedItem.secret,
                    System.currentTimeMillis()
                )
                .replace(" ", "")
            // clipboardText is set before dialogData, so the code is in place when the toast
            // request is dispatched.
            tvm.clipboardText.value = otpCode
            // The toast text comes from the application's resources, not the fragment's.
            val toastMsg = tvm.getApplication<Application>().getString(R.string.clipboard_copied_toast)
            tvm.dialogData.value = DisplayMessage(
                type = DisplayMessage.MessageType.TOAST,
                title = "",
                message = toastMsg)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onItemAction(errorToken: DisplayTokenError, displayToken: DisplayToken, position: Int) {
        // Only code 401 is treated as a rejected token; any other code, for example 500, gets a
        // plain error dialog.
        viewModel?.let { tvm ->
            if (errorToken.code != 401) {
                val errorTitle = tvm.getApplication<Application>().getString(R.string.error_title_otp_failed)
                // The prefix is a fixed, untranslated string; a reason of "timeout" gives "Server
                // Message: timeout".
                val errorMessage = "Server Message: " + errorToken.reason
                tvm.dialogData.value = DisplayMessage(
                    type = DisplayMessage.MessageType.DIALOG,
                    title = errorTitle,
                    message = errorMessage
                )
            } else {
                // token was rejected, remember it and show the rejection dialog
                tvm.pendingDeleteItem = displayToken
                // pendingDeleteItem is set first, so the token is already on the view model when
                // this single-button prompt is posted.
                val displayAction = DisplayInputAction(
                    type = DisplayInputAction.InputActionType.BUTTON_SELECT,
                    identifier = OtpTokensListViewModel.DEBUG_EVENT_BAD_OTP_PROMPT,
                    title = R.string.error_title_token_rejected,
                    message = R.string.error_message_token_rejected,
                    inputPrompts = listOf(
                        DisplayInputAction.InputPrompt(
                            dataTag = OtpTokensListViewModel.KEY_BROKEN_OK_TAG,
                            defaultText = "",
                            prompt = R.string.ok_button
                        )
                    ))
                tvm.alertData.value = displayAction
            }
        }
    }

    /**
     * Holds its own AppBarLayout reference and reads totalScrollRange from it instead of from the
     * callback argument.
     */
    private class AppBarOffsetListener(
        val appBar: AppBarLayout,
        val fragment: OtpTokensListFragment
    ): AppBarLayout.OnOffsetChangedListener {

        override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
            // Nothing changes while collapsingToolbar is null, for example if the layout lacks
            // collapsing_view.
            fragment.collapsingToolbar?.run {
                val range = appBar.totalScrollRange
                // offset runs from 0 when expanded to -totalScrollRange when fully collapsed; with
                // a range of 300, offset -300 gives 300 - 300 = 0 and shows the bar, while -150
                // fades it out.
                if ((Math.abs(offset) - range) == 0) {
                    // Collapsed, show collapsed progress bar
                    fragment.collapsedProgressBar?.run {
                        // Visibility is set before the fade-in; the fade-out branch only lowers
                        // alpha, so the bar stays VISIBLE at alpha 0.
                        visibility = View.VISIBLE
                        animate()
                            ?.alpha(1.0f)
                            ?.setDuration(100)
                    }
                } else {
                    fragment.collapsedProgressBar?.run {
                        animate()
                            ?.alpha(0.0f)
                            ?.setDuration(100)
                    }
                }
            }
        }
    }

    /**
     * Lazy initializer for logger, taking Logger2 from the Koin container reached through the
     * fragment.
     */
    private class OtpTokensStoreProvider(val fragment: OtpTokensListFragment): () -> Logger2 {
        override fun invoke(): Logger2 {
            return fragment.getKoin().get()
        }
    }

}
