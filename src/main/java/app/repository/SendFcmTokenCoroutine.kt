/*
 * Registers the device's push token with the push server for every locally stored push user. It
 * takes the given token or falls back to the saved preference, builds user entries from the stored
 * push users, and posts one payload on the IO dispatcher through the repository's Retrofit client.
 * Failed responses and HTTP errors come out as OtpWebException; any other failure is logged and
 * rethrown.
 */
package app.repository

import app.push.request.RegisterPayload
import app.token.convert.UriTokenParser
import com.ralbetra.pushotp.data.exceptions.OtpWebException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal class SendFcmTokenCoroutine(
    private val repository: SyncableTokenRepositoryImplementation,
    private val token: String?
) {
    suspend operator fun invoke() {
        repository.logger.logWarn("SyncTokenRepo", "sendToken invoked: $token")

        // A null argument falls back to the saved token; if neither exists, the call ends without
        // any request.
        val fcmToken = token
            ?: repository.prefManager.getString("PREF_VALUE_FCM_ID_TOKEN")
            ?: return

        repository.logger.logWarn("SyncTokenRepo", "sendToken Sending FCM Token: $fcmToken")

        val displayTokens = repository.tokenDataSource.getPushUsers()
        val users = UriTokenParser.buildTokenUsers(displayTokens)

        if (users.isEmpty()) {
            repository.logger.logWarn("SyncTokenRepo", "No users to register!")
            return
        }

        withContext(Dispatchers.IO) {
            val payload = RegisterPayload(
                pushToken = fcmToken,
                users = users,
                localTime = System.currentTimeMillis() / 1000
            )
            repository.logger.logWarn("SyncTokenRepo", "Payload $payload")
            try {
                val response = repository.api.postPushTokenRegister(
                    retrofit = repository.getRetrofitClient(),
                    payload = payload
                )

                if (!response.isSuccessful) {
                    repository.logger.logWarn(
                        "SyncTokenRepo", "[registerPushToken] Failed response: $response"
                    )
                    // This is thrown inside the try, so it also passes through the Throwable catch
                    // below, which logs it and rethrows it unchanged.
                    throw OtpWebException(response.code(), response.message())
                }

                repository.logger.logWarn(
                    "SyncTokenRepo", "[registerPushToken] Successful response: $response"
                )
            } catch (ohex: HttpException) {
                repository.logger.logDebug(
                    "SyncTokenRepo", "[registerPushToken] HTTP Exception: $ohex"
                )
                throw OtpWebException(ohex.code(), ohex.message())
            } catch (ex: Throwable) {
                repository.logger.logDebug(
                    "SyncTokenRepo", "[registerPushToken] Exception: $ex"
                )
                throw ex
            }
        }
    }
}
