package app.debug.viewmodel

import app.model.push.PushInfo

/**
 * Coroutine for fetching available push notifications
 *
 * Returns: The first available PushInfo if available, null otherwise
 */
internal suspend fun PushConfirmViewModel.waitingNotificationsCoroutine(): PushInfo? {
    // On failure the error is reported and null is returned.
    var nextPush: PushInfo? = null

    try {
        val pushNotifications = pushRepository
            .getNextRequestGroup(purge = false)

        // Only the first entry is used; the rest wait for later calls.
        if (pushNotifications.isNotEmpty()) {
            // Return first push to process
            nextPush = pushNotifications[0]
        }
    } catch (e: Exception) {
        handleErrorMessage(e)
    }

    return nextPush
}
