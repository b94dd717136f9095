package app.push.actions

import android.content.Context
import android.content.Intent
import app.model.push.PushInfo
import app.otp.util.Notifications
import com.ralbetra.pushotp.model.services.TokenRegisterReceiver
import androidx.core.app.NotificationManagerCompat

/**
 * When called it will query the repository for the push logins.
 * If there is one, it will fire a broadcast or show a notification depending on whether the
 * app is in foreground and either way will trigger the prompt. Otherwise the prompt
 * notification is cancelled.
 *
 * @param context the [Context] to show the prompt notification or fire a broadcast.
 */
internal suspend fun TokenRegisterReceiver.getNextOrClose(context: Context?) {

    var pushInfo: PushInfo? = null

    // If the query fails, pushInfo stays null, so the prompt notification is cancelled below.
    try {
        pushInfo = tokenRepository.getNextRequestGroup(false).let {
            // Only the first pending login is prompted; the rest follow once it is accepted or
            // rejected.
            if (it.isEmpty()) null else it[0]
        }
    } catch (ex: Exception) {
        handleErrorMessage(ex, null, context)
    }

    context?.let {
        if (pushInfo != null) {
            if (Notifications.isAppInForeground(it)) {
                val intent = Intent("com.ralbetra.pushotp.view.activities.HostActivity.ACTION_CHECK_PUSH_LIST")
                // Limits the broadcast to this app's own receivers.
                intent.setPackage(it.packageName)
                it.sendBroadcast(intent)
            } else {
                Notifications.showPushNotification(it, pushInfo!!)
            }
        } else {
            // No pending login is left, so the prompt notification (no tag, id 1) is removed.
            with(NotificationManagerCompat.from(it)) { cancel(null, 1) }
        }
    }
}
