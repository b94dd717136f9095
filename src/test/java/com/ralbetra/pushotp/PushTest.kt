/*
 * End-to-end tests of push enrolment and login approval. Each test enrols users by scanning the
 * push server's enrolment text, delivers login messages by calling FcmService directly, and
 * answers them through the confirm screen, the notification actions or the repository.
 * Notification 0 carries the registration result; notification 1 carries login requests and
 * errors. Foreground or background is set through the process importance that the ActivityManager
 * shadow reports: in the foreground a request opens the confirm screen, in the background it posts
 * a notification. Results are checked against the server's recorded state, the count of queued
 * requests and the notifications.
 */
package com.ralbetra.pushotp

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import android.content.ClipboardManager
import android.content.Intent
import android.widget.TextView
import app.model.payload.PushOtpPayload
import app.model.push.PushInfo
import app.otp.util.Notifications
import com.google.firebase.messaging.RemoteMessage
import com.ralbetra.pushotp.data.exceptions.OtpWebException
import com.ralbetra.pushotp.model.services.FcmService
import com.ralbetra.pushotp.model.services.TokenRegisterReceiver
import com.ralbetra.pushotp.view.activities.HostActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pushserver.PushServer
import java.util.UUID

class PushTest : AppTest() {
    private lateinit var server: PushServer
    private lateinit var activity: HostActivity

    /** Scans an enrolment text of the server for each user, as the user would. */
    private fun enrol(vararg users: String) {
        server = startServer()
        // The FCM token is stored before launch; the first test expects the server to receive
        // exactly this value.
        prefs.putString("PREF_VALUE_FCM_ID_TOKEN", "fcm-1")
        activity = launch()
        // Foreground importance makes later login requests open the confirm screen instead of only
        // posting a notification.
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        for (user in users) {
            scan(activity, server.enrol(user, "Example", user))
            // Each scan waits for its row, so the next user is enrolled only after the previous
            // one is listed.
            waitFor("$user registered") { rowTexts(activity, R.id.tv_account).contains(user) }
        }
    }

    /** The push service hands a message to the app. */
    private fun deliver(data: Map<String, String>) =
        Robolectric.setupService(FcmService::class.java).onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data).build())

    /** In the background a message's handling ends with the login notification; the next waits for it, as both rewrite the queue. */
    private fun deliverInBackground(data: Map<String, String>) {
        // Notification 1 is cancelled first so that the wait below sees the one this message
        // posts, not one left over from the previous delivery.
        app.getSystemService(NotificationManager::class.java).cancel(1)
        deliver(data)
        waitFor("the login notification") { notification(1) != null }
    }

    /**
     * The shadow reports a single process, named after the app package, with the given importance.
     */
    private fun setImportance(value: Int) = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
        listOf(RunningAppProcessInfo().apply { processName = app.packageName; importance = value })
    )

    private fun toBackground() = setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED)

    private fun queued() = runBlocking { repository().countQueuedRequests() }

    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    private fun onScreen(id: Int) = activity.navController.currentDestination?.id == id

    /**
     * The action index follows the notification's button order: on notification 1, 0 is Reject and
     * 1 is Accept; on notification 0, 0 is Copy. The saved intent of the action's PendingIntent is
     * handed straight to a new receiver.
     */
    private fun tap(notificationId: Int, action: Int) =
        TokenRegisterReceiver().onReceive(app, shadowOf(notification(notificationId)!!.actions[action].actionIntent).savedIntent)

    @Test
    fun anEnrolmentTextRegistersTheTokenAndThePushToken() {
        enrol("alice")

        waitFor("the success notification") { notification(0)?.text() == "The token is registered" }
        assertTrue(server.enrolment("alice")!!.confirmed)
        assertEquals("fcm-1", server.enrolment("alice")!!.pushToken)
        assertEquals("Copy", notification(0)!!.actions[0].title)
    }

    @Test
    fun aWrongClockFailsTheRegistrationWithTheClockText() {
        server = startServer()
        // Offsets the server's clock by 600 seconds, so registration fails and no row is added.
        server.clockOffsetSeconds = 600
        activity = launch()
        scan(activity, server.enrol("alice", "Example", "alice"))

        waitFor("the failure notification") { notification(0)?.text() == app.getString(R.string.error_message_clock_body) }
        assertEquals(emptyList<String>(), rowTexts(activity, R.id.tv_account))
    }

    @Test
    fun aLoginRequestInTheForegroundOpensTheConfirmScreen() {
        enrol("alice")
        deliver(server.loginRequest("alice", "Mail", "laptop"))

        waitFor("the confirm screen") { onScreen(R.id.push_confirm_fragment) && text(R.id.service_text) == "Mail" }
        assertEquals("alice@example.test", text(R.id.user_text))
        assertEquals("laptop", text(R.id.target_text))
    }

    @Test
    fun aLoginRequestInTheBackgroundShowsANotificationWithRejectAndAccept() {
        enrol("alice")
        toBackground()
        deliver(server.loginRequest("alice", "Mail", "laptop"))

        waitFor("the login notification") { notification(1)?.actions?.size == 2 }
        assertEquals(listOf("Reject", "Accept"), notification(1)!!.actions.map { it.title })
    }

    @Test
    fun acceptOnTheConfirmScreenAcceptsOnTheServerThenShowsTheNextRequest() {
        enrol("alice")
        toBackground()
        val first = server.loginRequest("alice", "Mail", "laptop")
        // The second request gets 300 seconds to live, so it is still valid after the first one
        // has been answered.
        val second = server.loginRequest("alice", "Files", "phone", expiresInSeconds = 300)
        deliverInBackground(first)
        deliverInBackground(second)
        // Both background deliveries are queued before the waiting-logins menu opens the first of
        // them.
        assertEquals(2, queued())
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_notifications))
        waitFor("the first request") { text(R.id.service_text) == "Mail" }

        activity.findViewById<TextView>(R.id.btn_accept).performClick()
        waitFor("the accept") { server.state(first.getValue("request_id")) == "accepted" }
        // After an accept the screen moves on to the next queued request; answering the last one
        // closes it back to the token list.
        waitFor("the next request") { text(R.id.service_text) == "Files" }
        activity.findViewById<TextView>(R.id.btn_reject).performClick()
        waitFor("the reject") { server.state(second.getValue("request_id")) == "rejected" }
        waitFor("the screen to close") { onScreen(R.id.otpTokensListFragment) }
    }

    @Test
    fun theWorkersAnswerTakesTheRestOfTheGroupOffTheQueue() {
        enrol("alice")
        toBackground()
        // Runs once accepting and once rejecting, each time with a fresh group id so the two
        // rounds share no requests.
        for ((accept, state) in listOf(true to "accepted", false to "rejected")) {
            val group = UUID.randomUUID().toString()
            val requests = listOf("Mail", "Files").map { server.loginRequest("alice", it, "laptop", group) }
            requests.forEach { deliverInBackground(it) }
            assertEquals(2, queued())

            // Only the first request of the group is answered; the server must still record both
            // as answered, and the queue must end empty.
            runBlocking { repository().scheduleLoginAnswer(PushOtpPayload(accept, listOf(Notifications.parsePushInfo(requests[0])!!))) }
            waitFor("the answer") { requests.all { server.state(it.getValue("request_id")) == state } }
            assertEquals(0, queued())
        }
    }

    @Test
    fun anExpiredRequestOnTheConfirmScreenShowsTheExpiredDialog() {
        enrol("alice")
        deliver(server.loginRequest("alice", "Mail", "laptop", expiresInSeconds = 1))
        waitFor("the request") { text(R.id.service_text) == "Mail" }
        // The 2100 ms sleep puts the clock more than two seconds past delivery, beyond the
        // one-second lifetime, before Accept is pressed.
        Thread.sleep(2100)

        activity.findViewById<TextView>(R.id.btn_accept).performClick()
        waitFor("the expired dialog") { runCatching { dialogMessage() }.getOrNull() == "The login request has expired." }
    }

    @Test
    fun aRevokedEnrolmentMarksTheTokenBroken() {
        enrol("alice")
        deliver(server.loginRequest("alice", "Mail", "laptop"))
        waitFor("the request") { text(R.id.service_text) == "Mail" }
        // The enrolment is revoked after the screen shows the request, so the accept meets a
        // revoked token.
        server.revoke("alice")

        activity.findViewById<TextView>(R.id.btn_accept).performClick()
        waitFor("the rejected notification") { notification(1)?.title() == "Token rejected" }
        // A newly launched activity must show an error row for the revoked token.
        activity = launch()
        waitFor("the broken row") { rowTexts(activity, R.id.error_message).isNotEmpty() }
    }

    @Test
    fun acceptAndRejectFromTheNotification() {
        enrol("alice")
        toBackground()
        val first = server.loginRequest("alice", "Mail", "laptop")
        deliver(first)
        waitFor("the login notification") { notification(1)?.actions?.size == 2 }
        tap(1, 1)
        waitFor("the accept") { server.state(first.getValue("request_id")) == "accepted" }

        val second = server.loginRequest("alice", "Files", "phone")
        deliver(second)
        // Both requests use notification id 1, so the second is recognised by its expanded text,
        // which starts with its target.
        waitFor("the second notification") { notification(1)?.extras?.getCharSequence("android.bigText").toString().startsWith("phone") }
        tap(1, 0)
        waitFor("the reject") { server.state(second.getValue("request_id")) == "rejected" }
    }

    @Test
    fun anExpiredRequestFromTheNotificationGivesTheErrorNotificationAndLeavesTheQueue() {
        enrol("alice")
        toBackground()
        // Both Accept (1) and Reject (0) are tried on a request left to expire; each must post the
        // expiry error and leave the queue empty.
        for (action in listOf(1, 0)) {
            deliver(server.loginRequest("alice", "Mail", "laptop", expiresInSeconds = 1))
            waitFor("the login notification") { notification(1)?.actions?.size == 2 }
            Thread.sleep(2100)

            tap(1, action)
            waitFor("the error notification") { notification(1)?.text() == "The login request has expired." }
            assertEquals(0, queued())
        }
    }

    @Test
    fun copyAndDismissFromTheRegisteredNotificationLeaveALaterLoginRequestWaiting() {
        enrol("alice")
        waitFor("the success notification") { notification(0)?.actions?.size == 2 }
        toBackground()
        val request = server.loginRequest("alice", "Mail", "laptop")
        deliver(request)
        waitFor("the login notification") { notification(1)?.actions?.size == 2 }

        // Copy puts a six-digit code on the clipboard and shows a toast; idle lets the posted work
        // run.
        tap(0, 0)
        idle()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.matches(Regex("[0-9]{6}")))
        assertEquals(app.getString(R.string.clipboard_copied_toast), ShadowToast.getTextOfLatestToast())

        // The second action removes notification 0, and neither action answers the queued login,
        // which the server still reports as waiting.
        tap(0, 1)
        assertNull(notification(0))
        assertEquals("waiting", server.state(request.getValue("request_id")))
    }

    @Test
    fun theWaitingLoginsMenuOpensTheConfirmScreen() {
        enrol("alice")
        toBackground()
        deliver(server.loginRequest("alice", "Mail", "laptop"))
        waitFor("the login notification") { notification(1) != null }
        activity = launch()
        // The request was queued while the app was in the background; a freshly launched activity
        // must make the waiting-logins item visible.
        waitFor("the menu item") { menuItem(activity, R.id.menu_notifications).isVisible }

        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_notifications))
        waitFor("the confirm screen") { onScreen(R.id.push_confirm_fragment) && text(R.id.service_text) == "Mail" }
    }

    @Test
    fun aNewFcmTokenIsRegisteredForEveryPushUserAtTheServerNowSet() {
        enrol("alice", "bob")
        // A second server is started and set as the address, and one call against it is made with
        // its failure ignored; the address is then set back before the new token arrives.
        val other = PushServer()
        prefs.putString("SERVER_URL", other.url)
        runCatching { runBlocking { repository().rejectPushLogin(listOf(Notifications.parsePushInfo(server.loginRequest("alice", "Mail", null))!!)) } }
        other.stop()
        prefs.putString("SERVER_URL", server.url)
        Robolectric.setupService(FcmService::class.java).onNewToken("fcm-2")

        // onNewToken must re-register both enrolled users at the address set at that moment, and
        // it must store the new token.
        waitFor("the new token") { listOf("alice", "bob").all { server.enrolment(it)!!.pushToken == "fcm-2" } }
        assertEquals("fcm-2", prefs.getString("PREF_VALUE_FCM_ID_TOKEN"))
    }

    @Test
    fun theWorkerShowsTheClockAndDeprecationNotificationsAndNoneForOtherErrors() {
        enrol("alice")
        // Adding the pair replaces request_id with an id the server has not issued, while the
        // other fields stay valid.
        val unknownRequest = { server.loginRequest("alice", "Mail", "laptop") + ("request_id" to "unknown") }
        // Each round sets up the server, answers on the confirm screen and expects a title on
        // notification 1: the clock offset gives "Wrong clock", a retired server gives "Update
        // needed", and an unknown id gives no notification. Each round undoes the server setting
        // of the round before it.
        for ((setUp, title) in listOf<Pair<() -> Map<String, String>, String?>>(
            { server.clockOffsetSeconds = 600; server.loginRequest("alice", "Mail", "laptop") } to "Wrong clock",
            { server.clockOffsetSeconds = 0; server.retired = true; server.loginRequest("alice", "Mail", "laptop") } to "Update needed",
            { server.retired = false; unknownRequest() } to null,
        )) {
            deliver(setUp())
            waitFor("the request") { text(R.id.service_text) == "Mail" }
            activity.findViewById<TextView>(R.id.btn_accept).performClick()
            // The accept's worker must end FAILED; pruneWork below clears finished work so that
            // the next round's query starts empty.
            waitFor("the failed answer") { WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.FAILED)).get().isNotEmpty() }
            assertEquals(title, notification(1)?.title())
            app.getSystemService(NotificationManager::class.java).cancelAll()
            WorkManager.getInstance(app).pruneWork()
            // The next round starts only after the screen is back on the token list.
            waitFor("the list") { onScreen(R.id.otpTokensListFragment) }
        }
    }

    @Test
    fun theReceiverMapsServerErrorsToNotifications() {
        enrol("alice")
        val receiver = TokenRegisterReceiver()
        val login = PushInfo("0", "g", null, "alice", "alice@example.test", "r", "Mail", 0, null)
        runBlocking {
            // Status 409 maps to the clock title, 456 maps to the update title, and another code
            // such as 500 gives the text "(status): message".
            receiver.handleErrorMessage(OtpWebException(409, "clock"), null, app)
            assertEquals("Wrong clock", notification(1)!!.title())
            receiver.handleErrorMessage(OtpWebException(456, "old"), null, app)
            assertEquals("Update needed", notification(1)!!.title())
            receiver.handleErrorMessage(OtpWebException(500, "boom"), null, app)
            assertEquals("(500): boom", notification(1)!!.text())
            // Only this call passes a login; with it, a 401 also writes the error to the single
            // stored token, which is checked below.
            receiver.handleErrorMessage(OtpWebException(401, "revoked"), login, app)
        }
        assertEquals("Token rejected", notification(1)!!.title())
        val tokens = stored()
        assertEquals(401, tokens.single().error?.code)
    }
}
