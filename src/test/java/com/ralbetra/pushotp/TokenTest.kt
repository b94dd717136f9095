/*
 * Tests the token list through the running HostActivity, from the scanned otpauth text to what the
 * rows show and what the store holds. Expected codes are worked out again from the same secret and
 * compared with the row text. addTokens adds tokens one at a time in order, and the other tests
 * rely on that order. The edit test renames, deletes and reorders through the edit screen's dialog
 * and row buttons. The last test calls the LocalTokenStore from Koin directly and opens no screen.
 */
package com.ralbetra.pushotp

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.model.display.DisplayToken
import app.otp.util.TotpGenerator
import app.repository.realm.LocalTokenStore
import app.tokens.fragments.MovingItemTouchCallback
import com.ralbetra.pushotp.view.activities.HostActivity
import com.ralbetra.pushotp.view.fragments.EditTokensFragment
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import app.debug.viewmodel.OtpTokensListViewModel
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import app.token.convert.UriTokenParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TokenTest : AppTest() {
    /**
     * Base32 secret; addTokens derives the other tokens' secrets from it by swapping trailing
     * characters for A, which keeps the length at 16.
     */
    private val secret = "JBFHX9CSUMMI2IFV"

    /**
     * Integer division turns milliseconds into whole epoch seconds, for example 1000999 ms gives
     * 1000 s.
     */
    private fun codeNow() = UriTokenParser.generateCode(DisplayToken(secret, ""), System.currentTimeMillis() / 1000)

    @Test
    fun aScannedTokenIsStoredAndListedWithItsCode() {
        val activity = launch()
        scan(activity, "otpauth://totp/Example:alice?secret=$secret&issuer=Example")

        waitFor("the token row") { rowTexts(activity, R.id.tv_account) == listOf("alice") }
        val code = codeNow()
        // The row splits the code after its third digit, so 123456 is shown as "123 456".
        assertEquals(listOf(code.substring(0, 3) + " " + code.substring(3)), rowTexts(activity, R.id.tv_code))
        assertTrue(dialogMessage().startsWith("First code: "))
    }

    @Test
    fun aCancelledScanIsDroppedAndABadTextShowsTheFailureDialogWhoseRetryStartsTheScannerAgain() {
        val activity = launch()
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_add))
        // Answers the scanner start that the add item recorded with a cancel and an empty Intent,
        // which also takes that start off Robolectric's queue.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        idle()
        assertNull(dialog())

        scan(activity, "https://example.test/not-a-token")

        // -2 is DialogInterface.BUTTON_NEGATIVE, so the failure dialog has Retry on its negative
        // button.
        waitFor("the failure dialog") { dialog()?.getButton(-2)?.text == "Retry" }
        dialog()!!.getButton(-2).performClick()
        idle()
        // The first start was consumed at the cancel step, so a recorded start here can only come
        // from Retry.
        assertNotNull(org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult)
    }

    private fun addTokens(activity: HostActivity, vararg labels: String) {
        for ((index, label) in labels.withIndex()) {
            // Index 0 uses the secret as it is; index 1 drops its last character and appends one
            // A, giving every token a different secret.
            scan(activity, "otpauth://totp/Example:$label?secret=${secret.dropLast(index)}${"A".repeat(index)}&issuer=Example")
            // Waiting for index + 1 rows before the next scan keeps the rows in the order the
            // labels were given.
            waitFor("$label listed") { rowTexts(activity, R.id.tv_account).size == index + 1 }
        }
    }

    @Test
    fun tappingARowCopiesTheCodeWithoutItsSpace() {
        val activity = launch()
        addTokens(activity, "alice")

        activity.findViewById<RecyclerView>(R.id.recyclerview).getChildAt(0).performClick()
        idle()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The clipboard holds the shown code with its space removed, so "123 456" becomes
        // "123456".
        assertEquals(rowTexts(activity, R.id.tv_code).single().replace(" ", ""), clip)
        assertEquals("Code copied to the clipboard", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCountdownFollowsTheClockAndCodesRenewEachPeriodUntilTheScreenIsDestroyed() {
        // Builds the activity directly rather than through launch so the controller stays at hand
        // to pause, stop and destroy it later.
        val screen = Robolectric.buildActivity(HostActivity::class.java).setup()
        val activity = screen.get()
        addTokens(activity, "alice")
        val before = rowTexts(activity, R.id.tv_code).single()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // For example, 12,400 ms remaining gives 12 + 1 = 13 seconds shown; the tolerance of 1
        // covers a tick falling between the two reads.
        val left = (TotpGenerator.getRemainingMillis() / 1000).toInt() + 1
        assertEquals(left.toDouble(), activity.findViewById<TextView>(R.id.progress_timer).text.toString().toDouble(), 1.0)
        // The bar counts tenths of a second of a 30-second period, so 12,400 ms remaining is 124
        // tenths and gives 300 - 124 = 176.
        val elapsed = 300 - TotpGenerator.getRemainingMillis() / 100
        assertEquals(elapsed.toDouble(), activity.findViewById<ProgressBar>(R.id.progress_bar).progress.toDouble(), 3.0)

        // The codes follow the wall clock and the timer the system clock: let both pass the period's end.
        Thread.sleep(TotpGenerator.getRemainingMillis() + 100)
        // The sleep above moves the wall clock; this moves Robolectric's looper clock by a full
        // period so the timer's queued work also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val code = codeNow().let { it.substring(0, 3) + " " + it.substring(3) }
        waitFor("the next period's code") { rowTexts(activity, R.id.tv_code).single() == code }
        assertNotEquals(before, code)

        // The LiveData is taken before the activity is destroyed so the test can still observe it
        // afterwards.
        val countdown = ViewModelProvider(activity).get(OtpTokensListViewModel::class.java).countdownSeconds
        screen.pause().stop().destroy()
        var updates = 0
        countdown.observeForever { updates++ }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // observeForever delivers the current value once straight away, so exactly one update
        // means no new value came after the screen was destroyed.
        assertEquals(1, updates)
    }

    private fun editScreen(activity: HostActivity): EditTokensFragment {
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_edit))
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The screen is found as the primary navigation fragment inside the nav host, so the cast
        // fails if a different screen is on top.
        return host.childFragmentManager.primaryNavigationFragment as EditTokensFragment
    }

    @Test
    fun editRenamesDeletesAndReordersTokens() {
        val activity = launch()
        addTokens(activity, "alice", "bob", "carol")
        val edit = editScreen(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        rowTexts(activity, R.id.tv_token_name)

        list.getChildAt(0).performClick()
        idle()
        val fields = dialog()!!.window!!.decorView
        fields.findViewWithTag<EditText>(OtpTokensListViewModel.KEY_EDIT_OTP_NAME).setText("alice2")
        fields.findViewWithTag<EditText>(OtpTokensListViewModel.KEY_EDIT_OTP_ISSUER).setText("Mail")
        // The positive button saves the two tagged fields, and the wait checks that both reached
        // the first stored token.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the rename") { stored().first().let { it.label == "alice2" && it.issuer == "Mail" } }

        // Deleting takes two taps: the first only shows the confirm view at index 1, bob, and the
        // tap on that view deletes him.
        list.getChildAt(1).findViewById<View>(R.id.button_delete).performClick()
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.tv_delete_confirm).visibility)
        list.getChildAt(1).findViewById<View>(R.id.tv_delete_confirm).performClick()
        waitFor("the delete") { stored().map { it.label } == listOf("alice2", "carol") }

        // Waits for the rows to show the delete, because child indexes shift after it and the next
        // steps pick children by index.
        waitFor("the rows") { rowTexts(activity, R.id.tv_token_name) == listOf("alice2", "carol") }
        list.getChildAt(1).findViewById<View>(R.id.button_sort).performLongClick()
        val drag = MovingItemTouchCallback(edit, ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        // Moves the row at position 1, carol, onto position 0, so carol comes before alice2.
        drag.onMove(list, list.getChildViewHolder(list.getChildAt(1)), list.getChildViewHolder(list.getChildAt(0)))
        waitFor("the move") { stored().map { it.label } == listOf("carol", "alice2") }

        // With the Realm stub this drops the in-memory store and reads potp.realm back from disk,
        // so the assertion sees the order that was written, not the one held in memory.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("potp.realm").schemaVersion(2L).build())
        assertEquals(listOf("carol", "alice2"), stored().map { it.label })
    }

    @Test
    fun theStoreReplacesAPushUsersTokenInPlaceFindsItAndDeletesAll() {
        launch()
        val store: LocalTokenStore = KoinContextHandler.get().get()
        runBlocking {
            store.insertToken(DisplayToken("AAAA", "one", pushUserId = "u1"))
            store.insertToken(DisplayToken("BBBB", "two"))
            store.insertToken(DisplayToken("CCCC", "one again", pushUserId = "u1"))
            // The second u1 insert replaces the first in its place, so "one again" keeps first
            // position ahead of "two".
            assertEquals(listOf("one again", "two"), store.getAllTokens().map { it.label })
            // Lookup by push user gives the replacing token's secret, and an unknown user gives
            // null.
            assertEquals("CCCC", store.getPushUser("u1")!!.secret)
            assertNull(store.getPushUser("u2"))

            store.deleteAll()
            assertEquals(emptyList<DisplayToken>(), store.getAllTokens())
        }
    }
}
