package app.repository

import app.model.display.DisplayQRResponse
import app.model.display.DisplayToken
import app.model.payload.PushOtpPayload
import app.model.push.PushInfo
import com.ralbetra.pushotp.data.exceptions.OtpWebException

/**
 * Contract for keeping locally stored tokens and push users in step with the push server. Every
 * member suspends, so callers need a coroutine.
 */
interface SyncTokenRepository {
    suspend fun countTokens(): Int
    suspend fun getTokens(): List<DisplayToken>
    suspend fun saveSetupConfig(data: PushOtpPayload?)
    suspend fun cancelSetup(requestId: String)
    suspend fun registerDevice(
        requestId: String,
        token: DisplayToken,
        displayName: String,
        tokenName: String
    )
    suspend fun reportFailure(token: PushInfo, exception: OtpWebException)
    suspend fun registerUser(token: DisplayToken)
    suspend fun queryUsers(token: PushInfo, fetchFromServer: Boolean): List<PushInfo>
    suspend fun insertUser(pushInfo: PushInfo)
    suspend fun insertUsers(tokens: List<PushInfo>)
    suspend fun isUserStored(pushInfo: PushInfo): Boolean
    suspend fun getAllUsers(fetchFromServer: Boolean): List<PushInfo>
    suspend fun unregisterToken(token: DisplayToken)
    suspend fun deleteUsers(users: List<PushInfo>)
    suspend fun updateToken(token: DisplayToken)
    suspend fun countUsers(): Int
    /**
     * Takes page size before page number. LocalTokenStore.loadPage takes them the other way round,
     * so keep the order straight when delegating.
     */
    suspend fun fetchPage(pageSize: Int, pageNumber: Int)
    suspend fun updateUsers(users: List<PushInfo>)
    suspend fun sendFcmToken()
    suspend fun getSetupRequest(requestId: String): DisplayQRResponse
}
