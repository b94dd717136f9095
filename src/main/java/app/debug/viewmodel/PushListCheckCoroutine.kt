package app.debug.viewmodel

import app.model.push.PushInfo

/**
 * Coroutine for checking if additional push confirmations are available
 *
 * Returns: The next PushInfo if available, null otherwise
 */
internal suspend fun PushConfirmViewModel.pushListCheckCoroutine(): PushInfo? {
    var nextPush: PushInfo? = null

    // On failure the error is reported and null is returned, the same as an empty list.
    try {
        val pushNotifications = pushRepository
            .getNextRequestGroup(purge = false)

        if (pushNotifications.isNotEmpty()) {
            nextPush = pushNotifications[0]
        }
    } catch (e: Exception) {
        handleErrorMessage(e)
    }

    return nextPush
}
