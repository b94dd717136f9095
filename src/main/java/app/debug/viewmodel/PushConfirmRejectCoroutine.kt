package app.debug.viewmodel

import app.model.payload.PushOtpPayload
import com.ralbetra.pushotp.data.exceptions.PushOtpException

/**
 * Coroutine for processing rejection confirmation
 * Called: When user rejects the push
 * Purpose: Validate push list and mark as rejected
 */
internal suspend fun PushConfirmViewModel.pushConfirmRejectCoroutine() {
    // A thrown exception, including the missing-push one below, lands in the catch, which clears
    // loading and reports it.
    try {
        val currentPushList = pushList
        // With no list but a current push, this returns without responding, clearing loading or
        // moving on.
        if (currentPushList == null) {
            if (currentPush == null) {
                throw PushOtpException(PushOtpException.ErrorType.NO_PUSH_INFO, "Push Info Missing")
            }
            return
        }

        // Seconds since epoch, compared against each push's expires.
        val currentTime = System.currentTimeMillis() / 1000

        // Filter out expired push events from list
        val validPushList = currentPushList.filter { pushInfo ->
            pushInfo.expires >= currentTime
        }

        // Even when all pushes have expired, flow still moves on to the next push or closes.
        if (validPushList.isEmpty()) {
            showExpiredError()
        } else {
            // Respond to the unexpired pushes as rejected
            pushRepository.scheduleLoginAnswer(
                PushOtpPayload(
                    isAccept = false,
                    requestIds = validPushList
                )
            )
        }

        // Proceed and dismiss loading
        handleGetNextOrClose()
        // Loading is cleared only after handleGetNextOrClose returns.
        isWorking.value = false
    } catch (e: Exception) {
        isWorking.value = false
        handleErrorMessage(e)
    }
}
