/*
 * Hosts the app's fragments inside one activity and turns requests from six view models into
 * dialogs, toasts, screen changes, menu updates and QR scans. In onCreate each view model's
 * LiveData streams get observers bound to this activity, while the companion's static helpers
 * render prompts, messages and navigation requests using the activity's NavController, logger and
 * view models. The public flags are read when the options menu is prepared, and
 * backPressedCallback hands back presses to the web view while it is shown. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, refreshes token and push data, and onStart
 * and each handled navigation recheck device security and the pending push count.
 */
package com.ralbetra.pushotp.view.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import kotlinx.coroutines.launch

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.ralbetra.pushotp.R

import org.koin.android.ext.android.inject

import app.otp.core.util.copyToClipboard

import app.model.display.DisplayInputAction
import app.model.display.DisplayMessage
import app.model.display.DisplayMessage.MessageType
import app.model.display.DisplayNavigation
import app.model.display.DisplayNavigation.NavigationType
import app.model.display.WebviewActionRequest
import app.model.display.WebviewActionRequest.WebviewRequestType
import app.model.push.PushInfo
import app.otp.util.Logger2
import app.sync.prefs.PreferenceStore
import app.debug.viewmodel.DebugEventListener
import app.debug.viewmodel.DebugViewModel
import app.debug.viewmodel.DeviceSecurityViewModel
import app.debug.viewmodel.OtpTokensListViewModel
import app.debug.viewmodel.PushConfirmViewModel
import app.debug.viewmodel.PushNotificationViewModel
import app.debug.viewmodel.StateViewModel
import app.debug.viewmodel.pushListCheckCoroutine
import app.debug.viewmodel.waitingNotificationsCoroutine
import app.tokens.host.ClipboardObserver
import app.tokens.host.DismissClickListener
import app.tokens.host.EditDialogClickListener
import app.tokens.host.HostMenuObserver
import app.tokens.host.ListMenuObserver

import unnamed.DialogClickListener
import unnamed.DismissListener
import unnamed.HostBackStackConsumer
import unnamed.HostMessageConsumer
import unnamed.HostNaviStreamConsumer
import unnamed.HostPromptStreamConsumer

/**
 * コンテンツ部分はフラグメントで実装、このアクティビティ自身はフラグメントのホストとナビゲーションのコントロールを担当
 */
class HostActivity : AppCompatActivity() {
    private lateinit var toolbar: Toolbar
    /**
     * lateinit: set in onCreate from the nav host fragment, so reading it earlier, from the back
     * callback or a companion helper, throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    /**
     * Holds the top-level destinations, for which the toolbar shows no up arrow.
     */
    private lateinit var topBarConfig: AppBarConfiguration

    /**
     * Each view model reference stays null until onCreate fetches it from ViewModelProvider, so
     * every use goes through ?. and does nothing before then. ViewModelProvider keyed to this
     * activity returns the same instances after a configuration change.
     */
    private var tokensViewModel: OtpTokensListViewModel? = null
    private var pushViewModel: PushConfirmViewModel? = null
    private var generalViewModel: DebugViewModel? = null
    private var secureViewModel: DeviceSecurityViewModel? = null
    private var webViewModel: PushNotificationViewModel? = null
    private var mainViewModel: StateViewModel? = null

    // デバイスセキュリティの状態
    @JvmField var securityFlag: Boolean = false

    // 編集ボタンの状態
    @JvmField var editFlag: Boolean = false
    // 通知メニューの状態
    @JvmField var notifyFlag: Boolean = false

    // Webviewの状態
    @JvmField var webviewAlive: Boolean = false

    /**
     * Resolved lazily through Koin on first access; the companion helpers log through this field
     * as well.
     */
    val logger: Logger2 by inject()
    /**
     * Read only in onCreate, to decide whether screenshots are blocked.
     */
    private val preferences: PreferenceStore by inject()

    /**
     * Enabled from construction. While webviewAlive is set and the web fragment is the current
     * destination, each back press is forwarded to the web view model. Otherwise the first press
     * removes the callback, after which it no longer intercepts back presses.
     */
    @JvmField val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (webviewAlive) {
                // WebViewの場合は特別対応（一時的なfragmentバックスタックと考える）
                if (navController.currentDestination?.run { id == R.id.web_fragment } == true) {
                    logger.logWarn("MainActivity", "[handleOnBackPressed] webview back button")
                    // Asks the web page to go back instead of popping the navigation stack; the
                    // early return keeps the callback in place for the next press.
                    webViewModel?.webviewRequestLiveData?.setValue(WebviewActionRequest(WebviewRequestType.BACK_BUTTON_PUSH))
                    return
                }
            }

            // コールバックを解除
            remove()
        }
    }

    // バーコードスキャンを開始する
    fun startQrScan() {
        // The request code set here is what onActivityResult matches to recognise the scan result,
        // and only QR codes are requested.
        val integrator = IntentIntegrator(this).apply {
            setDesiredBarcodeFormats("QR_CODE")
            setRequestCode(BARCODE_REQUEST_SCAN)
        }
        // The scan result arrives later through onActivityResult, not as a return value.
        integrator.initiateScan()
    }

    /*
     * [onActivityResult]
     * Function: Default event handler for barcode scan result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results carrying data are handled. When data is null nothing runs, not even super.
        // A cancelled or failed scan carries no contents and is dropped.
        if (data != null) {
            // Any other request code falls through to super below.
            if (requestCode == BARCODE_REQUEST_SCAN) {
                val result: IntentResult = IntentIntegrator.parseActivityResult(resultCode, data)
                tokensViewModel?.also { vm ->
                    val contents: String = result.contents ?: return
                    // handleNewQRCode runs in the view model's scope, so the work outlives this
                    // call and is cancelled only when the view model is cleared.
                    vm.viewModelScope.launch {
                        vm.handleNewQRCode(contents)
                    }
                }
                // Returns without calling super, so a scan result is consumed here even when no
                // view model exists yet.
                return
            }
            // Non-scan results still reach the superclass, which forwards them to fragments.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Order matters here: the layout must be inflated before findViewById and findNavController
     * can find the toolbar and the nav host, and navController must be set before any observer
     * below can trigger navigation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // OSのスクリーンショット禁止 (unless the debug screen's screenshot mode is on)
        if (!preferences.getBoolean("PREF_VALUE_SCREENSHOT_MODE", false)) {
            // FLAG_SECURE also keeps the window's content out of the recent-apps thumbnail.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // これらの画面を表示中は上部のインタラクションメニューボタン（戻るボタン）を非表示にする
        val topBarDestinations = mutableSetOf(R.id.otpTokensListFragment, R.id.push_confirm_fragment)

        // Navigationコンポーネントのセットアップ
        topBarConfig = AppBarConfiguration.Builder(topBarDestinations).build()
        navController = findNavController(R.id.nav_host_fragment)
        // 上部バーのセットアップ
        toolbar.setupWithNavController(navController, topBarConfig)

        // OTPトークン一覧ViewModel
        tokensViewModel = ViewModelProvider(this).get(OtpTokensListViewModel::class.java).apply {
            // Observers are tied to this activity's lifecycle, so LiveData delivers only while it
            // is at least started and drops them on destroy; after recreation the new observers
            // receive each stream's latest value again.
            this.clipboardText.observe(
                this@HostActivity,
                ClipboardObserver(this@HostActivity)
            )
            this.scannerIntent.observe(
                this@HostActivity,
                HostNaviStreamConsumer(3, this@HostActivity)
            )
            this.dialogData.observe(
                this@HostActivity,
                HostMessageConsumer(2, this@HostActivity)
            )
            // The prompt consumer receives the view model itself as well as the activity.
            this.alertData.observe(
                this@HostActivity,
                HostPromptStreamConsumer(1, this, this@HostActivity)
            )
            // ViewModelを作成して最初のデータを取得
            this.refreshTokenData()

            // Observing after refreshTokenData loses nothing, because LiveData hands a new
            // observer its current value.
            this.tokens.observe(this@HostActivity, ListMenuObserver(this@HostActivity))
        }

        // デバッグフラグメントViewModel
        generalViewModel = ViewModelProvider(this).get(DebugViewModel::class.java).apply {
            successDialogs.observe(this@HostActivity, HostMessageConsumer(3, this@HostActivity))
            navigationEvents.observe(this@HostActivity, HostNaviStreamConsumer(4, this@HostActivity))
            promptDialogs.observe(
                this@HostActivity,
                HostPromptStreamConsumer(0, this, this@HostActivity)
            )
        }

        // セキュリティ持ち出し検出ViewModel
        secureViewModel = ViewModelProvider(this).get(DeviceSecurityViewModel::class.java).apply {
            messageLiveData.observe(this@HostActivity, HostMessageConsumer(4, this@HostActivity))
            navigationLiveData.observe(this@HostActivity, HostNaviStreamConsumer(0, this@HostActivity))

            // 初回セキュリティチェック状態取得
            checkDeviceSecurity()

            // 画面ロック取得
            keyguardSecureLiveData.observe(this@HostActivity, HostBackStackConsumer(0, this@HostActivity))
        }

        // プッシュ通知確認画面ViewModel
        pushViewModel = ViewModelProvider(this).get(PushConfirmViewModel::class.java).apply {
            messageEvents.observe(this@HostActivity, HostMessageConsumer(0, this@HostActivity))
            buttonDialogs.observe(
                this@HostActivity,
                HostPromptStreamConsumer(2, this, this@HostActivity)
            )
            navigationCommands.observe(
                this@HostActivity,
                HostNaviStreamConsumer(1, this@HostActivity)
            )

            // プッシュ通知一覧を取得
            viewModelScope.launch {
                // notifyCount is observed after this launch; a value that is already set is still
                // delivered when the observer attaches.
                checkNotifyCount()
            }

            // プッシュ通知数メニュー表示
            notifyCount.observe(this@HostActivity, HostMenuObserver(this@HostActivity))
        }

        // Web表示ViewModel
        webViewModel = ViewModelProvider(this).get(PushNotificationViewModel::class.java).apply {
            // The same web view model instance is reached by the back callback and by the
            // ACTION_WEBVIEW branch of handleNavigation.
            canGoBackLiveData.observe(this@HostActivity, HostBackStackConsumer(1, this@HostActivity))
        }

        mainViewModel = ViewModelProvider(this).get(StateViewModel::class.java).apply {
            this.dialogEvents.observe(
                this@HostActivity,
                HostMessageConsumer(1, this@HostActivity)
            )
            this.screenEvents.observe(
                this@HostActivity,
                HostNaviStreamConsumer(2, this@HostActivity)
            )
        }

        // プッシュ通知受信時のブロードキャスト受信
        val filter = IntentFilter().apply {
            // Both actions are plain strings that a sender must use verbatim, and onReceive
            // compares against the same literals.
            addAction("com.ralbetra.pushotp.view.activities.HostActivity.ACTION_CHECK_PUSH_LIST")
            addAction("com.ralbetra.pushotp.view.activities.HostActivity.ACTION_REFRESH_LIST")
        }

        // refreshReceiver is declared further down, but property initializers run when the
        // activity is constructed, so it already exists here. It stays registered from onCreate to
        // onDestroy, even while the activity is stopped. These calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        // Only this app's own broadcasts reach it: not exported, or before API 33 guarded by a
        // signature permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(refreshReceiver, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    /*
     * [onDestroy]
     * Constant: Base event handler
     * Remarks: unregister receiver for receiving push notification
     */
    override fun onDestroy() {
        unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    /*
     * [onOptionsItemSelected]
     * Constant: Default event handler for option menu items
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // From the token list the explicit action is used, and from any other screen the edit
            // destination is navigated to directly, since an action id is valid only from the
            // destination that defines it and navigate throws IllegalArgumentException otherwise.
            R.id.menu_edit -> {
                // 編集ボタン
                if (navController.currentDestination?.id == R.id.otpTokensListFragment) {
                    navController.navigate(R.id.action_otpTokensListFragment_to_editTokensFragment)
                } else {
                    navController.navigate(R.id.editTokensFragment)
                }
                return true
            }

            R.id.menu_add -> {
                // QRコードスキャンを開始
                startQrScan()
                return true
            }

            // Both security icons lead to the same screen; onPrepareOptionsMenu shows only one of
            // them at a time.
            R.id.menu_secure_unlocked, R.id.menu_secure_locked -> {
                // セキュリティ表示メニュー
                navController.navigate(R.id.securityFragment)
                return true
            }

            R.id.menu_debug -> {
                // デバッグ画面へ
                navController.navigate(R.id.debugFragment)
                return true
            }

            R.id.menu_about -> {
                // About画面へ
                navController.navigate(R.id.about_fragment)
                return true
            }

            // Returns true at once while the lookup finishes later in viewModelScope, which
            // dispatches on the main thread, so setting navigationCommands inside the coroutine is
            // allowed. If no push is waiting, item stays null and nothing happens.
            R.id.menu_notifications -> {
                // プッシュ通知数表示メニュー、タップすると直接プッシュ通知画面へ
                pushViewModel?.also { vm ->
                    var item: PushInfo? = null

                    // 待機中のプッシュ通知を取得
                    vm.viewModelScope.launch {
                        item = vm.waitingNotificationsCoroutine()

                    item?.also {
                        // Navigation is posted on the view model's stream instead of being
                        // performed here, so it reaches the same observer as other push
                        // navigation; setPushInfo follows the post.
                        vm.navigationCommands.setValue(
                                DisplayNavigation(
                                    type = NavigationType.ACTION_NAVIGATE,
                                    navigateDestination = R.id.push_confirm_fragment
                                )
                        )
                        // プッシュ通知表示開始に必要な状態に設定
                        vm.setPushInfo(it)
                    }
                    }
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /*
     * [onPrepareOptionsMenu]
     * Constant: Default event handler for creating option menu
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // menu may be null, in which case every lookup and assignment is skipped. Exactly one of
        // the lock and unlock items is visible: securityFlag true shows the locked item, false the
        // unlocked one. Flag changes appear only once the menu is prepared again, for example
        // after invalidateOptionsMenu.
        val lockMenu = menu?.findItem(R.id.menu_secure_locked)
        val unlockMenu = menu?.findItem(R.id.menu_secure_unlocked)
        val editMenu = menu?.findItem(R.id.menu_edit)
        val notifyMenu = menu?.findItem(R.id.menu_notifications)

        lockMenu?.isVisible = securityFlag
        unlockMenu?.isVisible = !securityFlag
        editMenu?.isVisible = editFlag
        notifyMenu?.isVisible = notifyFlag

        // Returning true lets the menu be displayed.
        return true
    }

    /*
     * [onStart]
     * Constant: Default event handler before activity is getting active
     */
    override fun onStart() {
        // Runs on every return to the foreground, so security state and the push count are fresh
        // when the user comes back; on the first launch these repeat calls already made in
        // onCreate.
        secureViewModel?.checkDeviceSecurity()
        pushViewModel?.checkNotifyCount()
        super.onStart()
    }

    /*
     * [onSupportNavigateUp]
     * Constant: Default event handler for actionbar interaction
     */
    override fun onSupportNavigateUp(): Boolean {
        // Removing the back callback means that, after an up navigation, back presses are no
        // longer routed to the web view. If navigateUp has nothing to pop, the superclass handles
        // the up action.
        val navController = findNavController(R.id.nav_host_fragment)
        backPressedCallback.remove()
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /*
     * [refreshReceiver]
     * Function: Receiver for OS broadcasting notification
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        // Registered without a handler, so it runs on the main thread, where LiveData setValue is
        // allowed. A null intent or action is ignored, and an unknown action matches neither
        // branch.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.also { value ->
                value.action?.also { action ->
                    if (action == "com.ralbetra.pushotp.view.activities.HostActivity.ACTION_REFRESH_LIST") {
                        // プッシュ通知からのOTPトークン更新依頼、プッシュ通知も受け取る場合があるのでそちらも更新
                        tokensViewModel?.refreshTokenData()
                        pushViewModel?.checkNotifyCount()
                    }

                    if (action == "com.ralbetra.pushotp.view.activities.HostActivity.ACTION_CHECK_PUSH_LIST") {
                        // プッシュ通知を受信したことをトリガにしてプッシュ通知一覧を確認
                        var item: PushInfo? = null
                        pushViewModel?.also { vm ->
                            // 待機中のプッシュ通知を確認
                            vm.viewModelScope.launch {
                                // pushListCheckCoroutine suspends, and item is read only after it
                                // returns, inside the same coroutine.
                                item = vm.pushListCheckCoroutine()

                            item?.also {
                                // launchSingleTop keeps repeated push broadcasts from stacking
                                // copies of the confirmation screen on top of itself.
                                val pushParams = NavOptions.Builder().setLaunchSingleTop(true).build()

                                // プッシュ通知の確認画面へ遷移
                                vm.navigationCommands.setValue(
                                    DisplayNavigation(
                                        type = NavigationType.ACTION_NAVIGATE,
                                        navigateDestination = R.id.push_confirm_fragment,
                                        navOptions = pushParams
                                    )
                                )

                                // プッシュ通知の表示に必要な項目セットアップ
                                vm.setPushInfo(it)
                            }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * The helpers take the activity explicitly, and because they live in the companion they can
     * still read its private view model fields.
     */
    companion object {
        // バーコードスキャンのリクエストコード
        private const val BARCODE_REQUEST_SCAN = 9999

        @JvmStatic
        fun copyToClipboard(hostActivity: HostActivity, message: String) {
            // The argument order is (String, HostActivity), which does not match this function's
            // own signature, so the call resolves to the imported top-level copyToClipboard
            // instead of recursing.
            copyToClipboard(message, hostActivity)
        }

        /*
         * [showInputPrompt]
         * Remarks: Show a dialog asking the user for input or a choice
         */
        @JvmStatic
        fun showInputPrompt(hostActivity: HostActivity, prompt: DisplayInputAction, viewModel: DebugEventListener) {
            hostActivity.logger.logInfo("MainActivity", "[processInputPrompt] stream: $prompt")
            // A new observer receives a stream's latest value again, so a prompt can arrive twice;
            // a prompt already marked complete is dropped before any dialog is built.
            if (prompt.actionComplete) {
                // 処理済みの場合は新規処理は不要なので戻る
                return
            }

            when (prompt.type) {
                DisplayInputAction.InputActionType.INPUT_DIALOG -> {
                    // 入力可能項目を全て列挙
                    val context = hostActivity
                    // All fields are stacked in one vertical layout, which becomes the dialog's
                    // view and is also handed to the OK listener, so that listener can reach every
                    // EditText.
                    val layout = LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                    }

                    // One EditText per input prompt, in list order; an empty list yields a dialog
                    // with no fields.
                    prompt.inputPrompts.forEach { inputData ->
                        // 編集ボックスを動的追加
                        val editText = EditText(context).apply {
                            inputData.prompt?.also {
                                setHint(it)
                            }
                            setText(inputData.defaultText)

                            // 入力項目の識別用タグ
                            tag = inputData.dataTag
                        }

                        layout.addView(editText)
                    }

                    // Null button texts fall back to the shared OK and Cancel string resources.
                    val okButton = prompt.okButtonText ?: R.string.ok_button
                    val cancelButton = prompt.cancelButtonText ?: R.string.cancel_button
                    val dialog = AlertDialog.Builder(context).apply {
                        prompt.title?.also {
                            setTitle(it)
                        }

                        // A resource id in message wins, and messageStr is used only when message
                        // is null; with both null the dialog has no message.
                        val messageId = prompt.message
                        if (messageId != null) {
                            setMessage(messageId)
                        } else {
                            // 計算値の場合は文字列を渡してくる
                            prompt.messageStr?.also {
                                setMessage(it)
                            }
                        }

                        setView(layout)
                    }
                            .setPositiveButton(okButton, EditDialogClickListener(layout, viewModel, prompt))
                            .setNegativeButton(cancelButton, DialogClickListener(6, viewModel, prompt))
                            .setOnDismissListener(DismissListener(1, prompt))
                    // However the dialog closes, a button press included, the dismiss listener set
                    // above is called too.
                    dialog.show()
                }
                DisplayInputAction.InputActionType.BUTTON_SELECT -> {
                    // 選択肢ダイアログ
                    val context = hostActivity
                    val dialog = AlertDialog.Builder(context).apply {
                        prompt.title?.also {
                            setTitle(it)
                        }

                        // Unlike the input dialog, only the resource message is used here;
                        // messageStr is ignored.
                        prompt.message?.also {
                            setMessage(it)
                        }
                    }

                    // Up to three choices become dialog buttons. One choice gives only a positive
                    // button, two add a negative one, and three put the second choice on the
                    // neutral button and the third on the negative. The first entry is always read
                    // here.
                    if (prompt.inputPrompts.size < 4) {
                        // 個数が選択肢の最大ではない場合は、テキストはボタンに表示
                        val posText = prompt.inputPrompts[0].prompt ?: R.string.ok_button

                        dialog.setPositiveButton(posText, DialogClickListener(0, prompt, viewModel))

                        if (prompt.inputPrompts.size == 2) {
                            val negativeText = prompt.inputPrompts[1].prompt ?: R.string.cancel_button
                            dialog.setNegativeButton(negativeText, DialogClickListener(1, prompt, viewModel))
                        } else if (prompt.inputPrompts.size == 3) {
                            // For three choices such as Yes, Later and No, Later lands on the
                            // neutral button and No on the negative one.
                            val neutralText = prompt.inputPrompts[1].prompt ?: R.string.cancel_button
                            dialog.setNeutralButton(neutralText, DialogClickListener(2, prompt, viewModel))
                            val negativeText = prompt.inputPrompts[2].prompt ?: R.string.cancel_button
                            dialog.setNegativeButton(negativeText, DialogClickListener(3, prompt, viewModel))
                        }
                    } else {
                        // 4つ以上の選択肢の場合は選択肢リストとする
                        val itemTitles = prompt.inputPrompts
                                .map { it.prompt?.let { data -> hostActivity.getString(data) } ?: it.defaultText }
                                .toTypedArray<CharSequence>()

                        // Each title comes from the choice's string resource, or from defaultText
                        // when it has none; five choices, for example, give a five-row list plus a
                        // Cancel button. Only this list form gets a dismiss listener.
                        dialog.setItems(itemTitles, DialogClickListener(4, prompt, viewModel))
                        dialog.setNegativeButton(prompt.cancelButtonText ?: R.string.cancel_button, DialogClickListener(5, viewModel, prompt))
                        dialog.setOnDismissListener(DismissListener(0, prompt))
                    }

                    dialog.show()
                }
                else -> {}
            }
        }

        /*
         * [showErrorMessage]
         * Remarks: Show the message as a dialog or a toast
         */
        @JvmStatic
        fun showErrorMessage(hostActivity: HostActivity, message: DisplayMessage) {
            val context = hostActivity
            // wasSeenByUser is both checked and set in this method, so one message object is shown
            // at most once even when it is delivered again.
            if (message.wasSeenByUser) {
                // 既に表示済みのメッセージ
                return
            }

            when (message.type) {
                MessageType.DIALOG -> {
                    // ダイアログ表示
                    val window = AlertDialog.Builder(context).apply {
                        // Only a null title falls back to the generic error title; an empty title
                        // is kept as it is.
                        val mainTitle = message.title ?: context.getString(R.string.error_title_generic)

                        setTitle(mainTitle)
                        setMessage(message.message)
                        setPositiveButton(R.string.ok_button, DismissClickListener)
                    }

                    window.show()
                    // Marked as seen only after show returns.
                    message.wasSeenByUser = true
                }

                MessageType.TOAST -> {
                    // 文字列を結合（タイトルがある場合）
                    val mainTitle = message.title
                    // The title becomes a prefix only when it is non-empty: title Sync and message
                    // failed give Sync: failed, while a null or empty title shows the message
                    // alone.
                    val msg = if (mainTitle.isNullOrEmpty()) { message.message } else { "$mainTitle: ${message.message}" }

                    // Marked before the toast is shown, since a toast gives no dismissal to wait
                    // for.
                    message.wasSeenByUser = true
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }

                else -> {}
            }
        }

        /*
         * [handleNavigation]
         * Remarks: Process the requested navigation
         */
        @JvmStatic
        fun handleNavigation(hostActivity: HostActivity, navigation: DisplayNavigation) {
            // Returning here also skips the trailing security and push refresh, so an already
            // handled request triggers nothing.
            if (navigation.navigationComplete) {
                // 処理済みの場合は新規処理は不要なので戻る
                return
            }

            val context = hostActivity
            // Every type, unknown ones included, falls through to the completion flag and the
            // security and push refresh at the end.
            when (navigation.type) {
                NavigationType.ACTION_NAVIGATE -> {
                    // もし同一画面へのNavigateが連続したらダブルトリガーを保護する
                    try {
                        navigation.navigateDestination?.also { dest ->
                            // 同じ画面への遷移は行わない
                            val currentFragment = hostActivity.navController.currentDestination
                            // Compared by destination id, so a request for the current screen is
                            // skipped, and its bundle and navOptions with it.
                            if (currentFragment?.run { id == dest } == true) {
                                // 表示中の画面なので何もしない
                            } else {
                                // 新しい画面へ遷移
                                hostActivity.navController.navigate(dest, navigation.bundle, navigation.navOptions)
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        // navigate throws IllegalArgumentException for an id unknown from the
                        // current destination; it is only logged, and the request is still marked
                        // complete below.
                        hostActivity.logger.logError("MainActivity", "Warning: Attempted invalid navigation", e)
                    }
                }

                NavigationType.POP_STACK -> {
                    // バックボタン戻り
                    hostActivity.navController.popBackStack()
                }

                NavigationType.QR_CODE_SCANNER_INTENT -> {
                    // QRコードスキャンを開始
                    hostActivity.startQrScan()
                }

                NavigationType.ACTION_FLAG_INTENT -> {
                    // インテントで外部アプリを起動
                    navigation.actionFlag?.also {
                        // actionFlag becomes the intent action; when it is null nothing is
                        // launched.
                        val intent = Intent(it)

                        // インテントの付属情報を指定
                        navigation.intFlags?.also { flags ->
                            intent.flags = flags
                        }
                        navigation.link?.also { url ->
                            intent.data = Uri.parse(url)
                        }

                        // アプリを選ぶダイアログが出るようにインテント経由
                        var chooserTitle = navigation.chooserTitle

                        // もし選択肢が2つ以上だったらダイアログを出してタイトル表示する
                        val size: Int
                        val resolveInfo: List<ResolveInfo>
                        // MATCH_ALL exists only from Marshmallow on, so earlier versions count
                        // only default-category activities, while later ones count every matching
                        // activity.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            // マシュマロ未満互換維持
                            resolveInfo = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        } else {
                            resolveInfo = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
                        }
                        size = resolveInfo.size

                        // More than one match opens the system chooser, titled with chooserTitle
                        // or a generic title. A single match launches directly once
                        // resolveActivity confirms a handler, and no match shows a failure toast
                        // instead of calling startActivity.
                        if (size > 1) {
                            val dialogTitle = chooserTitle ?: context.getString(R.string.generic_chooser_title)
                            val chooserIntent = Intent.createChooser(intent, dialogTitle)
                            context.startActivity(chooserIntent)
                        } else if (intent.resolveActivity(context.packageManager) != null) {
                            // 対応アプリが一つの場合
                            context.startActivity(intent)
                        } else {
                            // 起動できるアプリがない
                            val message = context.getString(R.string.error_failed_intent)
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                NavigationType.ACTION_WEBVIEW -> {
                    // プッシュ通知用Webview
                    var url = ""
                    // When the bundle or the key is absent, url keeps its initial value and is
                    // still sent as the request content.
                    val uri = navigation.bundle?.getString("com.ralbetra.pushotp.viewmodel.URL_PARAM_TAG")
                    uri?.also {
                        url = it
                    }

                    try {
                        // The URL request is set before navigating, so the web view model already
                        // holds it as its latest value when the web fragment appears; the same
                        // bundle is also passed to the destination.
                        hostActivity.webViewModel?.let {
                            it.webviewRequestLiveData.setValue(WebviewActionRequest(
                                requestType = WebviewRequestType.NEW_URL_REQUEST,
                                requestContent = url
                            ))
                        }
                        hostActivity.navController.navigate(
                                R.id.action_show_webview,
                                navigation.bundle,
                                null
                        )
                    } catch (e: IllegalArgumentException) {
                        hostActivity.logger.logError("MainActivity", "Warning: Attempted invalid navigation", e)
                    }
                }

                else -> {}
            }

            // 遷移処理済フラグを付け、同じ処理の繰り返し呼び出しを防ぐ
            navigation.navigationComplete = true

            // セキュリティ持ち出し状態が変化した可能性がある
            hostActivity.secureViewModel?.checkDeviceSecurity()

            // プッシュ通知一覧を更新
            hostActivity.pushViewModel?.checkNotifyCount()
        }
    }
}
