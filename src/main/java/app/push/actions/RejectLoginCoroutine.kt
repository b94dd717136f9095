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
 * to reject the login and then proceeds to calling [getNextOrClose] for searching and handling
 * any additional logins.
 *
 * @param login the [PushInfo] with the login to reject.
 * @param context the [Context] to show the notification and launch the activity.
 */
internal suspend fun TokenRegisterReceiver.rejectLogin(login: PushInfo, context: Context?) {
    try {
        // Epoch seconds, the unit of login.expires; equal to expires counts as expired.
        val timestamp = System.currentTimeMillis() / 1000
        logger.logDebug(TAG, "[rejectLogin] expired count: ${login.expires} vs current $timestamp")

        // Login request has expired cannot accept/reject it.
        if (timestamp >= login.expires) {
            logger.logDebug(TAG, "[rejectLogin] should fire expired notification")
            // As in acceptLogin, the expired login leaves the repository before it is reported.
            context?.let {
                logger.logDebug(TAG, "[rejectLogin] firing expired notification")
                tokenRepository.removeRequests(listOf(login))
                Notifications.showGenericErrorNotification(it)
            }
            // Returns before saving, so no reply is stored for an expired login.
            return
        }

        val data = tokenRepository.takeMatchingRequests(login, true)
        // false marks a reject; acceptLogin saves the same payload with true.
        tokenRepository.scheduleLoginAnswer(PushOtpPayload(false, data))

        // Process for other users
        context?.let { scope.launch { getNextOrClose(context) } }
    } catch (ex: Exception) {
        logger.logDebug(TAG, "[rejectLogin] failed to reject: ${ex.localizedMessage}")
        handleErrorMessage(ex, null, context)
    }
}
