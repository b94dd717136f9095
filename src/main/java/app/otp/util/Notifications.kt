/*
 * Builds and posts this app's notifications: a push request with accept and reject actions, clock
 * and outdated-app errors, token-rejected and generic errors, and a registration notification that
 * changes with its state. Taps either deep-link into HostActivity's navigation graph or send
 * broadcasts to TokenRegisterReceiver carrying a command string and data under fixed extra keys.
 * All but the registration notification are posted with id 1, so each replaces whichever of them
 * is still shown. The object also turns a push data map into PushInfo and checks whether the app's
 * process is in the foreground.
 */
package app.otp.util

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import app.model.TokenRegisterInfo
import app.model.display.DisplayQRResponse.QRResponseState
import app.model.push.PushInfo
import com.ralbetra.pushotp.R
import com.ralbetra.pushotp.model.services.TokenRegisterReceiver
import com.ralbetra.pushotp.view.activities.HostActivity

object Notifications {
/**
 * Creates the default and progress channels with high importance, only on API 26 and later where
 * channels exist. The IDs passed here must match the channel IDs the builders below use, because
 * on those versions a notification posted to a channel that does not exist is not shown. Creating
 * a channel whose ID already exists does not duplicate it, so the repeated calls from the show
 * functions are harmless, and the system keeps the user's own settings for an existing channel.
 */
fun createChannels(context: Context) {
    // Create the NotificationChannel, but only on API 26+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The text from a resource named as a channel ID becomes the channel's user-visible name
        // here; the real ID is the string literal passed below.
        val name = context.getString(R.string.default_notification_channel_id)
        val descriptionText = context.getString(R.string.default_notification_channel_description)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel("PUSHOTPNOTIFICATION", name, importance)
        mChannel.description = descriptionText

        val nameProgress = context.getString(R.string.progress_notification_channel_id)
        val descriptionTextProgress =
                context.getString(R.string.progress_notification_channel_description)
        val mChannelProgress =
                NotificationChannel(
                        "PUSHOTPNOTIFICATIONPROGRESS",
                        nameProgress,
                        importance
                )
        mChannelProgress.description = descriptionTextProgress
        // Register the channel with the system
        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannels(listOf(mChannel, mChannelProgress))
    }
}

/**
 * Posts the notification for an incoming push request. Tapping the body opens
 * push_confirm_fragment with the PushInfo as its "pushInfo" argument, while the two action buttons
 * send accept or decline commands with the same PushInfo straight to TokenRegisterReceiver without
 * opening the app.
 */
fun showPushNotification(context: Context, pushInfo: PushInfo) {
    createChannels(context)

    val bundle = Bundle()
    // putSerializable requires PushInfo to be Serializable; the destination has to read it back
    // under this same "pushInfo" key.
    bundle.putSerializable("pushInfo", pushInfo)
    val pendingIntent =
            NavDeepLinkBuilder(context)
                    .setComponentName(HostActivity::class.java)
                    .setGraph(R.navigation.navi_graph)
                    .setDestination(R.id.push_confirm_fragment)
                    .setArguments(bundle)
                    .createPendingIntent()

    val builder = NotificationCompat.Builder(context, "PUSHOTPNOTIFICATION")
    builder.setContentIntent(pendingIntent)
    builder.setSmallIcon(R.drawable.ic_ralbetra_notify)
    builder.priority = NotificationCompat.PRIORITY_MAX
    builder.setContentTitle(context.getString(R.string.push_notification_title))
    builder.setContentText(context.getString(R.string.push_notification_text))
    // VISIBILITY_PRIVATE hides the title and text on a secure lock screen, so the push details
    // stay off it.
    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
    builder.setAutoCancel(true)

    // The target is named only when isTargetMissing is false. With no target the format gets
    // service then username, otherwise target, service, username, so each string resource must
    // expect its placeholders in that order.
    val longDescriptionText =
            if (pushInfo.isTargetMissing()) {
                context.getString(
                        R.string.push_notification_service_user,
                        pushInfo.service,
                        pushInfo.username
                )
            } else {
                context.getString(
                        R.string.push_notification_service_user_target,
                        pushInfo.target,
                        pushInfo.service,
                        pushInfo.username
                )
            }
    builder.setStyle(NotificationCompat.BigTextStyle().bigText(longDescriptionText))

    // BROADCAST acceptance PENDING INTENT
    val acceptIntent = Intent(context, TokenRegisterReceiver::class.java)
    acceptIntent.putExtra(
            "com.ralbetra.pushotp.model.services.TokenRegisterReceiver.COMMAND_TAG",
            "CMD_ACCEPT"
    )
    // The same PushInfo goes into both the accept and reject Intents so the receiver knows which
    // request the button answers.
    acceptIntent.putExtra("com.ralbetra.pushotp.model.services.TokenRegisterReceiver.PUSH_INFO_TAG", pushInfo)
    // Request codes 2 and 1 keep the accept and reject PendingIntents apart. The two Intents
    // differ only in extras, which the system ignores when matching PendingIntents, so with one
    // shared code both buttons would get one PendingIntent, and FLAG_UPDATE_CURRENT would leave
    // both carrying whichever command was put last.
    val acceptPendingIntent =
            PendingIntent.getBroadcast(
                    context,
                    2,
                    acceptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
    // BROADCAST rejection PENDING INTENT
    val rejectIntent = Intent(context, TokenRegisterReceiver::class.java)
    rejectIntent.putExtra(
            "com.ralbetra.pushotp.model.services.TokenRegisterReceiver.COMMAND_TAG",
            "CMD_DECLINE"
    )
    rejectIntent.putExtra("com.ralbetra.pushotp.model.services.TokenRegisterReceiver.PUSH_INFO_TAG", pushInfo)
    val rejectPendingIntent =
            PendingIntent.getBroadcast(
                    context,
                    1,
                    rejectIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
    // Reject is added before accept, so it appears first in the action row.
    builder.addAction(
            R.drawable.icon_reject,
            context.getString(R.string.push_reject_button),
            rejectPendingIntent
    )
    builder.addAction(
            R.drawable.icon_accept,
            context.getString(R.string.push_accept_button),
            acceptPendingIntent
    )

    // notify with id 1 replaces any other id-1 notification from this object, including an earlier
    // push request that was not yet answered.
    with(androidx.core.app.NotificationManagerCompat.from(context)) {
        notify(1, builder.build())
    }
}

/**
 * Posts an error asking the user to fix the device clock; tapping it opens the system date
 * settings. It does not call createChannels, so on API 26 and later it needs the default channel
 * to exist already.
 */
fun showClockErrorNotification(context: Context) {
    val dateSettingsIntent = Intent(Settings.ACTION_DATE_SETTINGS)
    // Request code 0 is also used in showDeprecatedApiNotification, but the two Intents have
    // different actions, so the system treats them as separate PendingIntents.
    val pendingIntent = PendingIntent.getActivity(context, 0, dateSettingsIntent, 0)
    // Create the title as a bold string
    val title = context.getString(R.string.error_message_clock_notifi_title)
    val fancy = SpannableString(title)
    // The StyleSpan runs from 0 to the title's length, so the whole title is bold.
    fancy.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    val body = context.getString(R.string.error_message_clock_notifi_body)
    // Build the notification
    val builder = NotificationCompat.Builder(context, "PUSHOTPNOTIFICATION")
    builder.setSmallIcon(R.drawable.ic_ralbetra_notify)
    builder.setPriority(NotificationCompat.PRIORITY_MAX)
    builder.setContentTitle(fancy)
    // BigTextStyle shows the full body when the notification is expanded; setContentText supplies
    // the collapsed one-line form.
    builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
    builder.setContentText(body)
    builder.setAutoCancel(true)
    // The content intent is attached only if some activity handles the date settings action; on a
    // device without one, the notification still appears but tapping it does nothing.
    if (dateSettingsIntent.resolveActivity(context.packageManager) != null) {
        builder.setContentIntent(pendingIntent)
    }
    // Notify
    with(androidx.core.app.NotificationManagerCompat.from(context)) {
        notify(1, builder.build())
    }
}

/**
 * Posts a notice that this app version is no longer accepted, and tapping it opens the store page
 * from storePageUrl. Like the clock error, it uses id 1 and relies on the default channel existing
 * already.
 */
fun showDeprecatedApiNotification(context: Context) {
    val deprecatedAppUrl = NavigationEvents.storePageUrl(context)
    // The string from storePageUrl is parsed as a URI and opened in a new task that replaces any existing
    // one.
    val action = Intent(Intent.ACTION_VIEW, Uri.parse(deprecatedAppUrl))
    action.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    val pendingIntent = PendingIntent.getActivity(context, 0, action, 0)
    // Create the title as a bold string
    val title = context.getString(R.string.error_message_deprecated_api_notifi_title)
    val fancy = SpannableString(title)
    fancy.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    val body = context.getString(R.string.error_message_deprecated_api_notifi_body)
    // Build the notification
    val builder = NotificationCompat.Builder(context, "PUSHOTPNOTIFICATION")
    builder.setSmallIcon(R.drawable.ic_ralbetra_notify)
    builder.setPriority(NotificationCompat.PRIORITY_MAX)
    builder.setContentTitle(fancy)
    builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
    builder.setContentText(body)
    builder.setAutoCancel(true)
    // Same check as the clock error: if no activity can view the store URL, no content intent is
    // attached.
    if (action.resolveActivity(context.packageManager) != null) {
        builder.setContentIntent(pendingIntent)
    }
    // Notify
    with(androidx.core.app.NotificationManagerCompat.from(context)) {
        notify(1, builder.build())
    }
}

/**
 * Posts a notification that a token was rejected; tapping it opens otpTokensListFragment with no
 * arguments.
 */
fun showTokenRejectedNotification(context: Context) {
    createChannels(context)

    val pendingIntent =
            NavDeepLinkBuilder(context)
                    .setComponentName(HostActivity::class.java)
                    .setGraph(R.navigation.navi_graph)
                    .setDestination(R.id.otpTokensListFragment)
                    .createPendingIntent()

    val builder = NotificationCompat.Builder(context, "PUSHOTPNOTIFICATION")
    builder.setContentIntent(pendingIntent)
    builder.setSmallIcon(R.drawable.ic_ralbetra_notify)
    builder.priority = NotificationCompat.PRIORITY_MAX
    builder.setContentTitle(context.getString(R.string.error_title_token_rejected))
    builder.setContentText(context.getString(R.string.error_message_token_rejected))
    builder.setAutoCancel(true)

    with(androidx.core.app.NotificationManagerCompat.from(context)) {
        notify(1, builder.build())
    }
}

/**
 * Same shape, destination and id as showTokenRejectedNotification, but with the generic error
 * title and the expired message as its text.
 */
fun showGenericErrorNotification(context: Context) {
    createChannels(context)

    val pendingIntent =
            NavDeepLinkBuilder(context)
                    .setComponentName(HostActivity::class.java)
                    .setGraph(R.navigation.navi_graph)
                    .setDestination(R.id.otpTokensListFragment)
                    .createPendingIntent()

    val builder = NotificationCompat.Builder(context, "PUSHOTPNOTIFICATION")
    builder.setContentIntent(pendingIntent)
    builder.setSmallIcon(R.drawable.ic_ralbetra_notify)
    builder.priority = NotificationCompat.PRIORITY_MAX
    builder.setContentTitle(context.getString(R.string.error_title_generic))
    builder.setContentText(context.getString(R.string.error_message_expired))
    builder.setAutoCancel(true)

    with(androidx.core.app.NotificationManagerCompat.from(context)) {
        notify(1, builder.build())
    }
}

/**
 * Shows token registration on the progress channel under id 0, apart from the id-1 notifications,
 * so each call for a later state replaces the same notification in place: an indeterminate bar
 * while PROCESSING, copy-code and OK actions on success, retry and quit actions on failure. Each
 * call starts from a new builder, so settings from an earlier state, such as ongoing, do not carry
 * over.
 */
fun showRegisterProgressNotification(context: Context,
                                     tokenRegisterInfo: TokenRegisterInfo) {
    createChannels(context)

    val builder = NotificationCompat.Builder(context, "PUSHOTPNOTIFICATIONPROGRESS")
    builder.setSmallIcon(R.drawable.ic_ralbetra_notify)
    builder.setContentTitle(context.getString(R.string.register_notification_title))
    builder.setPriority(NotificationCompat.PRIORITY_MAX)

    val registrationState = tokenRegisterInfo.response.state
    val firstOTP = tokenRegisterInfo.response.firstOTP
    // A missing response code becomes 0, which falls through to the generic failure text below.
    val errorCode = tokenRegisterInfo.response.code?:0

    when (registrationState) {
        QRResponseState.PROCESSING -> {
            builder.setContentText(
                    context.getString(R.string.register_notification_progress_text)
            )
            // Ongoing keeps the user from swiping the notification away while registration runs;
            // setProgress with max 0, progress 0 and indeterminate true shows a moving bar with no
            // percentage.
            builder.setOngoing(true)
            builder.setProgress(0, 0, true)
        }
        QRResponseState.COMPLETE_SUCCESS -> {
            // COPY OTP PENDING INTENT
            val copyCodeIntent = Intent(context, TokenRegisterReceiver::class.java)
            copyCodeIntent.putExtra(
                    "com.ralbetra.pushotp.model.services.TokenRegisterReceiver.COMMAND_TAG",
                    "CMD_COPY_CODE"
            )
            // The first OTP from the response goes to the receiver under CODE_TAG, so the copy
            // command arrives together with the code it acts on.
            copyCodeIntent.putExtra(
                    "com.ralbetra.pushotp.model.services.TokenRegisterReceiver.CODE_TAG",
                    firstOTP
            )
            // Request codes 3 and 4 are this notification's own: the push notification's reject
            // and accept use 1 and 2 for the same TokenRegisterReceiver, and FLAG_UPDATE_CURRENT
            // would rewrite the extras of any live PendingIntent with the same code.
            val copyCodePendingIntent =
                    PendingIntent.getBroadcast(
                            context,
                            3,
                            copyCodeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )

            // DISMISS notification PENDING INTENT
            val dismissIntent = Intent(context, TokenRegisterReceiver::class.java)
            dismissIntent.putExtra(
                    "com.ralbetra.pushotp.model.services.TokenRegisterReceiver.COMMAND_TAG",
                    "CMD_DISMISS"
            )
            val dismissPendingIntent =
                    PendingIntent.getBroadcast(
                            context,
                            4,
                            dismissIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )

            builder.setContentText(context.getString(R.string.register_notification_complete_text))
            builder.addAction(
                    R.drawable.ic_copy,
                    context.getString(R.string.copy_code_button),
                    copyCodePendingIntent
            )
            builder.addAction(
                    R.drawable.ic_close,
                    context.getString(R.string.ok_button),
                    dismissPendingIntent
            )
        }
        QRResponseState.COMPLETE_FAILED -> {
            // Retry opens otpTokensListFragment with the argument NEW_TOKEN set to true, rather
            // than a screen of its own.
            val showNewTokenFragmentPi = NavDeepLinkBuilder(context)
                    .setComponentName(HostActivity::class.java)
                    .setGraph(R.navigation.navi_graph)
                    .setDestination(R.id.otpTokensListFragment)
                    .setArguments(Bundle().apply { putBoolean("NEW_TOKEN", true) })
                    .createPendingIntent()

            // DISMISS notification PENDING INTENT
            val dismissIntent = Intent(context, TokenRegisterReceiver::class.java)
            dismissIntent.putExtra(
                    "com.ralbetra.pushotp.model.services.TokenRegisterReceiver.COMMAND_TAG",
                    "CMD_DISMISS"
            )
            // This dismiss Intent has the same receiver, command and request code 4 as the one in
            // the success branch, so both states share one PendingIntent.
            val dismissPendingIntent =
                    PendingIntent.getBroadcast(
                            context,
                            4,
                            dismissIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )

            // Choose right error message according to the error code.
            // Default is just a generic error messages.
            when (errorCode) {
                // Worked cases: a response code of 401 shows the token-rejected message, 409 the
                // clock message and 456 the outdated-app message, the same texts the separate
                // error notifications use; a null code (turned into 0) or any other value shows
                // the registration-failed text.
                401 -> {
                    builder.setContentText(
                            context.getString(R.string.error_message_token_rejected))
                }
                409 -> {
                    builder.setContentText(
                        context.getString(R.string.error_message_clock_body))
                }
                456 -> {
                    builder.setContentText(
                        context.getString(R.string.error_message_deprecated_api_body))
                }
                else -> {
                    builder.setContentText(
                            context.getString(R.string.dialog_token_reg_fail_title))
                }
            }

            builder.addAction(
                    R.drawable.ic_redo,
                    context.getString(R.string.dialog_token_reg_fail_retry),
                    showNewTokenFragmentPi
            )
            builder.addAction(
                    R.drawable.ic_cancel,
                    context.getString(R.string.dialog_token_reg_fail_quit),
                    dismissPendingIntent
            )
            builder.setAutoCancel(true)
        }
    }

    with(androidx.core.app.NotificationManagerCompat.from(context)) {
        val notif = builder.build()
        // FLAG_AUTO_CANCEL is added to the built notification for every state, including
        // PROCESSING and success, where setAutoCancel was never called on the builder.
        notif.flags = notif.flags or Notification.FLAG_AUTO_CANCEL
        notify(0, notif)
    }
}

/**
 * Returns true only when this app's process, found by matching its process name to the package
 * name, has IMPORTANCE_FOREGROUND. If the process list is null or no process matches, the result
 * is false; comparing through a null mainProcess yields false, not an error.
 */
fun isAppInForeground(context: Context): Boolean {
    val appContext = context.applicationContext
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val procInfos = activityManager.runningAppProcesses ?: return false
    val mainProcess: ActivityManager.RunningAppProcessInfo? =
            procInfos.find { it.processName == appContext.packageName }
    // getMyMemoryState fills the given process info with this process's current state before the
    // let block reads its importance; the call's own return value is not used.
    return ActivityManager.getMyMemoryState(mainProcess)
            .let { mainProcess?.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
}

/**
 * Turns a push message's data map into PushInfo, or null when a required key is missing.
 * Map.getValue throws for an absent key, and each inner catch turns that into a default: version
 * becomes "0", target and tmp_ignore_target become null, and a missing or non-numeric expires
 * becomes the current time in epoch seconds. request_group_id, user, username, request_id and
 * service are required; if any of them is absent, the stack trace is printed and the result is
 * null.
 */
fun parsePushInfo(data: Map<String, String>): PushInfo? {
    val version = try {
        data.getValue("version")
    } catch (e: Exception) {
        "0"
    }
    var requestGroupId: String
    var target: String?
    var user: String
    var username: String
    var requestId: String
    var service: String
    var expires: Long
    try {
        requestGroupId = data.getValue("request_group_id")
        target = try {
            data.getValue("target")
        } catch (e: Exception) {
            null
        }
        user = data.getValue("user")
        username = data.getValue("username")
        requestId = data.getValue("request_id")
        service = data.getValue("service")
        expires =
                try {
                    // Example: "120" parses to 120; "abc" throws NumberFormatException and falls
                    // back to the current epoch second.
                    java.lang.Long.parseLong(data.getValue("expires"))
                } catch (e: Exception) {
                    System.currentTimeMillis() / 1000
                }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    // Building PushInfo sits in its own try, so an exception thrown while constructing it also
    // yields null instead of reaching the caller.
    return try {
        val tmpIgnoreTarget = try {
            data.getValue("tmp_ignore_target")
        } catch (e: Exception) {
            null
        }
        PushInfo(
                version,
                requestGroupId,
                target,
                user,
                username,
                requestId,
                service,
                expires,
                tmpIgnoreTarget
        )
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
}
