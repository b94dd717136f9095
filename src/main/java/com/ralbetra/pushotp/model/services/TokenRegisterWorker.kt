/*
 * Registers an OTP token in the background and reports each stage through a progress notification.
 * The worker reads a JSON payload from its input data and asks the repository to confirm the
 * token. It then stores the token and computes a first code from its secret. Notifications go from
 * PROCESSING to either COMPLETE_SUCCESS or COMPLETE_FAILED. On success, a broadcast limited to
 * this app's package asks for a list refresh. The logger and repository are resolved from Koin the
 * first time they are used.
 */
package com.ralbetra.pushotp.model.services

import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.repository.SyncTokenRepository
import app.model.TokenRegisterInfo
import app.model.display.DisplayQRResponse
import app.model.payload.TokenRegisterPayload
import app.otp.util.Logger2
import app.otp.util.Notifications
import app.otp.util.TotpGenerator
import com.google.gson.Gson
import com.ralbetra.pushotp.data.exceptions.OtpWebException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.KoinComponent

class TokenRegisterWorker(val context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    /**
     * The whole of doWork runs on the Default dispatcher rather than the main thread.
     */
    override val coroutineContext = Dispatchers.Default

    override suspend fun doWork() = coroutineScope {

        // The registration request arrives as JSON in the worker's input data
        val payload =
            (inputData.getString("PayloadTag"))
                ?: return@coroutineScope run {
                    // A missing payload fails the work at once, before any PROCESSING notification
                    // is shown, and returns failure instead of retry.
                    Notifications.showRegisterProgressNotification(
                        context,
                        TokenRegisterInfo(DisplayQRResponse(DisplayQRResponse.QRResponseState.COMPLETE_FAILED))
                    )
                    logger.logDebug("TokenRegWorker", "[doWork] Error: Payload missing!")
                    Result.failure()
                }

        // Parsing sits outside the try block, so only errors from confirmation onward reach the
        // catch below.
        val requestPayload: TokenRegisterPayload = Gson().fromJson(payload, TokenRegisterPayload::class.java)
        Notifications.showRegisterProgressNotification(
            context,
            TokenRegisterInfo(DisplayQRResponse(DisplayQRResponse.QRResponseState.PROCESSING))
        )
        var resultResponse: DisplayQRResponse
        try {
            // Confirmation comes before addToken, so the token is stored locally only if this call
            // returns without throwing.
            otpRepository.confirmOtpToken(
                requestPayload.requestId,
                requestPayload.token,
                requestPayload.fcmToken,
                requestPayload.xPushUserId
            )
            otpRepository.addToken(requestPayload.token)

            // The first code comes from the token secret and the current time in milliseconds, and
            // is shown in the success notification.
            val firstOTP = TotpGenerator.generateOtp(requestPayload.token.secret, System.currentTimeMillis())

            resultResponse = DisplayQRResponse(DisplayQRResponse.QRResponseState.COMPLETE_SUCCESS, firstOTP)
            Notifications.showRegisterProgressNotification(context, TokenRegisterInfo(resultResponse))
            // setPackage limits delivery of the refresh broadcast to receivers inside this app.
            val intent = Intent("com.ralbetra.pushotp.view.activities.HostActivity.ACTION_REFRESH_LIST")
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)

        } catch (e: Exception) {
            val newQRState = DisplayQRResponse.QRResponseState.COMPLETE_FAILED
            // An OtpWebException passes its message and code into the failure notification; any
            // other exception gives a bare COMPLETE_FAILED.
            if (e is OtpWebException) {
                resultResponse = DisplayQRResponse(newQRState, reason = e.message, code = e.code)
            } else {
                resultResponse = DisplayQRResponse(newQRState)
            }
            Notifications.showRegisterProgressNotification(context, TokenRegisterInfo(resultResponse))
            logger.logError("TokenRegWorker", "[doWork] Error: ${e.localizedMessage} ", e)
            return@coroutineScope Result.failure()
        }

        return@coroutineScope Result.success()
    }

    /**
     * NONE mode adds no locking; the first access resolves the instance from Koin and later
     * accesses reuse it.
     */
    private val logger: Logger2 by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<Logger2>(qualifier = null, parameters = null)
    }

    private val otpRepository: SyncTokenRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<SyncTokenRepository>(qualifier = null, parameters = null)
    }
}
