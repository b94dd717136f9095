/*
 * Screen-level tests of the host activity: token error rows, the security, about, web and debug
 * screens, and the static HostActivity helpers for input prompts, navigation and messages. Each
 * test launches the activity, clicks views or calls the helpers, idles the main looper, and reads
 * the result from the toolbar, the latest dialog, toasts, notifications, or the started intents
 * that the shadow records. Intents aimed at other apps are made resolvable with handled before the
 * click that starts them.
 */
package com.ralbetra.pushotp

import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.debug.viewmodel.DebugEventListener
import app.model.display.DisplayInputAction
import app.model.display.DisplayInputAction.InputActionType
import app.model.display.DisplayInputAction.InputPrompt
import app.model.display.DisplayMessage
import app.model.display.DisplayNavigation
import app.model.display.DisplayNavigation.NavigationType
import app.model.display.DisplayToken
import app.model.display.DisplayTokenError
import com.ralbetra.pushotp.view.activities.HostActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScreensTest : AppTest() {
    private fun title(activity: HostActivity) = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()

    /**
     * AppCompat alert dialogs put their title in a view with the id alertTitle.
     */
    private fun dialogTitle() = dialog()!!.findViewById<TextView>(R.id.alertTitle)!!.text.toString()

    private fun onScreen(activity: HostActivity) = activity.navController.currentDestination?.id

    /** Lets exactly one app answer the intent, as on a device with that app. */
    private fun handled(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Handler" } })

    @Test
    fun aBrokenTokenShowsAWarningRowThatExplainsTheError() {
        runBlocking {
            // The tokens go straight into the repository before launch, so the list shows them
            // from the start: one with a 401 error and one with a 500 error.
            repository().addToken(DisplayToken("AAAA", "alice", "Example", error = DisplayTokenError(401, "revoked")))
            repository().addToken(DisplayToken("BBBB", "bob", "Example", error = DisplayTokenError(500, "server down")))
        }
        val activity = launch()
        waitFor("the warning rows") { rowTexts(activity, R.id.error_message).size == 2 }
        // The row text names the token as its label followed by its issuer in brackets.
        assertEquals("The token alice (Example) no longer works. Tap for details.", rowTexts(activity, R.id.error_message)[0])

        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // The 401 row explains a rejection, while the 500 row shows "Token error" with the
        // server's message.
        list.getChildAt(0).performClick()
        idle()
        assertEquals("Token rejected", dialogTitle())
        assertEquals("The server rejected this token.", dialogMessage())
        list.getChildAt(1).performClick()
        idle()
        assertEquals("Token error", dialogTitle())
        assertEquals("Server Message: server down", dialogMessage())
    }

    @Test
    fun theSecurityScreenTellsWhetherTheLockScreenIsSecure() {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        var activity = launch()
        val locked = menuItem(activity, R.id.menu_secure_locked)
        assertTrue(locked.isVisible)
        // Selecting the item twice must still end on the security screen.
        activity.onOptionsItemSelected(locked)
        activity.onOptionsItemSelected(locked)
        idle()
        assertEquals(R.id.securityFragment, onScreen(activity))
        assertEquals("This device has a secure lock screen.", activity.findViewById<TextView>(R.id.tv_lockscreen_detail).text)
        // On a secure device the button that opens the lock settings is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_lock_check).visibility)

        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(false)
        // A new launch must show the unlocked item instead.
        activity = launch()
        assertTrue(menuItem(activity, R.id.menu_secure_unlocked).isVisible)
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_secure_unlocked))
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.exmark_icon).visibility)
        // The check button then starts the security settings intent, which resolves because of
        // handled.
        handled(Intent(Settings.ACTION_SECURITY_SETTINGS))
        activity.findViewById<View>(R.id.btn_lock_check).performClick()
        idle()
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aboutLinksOpenInTheWebViewAndBackStepsBackInItsHistory() {
        val activity = launch()
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_about))
        idle()
        assertEquals("1.1.3", activity.findViewById<TextView>(R.id.app_version).text)
        // Each link id maps to the toolbar title and the URL that the web screen must load.
        val links = mapOf(
            R.id.app_privacy_link to ("Privacy policy" to app.getString(R.string.privacy_policy_url)),
            R.id.app_license_link to ("Licences" to "file:///android_asset/licenses_output.html"),
            R.id.app_homepage_link to ("Homepage" to app.getString(R.string.about_ralbetra_url)),
            R.id.app_how_to_use_link to ("How to use" to app.getString(R.string.how_to_use_url)),
        )
        for ((link, page) in links) {
            activity.findViewById<View>(link).performClick()
            idle()
            assertEquals(R.id.web_fragment, onScreen(activity))
            assertEquals(page.first, title(activity))
            assertEquals(page.second, shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            // Back on a web page with no history returns to the about screen each time.
            activity.onBackPressed()
            idle()
            assertEquals(R.id.about_fragment, onScreen(activity))
        }
        assertTrue(app.assets.open("licenses_output.html").reader().readText().contains("Licences"))

        activity.findViewById<View>(R.id.app_homepage_link).performClick()
        idle()
        val web = activity.findViewById<WebView>(R.id.webview)
        // The shadow is told that the page can go back, and a visited-history update is sent, as
        // after following a link inside the page; back then calls goBack once and stays on the web
        // screen.
        shadowOf(web).setCanGoBack(true)
        shadowOf(web).webViewClient.doUpdateVisitedHistory(web, "https://lock.auth.example/page2", false)
        idle()
        activity.onBackPressed()
        idle()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(R.id.web_fragment, onScreen(activity))
    }

    /**
     * Opens the debug screen from the menu of a new launch.
     */
    private fun debugScreen(): HostActivity {
        val activity = launch()
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_debug))
        idle()
        return activity
    }

    /**
     * Clicks a button that opens a text dialog, types into the field found by its tag, and presses
     * button -1, Android's positive button.
     */
    private fun answer(activity: HostActivity, button: Int, tag: String, text: String) {
        activity.findViewById<View>(button).performClick()
        idle()
        dialog()!!.window!!.decorView.findViewWithTag<EditText>(tag).setText(text)
        dialog()!!.getButton(-1).performClick()
        idle()
    }

    @Test
    fun theDebugScreenChangesTheServerUrlAndRestoresTheDefault() {
        prefs.putString("PREF_VALUE_FCM_ID_TOKEN", "fcm-1")
        val activity = debugScreen()
        assertEquals("Version 1.1.3 (34)", activity.findViewById<TextView>(R.id.tv_app_version).text)
        assertEquals("fcm-1", activity.findViewById<TextView>(R.id.tv_google_token).text.toString())
        val urlTag = "com.ralbetra.pushotp.viewmodel.EDIT_SERVER_URL_TEXTBOX_TAG"

        answer(activity, R.id.btn_update_base_url, urlTag, "https://push.example.test/")
        assertEquals("https://push.example.test/", activity.findViewById<TextView>(R.id.tv_server_url).text)
        // An empty URL removes the SERVER_URL setting, and the screen shows the default address
        // again.
        answer(activity, R.id.btn_update_base_url, urlTag, "")
        assertEquals("https://lock.auth.example", activity.findViewById<TextView>(R.id.tv_server_url).text)
        assertNull(prefs.getString("SERVER_URL"))
    }

    @Test
    fun theDebugScreenAddsGeneratedTokensAndClearsThem() {
        val activity = debugScreen()
        answer(activity, R.id.btn_input_token, "com.ralbetra.pushotp.viewmodel.INPUT_OTP_CODE_TEXTBOX_TAG",
            "otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV&issuer=Example")
        waitFor("the entered token") { stored().map { it.label } == listOf("alice") }
        // Entering a URI stores the token and opens a dialog whose message begins with the token's
        // first code.
        waitFor("the success dialog") { runCatching { dialogMessage() }.getOrNull()?.startsWith("First code: ") == true }

        activity.findViewById<View>(R.id.btn_random_token).performClick()
        // The random token is added after the entered one, and the broken token comes third,
        // carrying error 401.
        waitFor("the random token") { stored().map { it.label } == listOf("alice", "Random Generated") }
        activity.findViewById<View>(R.id.btn_broken_code_token).performClick()
        waitFor("the broken code token") { stored().size == 3 }
        assertEquals(DisplayTokenError(401, "Test Error Message"), stored()[2].error)

        activity.findViewById<View>(R.id.btn_clear_database).performClick()
        waitFor("an empty database") { stored().isEmpty() }
    }

    @Test
    fun theDebugScreenShowsTestNotificationsAndDialogs() {
        val activity = debugScreen()
        // The test login posts notification 1 and queues one request.
        activity.findViewById<View>(R.id.btn_send_notification_0).performClick()
        assertEquals("Login request", notification(1)!!.title())
        waitFor("the queued test login") { runBlocking { repository().countQueuedRequests() } == 1 }

        // Each button rewrites notification 0, so after every click its text is that step's text.
        for ((button, text) in listOf(R.id.btn_process_notification_0 to "Registering the token…",
                R.id.btn_notify_fail to "The token could not be registered", R.id.btn_notify_succeed to "The token is registered")) {
            activity.findViewById<View>(button).performClick()
            assertEquals(text, notification(0)!!.text())
        }
        // The clock and deprecation buttons post notification 1 with their own titles.
        activity.findViewById<View>(R.id.btn_broken_clock_token).performClick()
        assertEquals("Wrong clock", notification(1)!!.title())
        activity.findViewById<View>(R.id.btn_deprecation).performClick()
        assertEquals("Update needed", notification(1)!!.title())

        handled(Intent(Settings.ACTION_DATE_SETTINGS))
        activity.findViewById<View>(R.id.btn_broken_clock_dialog).performClick()
        idle()
        // The clock dialog's positive button starts the date settings intent.
        assertEquals("Fix", dialog()!!.getButton(-1).text)
        dialog()!!.getButton(-1).performClick()
        idle()
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<View>(R.id.btn_depcreation_dialog).performClick()
        idle()
        // Button -2, the negative button, closes the deprecation dialog and starts no activity.
        dialog()!!.getButton(-2).performClick()
        idle()
        assertFalse(dialog()!!.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.btn_toggle_screenshot_mode).performClick()
        assertEquals("ScreenShot Mode: ON", ShadowToast.getTextOfLatestToast())
        // With screenshot mode on, newly launched activities clear FLAG_SECURE; turning it off
        // sets the flag again.
        assertEquals(0, launch().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        activity.findViewById<View>(R.id.btn_toggle_screenshot_mode).performClick()
        assertEquals("ScreenShot Mode: OFF", ShadowToast.getTextOfLatestToast())
        assertNotEquals(0, launch().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }

    private class Answers : DebugEventListener {
        /**
         * Records each event's code and data in order; the success flag is ignored.
         */
        val events = mutableListOf<Pair<Int, Map<String, String>?>>()
        override fun onEvent(success: Boolean, code: Int, data: Map<String, String>?) {
            events += code to data
        }
    }

    /**
     * A button-select prompt with action code 7 and count choices, tagged from tag1 onward and
     * labelled from choice 1 onward.
     */
    private fun choices(count: Int) = DisplayInputAction(InputActionType.BUTTON_SELECT, 7,
        inputPrompts = (1..count).map { InputPrompt("tag$it", "choice $it", null) })

    @Test
    fun promptDialogsHandBackFieldsByTagAndOneChoiceOnce() {
        val activity = launch()
        val answers = Answers()
        val input = DisplayInputAction(InputActionType.INPUT_DIALOG, 5, okButtonText = R.string.fix_button,
            inputPrompts = listOf(InputPrompt("name", "a", null), InputPrompt("issuer", "b", null)))
        HostActivity.showInputPrompt(activity, input, answers)
        // Buttons -1 and -2 are the positive and negative buttons; the positive one shows the
        // action's ok text.
        assertEquals(listOf("Fix", "Cancel"), listOf(-1, -2).map { dialog()!!.getButton(it).text })
        dialog()!!.window!!.decorView.findViewWithTag<EditText>("issuer").setText("c")
        dialog()!!.getButton(-1).performClick()
        idle()
        HostActivity.showInputPrompt(activity, input, answers)
        // Confirming returns every field by its tag, including the untouched name field with its
        // given "a"; showing the prompt again adds no event.
        assertEquals(listOf(5 to mapOf("name" to "a", "issuer" to "c")), answers.events)

        // Choices map to buttons by count: with two, choice 2 is the negative button; with three,
        // choice 2 is the neutral button (-3) and choice 3 is the negative one.
        for ((count, button, tag) in listOf(Triple(2, -2, "tag2"), Triple(3, -3, "tag2"), Triple(3, -2, "tag3"))) {
            answers.events.clear()
            HostActivity.showInputPrompt(activity, choices(count), answers)
            dialog()!!.getButton(button).performClick()
            idle()
            assertEquals(listOf(7 to mapOf(tag to "choice ${tag.last()}")), answers.events)
        }

        answers.events.clear()
        // Four choices appear as a list instead of buttons; clicking position 3 reports tag4.
        HostActivity.showInputPrompt(activity, choices(4), answers)
        val list = dialog()!!.listView
        assertEquals(4, list.adapter.count)
        list.performItemClick(list.adapter.getView(3, null, list), 3, 3)
        idle()
        assertEquals(listOf(7 to mapOf("tag4" to "choice 4")), answers.events)
    }

    @Test
    fun navigationRequestsAreCarriedOutOnce() {
        val activity = launch()
        val about = DisplayNavigation(NavigationType.ACTION_NAVIGATE, R.id.about_fragment)
        HostActivity.handleNavigation(activity, about)
        assertEquals(R.id.about_fragment, onScreen(activity))
        // Navigating to the screen already showing, or to an id that is not a destination, leaves
        // the about screen in place.
        HostActivity.handleNavigation(activity, DisplayNavigation(NavigationType.ACTION_NAVIGATE, R.id.about_fragment))
        HostActivity.handleNavigation(activity, DisplayNavigation(NavigationType.ACTION_NAVIGATE, R.id.toolbar))
        assertEquals(R.id.about_fragment, onScreen(activity))
        HostActivity.handleNavigation(activity, DisplayNavigation(NavigationType.POP_STACK))
        assertEquals(R.id.otpTokensListFragment, onScreen(activity))
        // The same navigation object, already carried out once, is ignored the second time.
        HostActivity.handleNavigation(activity, about)
        assertEquals(R.id.otpTokensListFragment, onScreen(activity))

        HostActivity.handleNavigation(activity, DisplayNavigation(NavigationType.QR_CODE_SCANNER_INTENT))
        assertTrue(shadowOf(activity).nextStartedActivityForResult != null)
        // An action that no app handles ends in a toast instead of a started activity.
        HostActivity.handleNavigation(activity, DisplayNavigation(NavigationType.ACTION_FLAG_INTENT, actionFlag = "no.such.ACTION"))
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
        // A webview navigation opens the web screen, here with a dynamicTitle in its bundle.
        HostActivity.handleNavigation(activity, DisplayNavigation(NavigationType.ACTION_WEBVIEW,
            bundle = Bundle().apply { putString("dynamicTitle", "Page") }))
        assertEquals(R.id.web_fragment, onScreen(activity))
    }

    @Test
    fun messagesShowAsADialogOrAToastOnce() {
        val activity = launch()
        val message = DisplayMessage(DisplayMessage.MessageType.DIALOG, message = "broke")
        HostActivity.showErrorMessage(activity, message)
        assertEquals("Error", dialogTitle())
        assertEquals("broke", dialogMessage())
        dialog()!!.dismiss()
        // The same message object is shown only once, so the latest dialog stays the dismissed
        // one.
        HostActivity.showErrorMessage(activity, message)
        assertFalse(dialog()!!.isShowing)

        HostActivity.showErrorMessage(activity, DisplayMessage(DisplayMessage.MessageType.TOAST, "Note", "saved"))
        // A toast joins the title and the message with a colon, and no second dialog appears.
        assertEquals("Note: saved", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
