/*
 * Keeps OTP tokens in a local store and a queue of pending push login requests, and syncs both
 * with the push server. The queue lives as a JSON string under the preference key
 * PREF_VALUE_REQUEST_CACHE_A. Every queue method reloads that string, changes it through
 * PushInfoStore or a Gson set, and writes it back, so that string is the only state shared between
 * calls. Network methods run on Dispatchers.IO and call PushServerApi with a Retrofit client that
 * is rebuilt when the configured server URL changes. They turn HttpException into OtpWebException.
 * Token setup and login answers can be handed to WorkManager workers as JSON input data.
 */
package app.repository

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.gson.Gson
import com.ralbetra.pushotp.data.exceptions.OtpWebException
import com.ralbetra.pushotp.data.exceptions.PushOtpException
import com.ralbetra.pushotp.model.services.OtpConfirmWorker
import com.ralbetra.pushotp.model.services.TokenRegisterWorker
import app.model.display.DisplayQRResponse
import app.model.display.DisplayToken
import app.model.display.DisplayTokenError
import app.model.payload.PushOtpPayload
import app.model.payload.TokenRegisterPayload
import app.model.push.ExpiryComparator
import app.model.push.PushInfo
import app.model.push.PushInfoStore
import app.push.request.AcceptPayload
import app.push.request.RejectPayload
import app.push.request.SetupPayload
import app.push.request.SetupPayloadInfo
import app.push.request.UnregisterPayload
import app.token.convert.UriTokenParser
import app.otp.util.Logger2
import app.otp.util.RetrofitFactory
import app.otp.util.TotpGenerator
import app.sync.prefs.PreferenceStore
import app.repository.realm.LocalTokenStore
import app.sync.remote.PushServerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Token repository that keeps the local OTP tokens and the queued push login requests
 * in sync with the push server
 */
class SyncableTokenRepositoryImplementation : SyncTokenRepository, KoinComponent {

    /**
     * Logger
     */
    internal val logger: Logger2 by inject()
    /**
     * Push server web services
     */
    internal val api: PushServerApi by inject()
    /**
     * Store user preferences and setting
     */
    internal val prefManager: PreferenceStore by inject()
    /**
     * Local storage for OTP tokens
     */
    internal val tokenDataSource: LocalTokenStore by inject()

    /**
     * Retrofit client
     */
    private var retrofitClient = RetrofitFactory.createRetrofit(prefManager)

    private fun getApi(): PushServerApi {
        return api
    }

    internal fun getRetrofitClient(): Retrofit {
        // Compares the cached client's base URL with the one now held in preferences and builds a
        // new client only when they differ, so a changed server setting takes effect on the next
        // network call without recreating the repository.
        if (!retrofitClient.baseUrl().equals(RetrofitFactory.getServerUrl(prefManager))) {
            retrofitClient = RetrofitFactory.createRetrofit(prefManager)
        }
        return retrofitClient
    }

    private fun getLogger(): Logger2 {
        return logger
    }


    private fun getPrefManager(): PreferenceStore {
        return prefManager
    }


    private fun getTokenDataSource(): LocalTokenStore {
        return tokenDataSource
    }

    /**
     * Move a token from one list position to another
     */
    override suspend fun moveToken(from: Int, to: Int) {
        getTokenDataSource().moveItemInList(from, to)
    }

    override suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            getTokenDataSource().deleteAll()
        }
    }

    /**
     * Remove token
     */
    override suspend fun removeToken(token: DisplayToken) {
        withContext(Dispatchers.IO) {
            val prefManager = getPrefManager()
            // The FCM token is read before the local delete, and the server unregister below only
            // runs when both this and the token's push user id are present.
            val fcmToken = prefManager.getString("PREF_VALUE_FCM_ID_TOKEN")
            // The token is deleted locally first, so it is already gone when the server call below
            // fails and its exception is thrown to the caller.
            getTokenDataSource().removeToken(token)
            val xPushUserId = token.pushUserId
            if (!xPushUserId.isNullOrEmpty() && fcmToken != null) {
                try {
                    val api = getApi()
                    val client = getRetrofitClient()
                    val response = api.postPushTokenUnregister(client, UnregisterPayload(fcmToken, xPushUserId))
                    if (response.isSuccessful) {
                        getLogger().logWarn("SyncTokenRepo", "[removeToken] Successful response: $response")
                    } else {
                        getLogger().logWarn("SyncTokenRepo", "[removeToken] Failed response: $response")
                        throw OtpWebException(response.code(), response.message())
                    }
                } catch (e: HttpException) {
                    getLogger().logDebug("SyncTokenRepo", "[removeToken] HTTP Exception: $e")
                    // Server errors leave this method as OtpWebException carrying the HTTP code
                    // and message, and any other throwable is logged and rethrown unchanged; the
                    // other network methods follow the same pattern.
                    throw OtpWebException(e.code(), e.message())
                } catch (e: Throwable) {
                    getLogger().logDebug("SyncTokenRepo", "[removeToken] Exception: $e")
                    throw e
                }
            }
        }
    }


    /**
     * Take the queued push requests matching the given one
     */
    override suspend fun takeMatchingRequests(pushInfo: PushInfo, purge: Boolean): List<PushInfo> {
        val prefManager = getPrefManager()
        val cache = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
        val infoStore = PushInfoStore(cache)
        getLogger().logDebug("SyncTokenRepo", "[addPushInfoToQueue] PUSH NO queue size D: ${infoStore.size()}")
        // With purge true the matching entries are taken out of the store, and the serialized
        // store is written back on the next line so the removal persists; with purge false the
        // string is rewritten from the same store.
        val infos = infoStore.takeMatching(pushInfo, purge)
        prefManager.putString("PREF_VALUE_REQUEST_CACHE_A", infoStore.serialize())
        getLogger().logDebug("SyncTokenRepo", "[addPushInfoToQueue] PUSH NO queue size E: ${infoStore.size()}")
        return infos
    }

    /**
     * Add push info to the request queue
     */
    override suspend fun queueRequest(pushInfo: PushInfo) {
        val prefManager = getPrefManager()
        val str = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
        // A set is used, so queueing an entry equal to one already stored does not add a second
        // copy; with no cached string the queue starts empty.
        val dist = mutableSetOf<PushInfo>()
        if (str != null) {
            val type = PushInfoStore.InfoSetToken().type
            val obj: Set<PushInfo> = Gson().fromJson(str, type)
            dist.addAll(obj)
        }
        dist.add(pushInfo)
        prefManager.putString("PREF_VALUE_REQUEST_CACHE_A", Gson().toJson(dist))
    }

    /**
     * Reject the given push login requests on the server
     */
    override suspend fun rejectPushLogin(pushInfos: List<PushInfo>) {
        withContext(Dispatchers.IO) {
            val prefManager = getPrefManager()
            val cache = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
            val infoStore = PushInfoStore(cache)
            // Queued entries matching the first given request are always purged from the stored
            // queue before the reject call, whatever the server answers; pushInfos must hold at
            // least one element.
            val otherInfos = infoStore.takeMatching(pushInfos[0], true)
            prefManager.putString("PREF_VALUE_REQUEST_CACHE_A", infoStore.serialize())
            val combinedPayload = ArrayList(pushInfos)
            combinedPayload.addAll(otherInfos)
            // The server payload holds only request ids, from the given requests followed by the
            // matching queued ones.
            val ids = combinedPayload.map { it.requestId }
            val payload = RejectPayload(ids)
            try {
                getLogger().logWarn("SyncTokenRepo", "Rejected login request. Payload: $payload")
                val response = getApi().postLoginReject(getRetrofitClient(), payload)
                if (!response.isSuccessful) {
                    getLogger().logWarn("SyncTokenRepo", "Failed to rejected login request. $response")
                    throw OtpWebException(response.code(), response.message())
                }
                getLogger().logWarn("SyncTokenRepo", "Successfully rejected login request. $response")
            } catch (e: HttpException) {
                getLogger().logDebug("SyncTokenRepo", "HTTP Exception: $e")
                throw OtpWebException(e.code(), e.message())
            } catch (e: Throwable) {
                getLogger().logDebug("SyncTokenRepo", "Exception: $e")
                throw e
            }
        }
    }

    /**
     * Check if an OTP token is broken
     */
    override suspend fun isBroken(pushInfo: PushInfo): Boolean {
        val otpToken = getTokenDataSource().getPushUser(pushInfo.xPushUser)
        // A push user counts as broken when no token exists for it or when its token has an error
        // set, for example after markPushAsError.
        return otpToken == null || otpToken.error != null
    }

    /**
     * Take the non-expired queued push requests of the first group in expiry order
     */
    override suspend fun getNextRequestGroup(purge: Boolean): List<PushInfo> {
        val prefManager = getPrefManager()
        val cache = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
        val infoStore = PushInfoStore(cache)
        getLogger().logDebug("SyncTokenRepo", "[addPushInfoToQueue] PUSH NO queue size D: ${infoStore.size()}")
        val infos = ArrayList<PushInfo>()
        synchronized(infoStore) {
            // Times are compared in whole seconds, so `expires` is read as epoch seconds; with now
            // at 1000 s, an entry expiring at 990 is dropped and one expiring at 1000 is kept.
            val expDate = System.currentTimeMillis().div(1000)
            val info = infoStore.infos
            val dates = info.filter { expDate > it.expires }
            info.removeAll(dates)
            if (info.isNotEmpty()) {
                // The first entry in ExpiryComparator order picks the group, and every remaining
                // entry with the same requestGroupId is returned; with purge false the group stays
                // queued.
                val pushInfo = info.sortedWith(ExpiryComparator()).first()
                val filtered = info.filter { it.requestGroupId == pushInfo.requestGroupId}
                if (purge)  info.removeAll(filtered)
                infos.addAll(filtered)
            }
        }
        // Written back even without purge, so expired entries dropped above are removed from the
        // stored queue as well.
        prefManager.putString("PREF_VALUE_REQUEST_CACHE_A", infoStore.serialize())
        getLogger().logDebug("SyncTokenRepo", "[addPushInfoToQueue] PUSH NO queue size E: ${infoStore.size()}")
        return infos
    }

    /**
     * Update token in local storage
     */
    override suspend fun updateToken(token: DisplayToken) {
        getTokenDataSource().updateToken(token)
    }

    /**
     * Process a scanned QR code
     */
    override suspend fun processQRCode(contents: String): DisplayQRResponse {
        return withContext(Dispatchers.IO) {
            try {
                // Parsing failures, and any other Exception in this block, end up in the catch
                // below and give COMPLETE_FAILED instead of throwing.
                val token = UriTokenParser.parseUri(contents)
                val prefs = getPrefManager()
                val fcmToken = prefs.getString("PREF_VALUE_FCM_ID_TOKEN")
                val confirmToken = token.xPushConfirm
                // A non-empty confirm value means the token needs server registration, which is
                // done by TokenRegisterWorker in the background rather than awaited here.
                if (! confirmToken.isNullOrEmpty()) {
                    val name = token.pushUserId
                    val payload = TokenRegisterPayload(confirmToken, token, fcmToken, name)
                    val json = Gson().toJson(payload)
                    // The registration payload, including the possibly null FCM token, travels as
                    // a JSON string under the "PayloadTag" key of the worker input data.
                    val jsonData = workDataOf("PayloadTag" to json)
                    val request = OneTimeWorkRequestBuilder<TokenRegisterWorker>().setInputData(jsonData).build()
                    WorkManager.getInstance().enqueue(request)
                    // PROCESSING is returned right after enqueueing and before the worker has run.
                    DisplayQRResponse(DisplayQRResponse.QRResponseState.PROCESSING)
                } else {
                    addToken(token)
                    // Tokens without a confirm value are stored at once, and the current code is
                    // produced from the secret and the current time in milliseconds so it can be
                    // shown with the success result.
                    val otp = TotpGenerator.generateOtp(token.secret, System.currentTimeMillis())
                    DisplayQRResponse(DisplayQRResponse.QRResponseState.COMPLETE_SUCCESS, otp)
                }
            } catch (e: Exception) {
                logger.logWarn("SyncTokenRepo", "Failed to load QRCode: ${e.localizedMessage}")
                DisplayQRResponse(DisplayQRResponse.QRResponseState.COMPLETE_FAILED)
            }
        }
    }

    /**
     * Add token
     */
    override suspend fun addToken(token: DisplayToken) {
        withContext(Dispatchers.IO) {
            // Both branches store the token the same way
            if (!token.pushUserId.isNullOrEmpty()) {
                getTokenDataSource().insertToken(token)
            } else {
                getTokenDataSource().insertToken(token)
            }
        }
    }

    /**
     * Store a new FCM token
     */
    override suspend fun updateFCMToken(token: String) {
        withContext(Dispatchers.IO) {
            // The new token is saved before SendFcmTokenCoroutine runs, so later reads of
            // PREF_VALUE_FCM_ID_TOKEN, such as in removeToken and processQRCode, see the new
            // value.
            getLogger().logWarn("SyncTokenRepo", "updateToken invoked: $token")
            val prefs = getPrefManager()
            prefs.putString("PREF_VALUE_FCM_ID_TOKEN", token)
            // The coroutine object is built with this repository and the token, and is invoked at
            // once inside the IO context.
            SendFcmTokenCoroutine(this@SyncableTokenRepositoryImplementation, token)()
        }
    }

    /**
     * Count request groups in the queue
     */
    override suspend fun countRequestGroups(): Int {
        val prefManager = getPrefManager()
        val str = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
        val dist = mutableSetOf<PushInfo>()
        if (str != null) {
            val type = PushInfoStore.InfoSetToken().type
            val obj: Set<PushInfo> = Gson().fromJson(str, type)
            dist.addAll(obj)
        }
        // Entries are counted per request group, so three requests in two groups give 2 here and 3
        // in countQueuedRequests.
        val sets = dist.map { it.requestGroupId }.toSet()
        // Returns 0 when nothing is cached.
        return sets.size
    }

    /**
     * Remove expired and given push requests from the queue
     */
    override suspend fun removeRequests(pushInfos: List<PushInfo>) {
        val prefManager = getPrefManager()
        val cache = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
        val infoStore = PushInfoStore(cache)
        synchronized(infoStore) {
            val expDate = System.currentTimeMillis().div(1000)
            val info = infoStore.infos
            // Expired entries are dropped by the same seconds rule as getNextRequestGroup, and then
            // the given entries are removed by equality.
            val dates = info.filter { expDate > it.expires }
            info.removeAll(dates)
            // Removal uses PushInfo equality, so only entries equal to the given ones go; entries
            // not in the queue are ignored.
            info.removeAll(pushInfos)
        }
        prefManager.putString("PREF_VALUE_REQUEST_CACHE_A", infoStore.serialize())
    }

    /**
     * Accept the given push login requests on the server
     */
    override suspend fun acceptPushLogin(pushInfos: List<PushInfo>) {
        withContext(Dispatchers.IO) {
            // An empty list makes this call do nothing, with no server request and no queue
            // change.
            if (pushInfos.isNotEmpty()) {
                val firstInfo = pushInfos[0]
                // The token for the first request's push user creates the code for the whole
                // batch; without it PushOtpException NO_MATCHING_TOKEN is thrown before the queue
                // is touched.
                val token = getTokenDataSource().getPushUser(firstInfo.xPushUser) ?: throw PushOtpException(PushOtpException.ErrorType.NO_MATCHING_TOKEN, "No matching OTP token found!")
                val prefManager = getPrefManager()
                val cache = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
                val infoStore = PushInfoStore(cache)
                // Same as in rejectPushLogin: matching queued entries are purged and persisted
                // before the accept call, and their ids are added to the payload.
                val otherInfos = infoStore.takeMatching(firstInfo, true)
                prefManager.putString("PREF_VALUE_REQUEST_CACHE_A", infoStore.serialize())
                val combinedPayload = ArrayList(pushInfos)
                combinedPayload.addAll(otherInfos)
                val ids = combinedPayload.map { it.requestId }
                // One seconds timestamp both creates the code and goes into the payload, so the
                // code sent matches the time sent.
                val now = System.currentTimeMillis().div(1000)
                val otp = UriTokenParser.generateCode(token, now)
                val payload = AcceptPayload(ids, now, otp)
                try {
                    val response = getApi().postLoginAccept(getRetrofitClient(), payload)
                    if (!response.isSuccessful) {
                        getLogger().logWarn("SyncTokenRepo", "Failed to accepted login request. $response")
                        throw OtpWebException(response.code(), response.message())
                    }
                    getLogger().logWarn("SyncTokenRepo", "Successfully accepted login request. $response")
                } catch (e: HttpException) {
                    getLogger().logDebug("SyncTokenRepo", "HTTP Exception: $e")
                    throw OtpWebException(e.code(), e.message())
                } catch (e: Throwable) {
                    getLogger().logDebug("SyncTokenRepo", "Exception: $e")
                    throw e
                }
            }
        }
    }

    /**
     * Count queued push requests
     */
    override suspend fun countQueuedRequests(): Int {
        val prefManager = getPrefManager()
        val str = prefManager.getString("PREF_VALUE_REQUEST_CACHE_A")
        val dist = mutableSetOf<PushInfo>()
        if (str != null) {
            val type = PushInfoStore.InfoSetToken().type
            val obj: Set<PushInfo> = Gson().fromJson(str, type)
            dist.addAll(obj)
        }
        // Counts distinct entries after deserializing into a set, so equal stored entries count
        // once, and a missing cache counts 0.
        return dist.size
    }

    /**
     * Load all tokens
     */
    override suspend fun getCurrentTokenList(): List<DisplayToken> {
        return withContext(Dispatchers.IO) {
            getTokenDataSource().getAllTokens()
        }
    }

    /**
     * Schedule the OTP confirmation
     */
    override suspend fun scheduleLoginAnswer(payload: PushOtpPayload) {
        // The payload is serialized under the same "PayloadTag" key used for TokenRegisterWorker,
        // and OtpConfirmWorker runs it later; this method does not wait for the answer.
        val json = Gson().toJson(payload)
        val jsonData = workDataOf("PayloadTag" to json)
        val request = OneTimeWorkRequestBuilder<OtpConfirmWorker>().setInputData(jsonData).build()
        WorkManager.getInstance().enqueue(request)
    }

    /**
     * Confirm the OTP token setup to the server
     */
    override suspend fun confirmOtpToken(setupId: String, token: DisplayToken, fcmToken: String?, pushUserId: String?) {
        return withContext(Dispatchers.IO) {
            // The setup confirmation uses a seconds timestamp for both the code and the payload,
            // as acceptPushLogin does.
            val now = System.currentTimeMillis().div(1000)
            val otp = UriTokenParser.generateCode(token, now)
            val payload = SetupPayload(setupId, otp, now, "android")
            // Push details are attached only when both an FCM token and a non-empty push user id
            // exist; otherwise the setup is confirmed without push registration.
            if (fcmToken != null && !pushUserId.isNullOrEmpty()) {
                payload.push = SetupPayloadInfo(fcmToken, pushUserId)
            }
            try {
                val response = getApi().postSetupConfirm(getRetrofitClient(), payload)
                if (!response.isSuccessful) {
                    getLogger().logWarn("SyncTokenRepo", "Failed to confirm OTP to server. $response")
                    throw OtpWebException(response.code(), response.message())
                }
                getLogger().logWarn("SyncTokenRepo", "Successfully confirmed OTP to server. $response")
            } catch (e: HttpException) {
                getLogger().logDebug("SyncTokenRepo", "HTTP Exception: $e")
                throw OtpWebException(e.code(), e.message())
            } catch (e: Throwable) {
                getLogger().logDebug("SyncTokenRepo", "Exception: $e")
                throw e
            }
        }
    }

    /**
     * Mark the token of a push request as failed
     */
    override suspend fun markPushAsError(pushInfo: PushInfo, e: OtpWebException) {
        // When no token exists for the push user, the error is silently dropped; otherwise the
        // stored error makes isBroken return true for that user.
        val token = getTokenDataSource().getPushUser(pushInfo.xPushUser)
        if (token != null) {
            token.error = DisplayTokenError(e.code, e.localizedMessage)
            getTokenDataSource().updateToken(token)
        }
    }

}
