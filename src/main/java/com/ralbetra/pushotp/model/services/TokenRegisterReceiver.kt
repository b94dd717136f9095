/*
 * Handles the actions the user picks from a push OTP notification: accept, decline, dismiss, or
 * copy a code. onReceive reads a command string extra and acts on it. Accept and decline launch
 * acceptLogin or rejectLogin for the PushInfo extra on a main-thread coroutine scope, so onReceive
 * returns before they finish. Dismiss cancels the notification with id 0. Copy puts the code on
 * the clipboard without its spaces and shows a toast. Every call then asks the system to close the
 * notification shade. handleErrorMessage turns an OtpWebException into the matching notification.
 * An unrecognized code gets a generic error notification that opens the token list.
 */
package com.ralbetra.pushotp.model.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavDeepLinkBuilder
import app.model.push.PushInfo
import app.repository.SyncTokenRepository
import app.push.actions.acceptLogin
import app.push.actions.rejectLogin
import app.otp.util.Logger2
import app.otp.util.Notifications
import app.otp.core.util.copyToClipboard
import com.ralbetra.pushotp.R
import com.ralbetra.pushotp.data.exceptions.OtpWebException
import com.ralbetra.pushotp.view.activities.HostActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

class TokenRegisterReceiver : BroadcastReceiver(), KoinComponent {
    /**
     * Parent job for every coroutine launched from onReceive. The shown code never cancels it.
     */
    private val job = Job()
    internal val scope = CoroutineScope(Dispatchers.Main + job)

    private val loggerLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        get<Logger2>()
    }
    internal val logger by loggerLazy

    private val tokenRepositoryLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        get<SyncTokenRepository>()
    }
    internal val tokenRepository by tokenRepositoryLazy

    override fun onReceive(context: Context?, intent: Intent?) {
        logger.logDebug(TAG, "[onRecieve] intent: ${intent?.extras ?: "NO EXTRAS"}")

        val command = intent?.getStringExtra("com.ralbetra.pushotp.model.services.TokenRegisterReceiver.COMMAND_TAG")
        logger.logDebug(TAG, "[onRecieve] command: ${command}")

        when (command) {
            "CMD_ACCEPT" -> {
                //get push info
                val pushInfo = intent?.getSerializableExtra("com.ralbetra.pushotp.model.services.TokenRegisterReceiver.PUSH_INFO_TAG") as PushInfo
                scope.launch { acceptLogin(pushInfo, context) }
            }

            "CMD_DECLINE" -> {
                val pushInfo = intent?.getSerializableExtra("com.ralbetra.pushotp.model.services.TokenRegisterReceiver.PUSH_INFO_TAG") as PushInfo
                // Same extra and cast rule as CMD_ACCEPT.
                scope.launch { rejectLogin(pushInfo, context) }
            }

            "CMD_DISMISS" -> {
                //cancel the notification with id 0
                if (context != null) {
                    // A null tag with id 0 matches only a notification posted with no tag and id
                    // 0.
                    NotificationManagerCompat.from(context).cancel(null, 0)
                }

            }

            "CMD_COPY_CODE" -> {
                // The code comes from the CODE_TAG extra. If it is null or blank, nothing is
                // copied and no toast is shown.
                val clipboardText = intent?.getStringExtra("com.ralbetra.pushotp.model.services.TokenRegisterReceiver.CODE_TAG")
                logger.logDebug(TAG, "[onRecieve] copied text: [redacted]")

                if (context != null &&
                    clipboardText != null &&
                    clipboardText.isNotBlank()
                ) {
                    logger.logDebug(TAG, "[onRecieve] copy to clipboard")
                    // Spaces are removed before copying, so "123 456" becomes "123456".
                    copyToClipboard(
                        clipboardText.replace(" ", ""),
                        context
                    )

                    val toast = Toast.makeText(
                        context,
                        context.getString(R.string.clipboard_copied_toast),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
        }

        //Request Notification Shade close
        val closeShade = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // This runs after every branch, and also when the command is null or unrecognized.
        context?.sendBroadcast(closeShade)
    }

    suspend fun handleErrorMessage(
        exception: Exception,
        pushInfo: PushInfo?,
        context: Context?
    ) {
        // Exceptions of other types are ignored here, with no notification and no marking.
        if (exception !is OtpWebException) return

        logger.logDebug(TAG, "[handleErrorMessage] message contents: ${exception}")

        when (exception.code) {
            401 -> {
                // The push is marked as an error only when a PushInfo was given. The notification
                // below is shown either way.
                pushInfo?.also { pushInfo ->
                    tokenRepository.markPushAsError(
                        pushInfo = pushInfo,
                        e = exception
                    )
                }
                context?.also { Notifications.showTokenRejectedNotification(it) }
            }

            409 -> context?.also { Notifications.showClockErrorNotification(it) }

            456 -> context?.also { Notifications.showDeprecatedApiNotification(it) }

            else -> {
                // Without a context, an unrecognized code produces no notification at all.
                context?.also { context ->
                    Notifications.createChannels(context)

                    // Tapping the notification opens HostActivity at otpTokensListFragment in
                    // navi_graph.
                    val pendingIntent =
                        NavDeepLinkBuilder(context)
                            .setComponentName(HostActivity::class.java)
                            .setGraph(R.navigation.navi_graph)
                            .setDestination(
                                R.id.otpTokensListFragment
                            )
                            .createPendingIntent()

                    val builder = NotificationCompat.Builder(context, "PUSHOTPNOTIFICATION")
                    builder.setContentIntent(pendingIntent)
                    builder.setSmallIcon(R.drawable.ic_ralbetra_notify)
                    // The notification is removed once the user taps it.
                    builder.setAutoCancel(true)
                    builder.setContentTitle(context.getString(R.string.error_title_generic))
                    // Shows the exception's own message as the body text.
                    builder.setContentText(exception.localizedMessage)
                    builder.priority = NotificationCompat.PRIORITY_MAX

                    val notification = builder.build()
                    val notificationManager = NotificationManagerCompat.from(context)
                    // Fixed id 1, so a newer generic error replaces the previous one. It differs
                    // from id 0, so CMD_DISMISS does not cancel it.
                    notificationManager.notify(1, notification)
                }
            }
        }
    }

    companion object {
        private const val TAG = "TknRegReciever"
    }
}
