package app.push.actions

import android.content.Context
import app.model.payload.PushOtpPayload
import app.model.push.PushInfo
import app.otp.util.Notifications
import com.ralbetra.pushotp.model.services.TokenRegisterReceiver
import kotlinx.coroutines.launch

private const val TAG = "TknRegReciever"

/**
 * Performs the complete operation by querying the repository with the given [PushInfo]
 * to accept the login and then proceeds to calling [getNextOrClose] for searching and handling
 * any additional logins.
 *
 * @param login the [PushInfo] with the login to accept.
 * @param context the [Context] to show the notification and launch the activity.
 */
internal suspend fun TokenRegisterReceiver.acceptLogin(login: PushInfo, context: Context?) {
    try {
        // Epoch seconds, the unit of login.expires; equal to expires counts as expired.
        val timestamp = System.currentTimeMillis() / 1000
        logger.logDebug(TAG, "[acceptLogin] expired count: ${login.expires} vs current $timestamp")

        // Login request has expired cannot accept/reject it.
        if (timestamp >= login.expires) {
            // With a null context the expired login is neither deleted nor reported.
            context?.let {
                tokenRepository.removeRequests(listOf(login))
                Notifications.showGenericErrorNotification(it)
            }
            return
        }

        val data = tokenRepository.takeMatchingRequests(login, true)
        // true marks an accept; rejectLogin saves the same payload with false.
        tokenRepository.scheduleLoginAnswer(PushOtpPayload(true, data))
        // Launched, not awaited: this returns before the next login is handled.
        context?.let { scope.launch { getNextOrClose(context) } }
    } catch (ex: Exception) {
        logger.logDebug(TAG, "[acceptLogin] failed accept: ${ex.localizedMessage}")
        handleErrorMessage(ex, null, context)
    }
}
