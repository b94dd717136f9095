/*
 * Declares the suspend operations for managing stored display tokens, queuing and resolving push
 * login requests, and syncing with the push server; every member suspends, so it must be called
 * from a coroutine.
 */
package app.repository

import app.model.display.DisplayQRResponse
import app.model.display.DisplayToken
import app.model.payload.PushOtpPayload
import app.model.push.PushInfo
import com.ralbetra.pushotp.data.exceptions.OtpWebException

interface SyncTokenRepository {
    suspend fun countQueuedRequests(): Int
    suspend fun getCurrentTokenList(): List<DisplayToken>
    suspend fun scheduleLoginAnswer(payload: PushOtpPayload)
    /**
     * Takes a non-null token, unlike SendFcmTokenCoroutine, which accepts null and falls back to
     * the saved preference.
     */
    suspend fun updateFCMToken(token: String)
    /**
     * fcmToken and pushUserId are nullable, so implementations must handle a confirmation that has
     * neither value.
     */
    suspend fun confirmOtpToken(
        setupId: String,
        token: DisplayToken,
        fcmToken: String?,
        pushUserId: String?
    )
    /**
     * Takes the OtpWebException type that SendFcmTokenCoroutine throws for failed server calls.
     */
    suspend fun markPushAsError(pushInfo: PushInfo, e: OtpWebException)
    suspend fun removeToken(token: DisplayToken)
    suspend fun takeMatchingRequests(pushInfo: PushInfo, purge: Boolean): List<PushInfo>
    suspend fun queueRequest(pushInfo: PushInfo)
    suspend fun rejectPushLogin(pushInfos: List<PushInfo>)
    suspend fun isBroken(pushInfo: PushInfo): Boolean
    suspend fun getNextRequestGroup(purge: Boolean): List<PushInfo>
    suspend fun updateToken(token: DisplayToken)
    suspend fun removeRequests(pushInfos: List<PushInfo>)
    suspend fun addToken(token: DisplayToken)
    suspend fun countRequestGroups(): Int
    /**
     * Moves the token at position from to position to; LocalTokenStore.moveItemInList takes them
     * in the same order.
     */
    suspend fun moveToken(from: Int, to: Int)
    suspend fun acceptPushLogin(pushInfos: List<PushInfo>)
    suspend fun deleteAll()
    suspend fun processQRCode(contents: String): DisplayQRResponse
}
