/*
 * Base class for the app tests under Robolectric. Each test gets a fresh application, a
 * WorkManager that runs work on the calling thread, and helpers that drive screens, notifications
 * and storage. Tests call startServer before launch so the app reads the server address from
 * preferences, then use waitFor with idle so that main-looper tasks and background work can
 * settle. Koin and any started server are torn down after each test.
 */
package com.ralbetra.pushotp

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.repository.SyncTokenRepository
import app.sync.prefs.PreferenceStore
import com.ralbetra.pushotp.view.activities.HostActivity
import org.junit.After
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pushserver.PushServer

/** Starts the app as Android would, with WorkManager set up the test way so workers run at once. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: PreferenceStore get() = KoinContextHandler.get().get()
    /**
     * Null until startServer runs, so stop shuts down a server only when one was started.
     */
    private var server: PushServer? = null

    @Before
    fun initWorkManager() {
        // As with animations switched off on a test device: they end at once.
        ValueAnimator.setDurationScale(0f)
        // SynchronousExecutor runs each enqueued worker on the thread that enqueues it instead of
        // on a pool.
        val configuration = Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, configuration)
    }

    @After
    fun stop() {
        // Koin's context is global, so it is stopped after every test; the next test's application
        // can then start it again.
        stopKoin()
        server?.stop()
    }

    /** The push-server stand-in on loopback, with the app's SERVER_URL setting pointed at it. */
    fun startServer() = PushServer().also {
        server = it
        prefs.putString("SERVER_URL", it.url)
    }

    /**
     * setup drives the activity through create, start, resume and visible; idle then runs what
     * those steps posted to the main looper.
     */
    fun launch(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Tries the condition up to 400 times, idling and sleeping 10 ms between tries, so it gives up
     * after about four seconds of sleep and fails the test.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            if (condition()) return
            idle()
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun menuItem(activity: HostActivity, id: Int): MenuItem = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

    /** Menu Add, then the scanner's result as the system hands it back. */
    fun scan(activity: HostActivity, text: String) {
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_add))
        // The scanner launch is read from the shadow, and its intent is answered with RESULT_OK
        // and the text under SCAN_RESULT, as a scanner app returns it.
        val scanner = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
    }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    fun dialogMessage() = dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The texts of one view in each row of the screen's list. */
    fun rowTexts(activity: HostActivity, viewId: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // A RecyclerView that is not attached has no rows until it is measured and laid out; the
        // 1000 by 5000 pixel frame decides how many rows get bound and can be read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(viewId)?.text?.toString() }
    }

    fun notification(id: Int): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(id)

    /**
     * A missing extra gives the text "null", because toString on a null CharSequence yields that
     * word.
     */
    fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    fun repository(): SyncTokenRepository = KoinContextHandler.get().get()

    /** The tokens as the app has stored them. */
    fun stored() = runBlocking { repository().getCurrentTokenList() }
}
