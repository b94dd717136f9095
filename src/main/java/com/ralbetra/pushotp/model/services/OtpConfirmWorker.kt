/*
 * Sends the user's accept or decline answer to a push login request in the background, as a
 * WorkManager job. doWork reads a JSON payload from the input data, parses it with Gson into a
 * PushOtpPayload, and passes its request ids to the repository's accept or reject call. Failures
 * are turned into user notifications or log and Sentry reports. Any failure, including a missing
 * payload, ends as Result.failure(), and WorkManager does not retry that.
 */
package com.ralbetra.pushotp.model.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.model.payload.PushOtpPayload
import app.repository.SyncTokenRepository
import app.otp.util.Logger2
import app.otp.util.Notifications
import com.google.gson.Gson
import com.ralbetra.pushotp.data.exceptions.OtpWebException
import com.ralbetra.pushotp.data.exceptions.PushOtpException
import io.sentry.Sentry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import org.koin.core.KoinComponent
import org.koin.core.get

class OtpConfirmWorker(
    private val context: Context,
    params: WorkerParameters
): CoroutineWorker(context, params), KoinComponent {

    /**
     * Makes doWork run on Dispatchers.Default instead of the CoroutineWorker default dispatcher.
     */
    override val coroutineContext: CoroutineDispatcher
        get() = workContext

    private val workContext = Dispatchers.Default

    /**
     * The Koin lookup is deferred until first use. NONE skips locking, so this lazy has no
     * synchronization.
     */
    private val loggerLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        get<Logger2>()
    }
    private val logger by loggerLazy

    private val tokenRepositoryLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        get<SyncTokenRepository>()
    }
    private val repository by tokenRepositoryLazy

    override suspend fun doWork(): Result = coroutineScope {

        // The payload must be put in the input Data under "PayloadTag". If it is absent, the job
        // fails at once.
        val dataJson = inputData.getString("PayloadTag")
        if (dataJson == null) {
            logger.logDebug(TAG, "[doWork] Error: Payload missing!")
            return@coroutineScope Result.failure()
        }

        val gson = Gson()
        // Parsing happens before the try, so only exceptions from the repository calls reach the
        // error mapping below.
        val pushOtpPayload = gson.fromJson(dataJson, PushOtpPayload::class.java)

        try {
            // accepted and declined requests go to different repository calls
            if(pushOtpPayload.isAccept) repository.acceptPushLogin(pushOtpPayload.requestIds)
            else repository.rejectPushLogin(pushOtpPayload.requestIds)

        } catch (e: Exception) {
            // Branches are tested in order. An OtpWebException with a code other than 401, 409 or
            // 456 falls through to the later branches.
            when {
                (e is OtpWebException && e.code == 401) -> {
                    // Only the first request id is marked as an error. An empty list makes this
                    // index throw from inside the catch block.
                    pushOtpPayload.requestIds[0].also { otpPush ->
                        repository.markPushAsError(otpPush, e)
                        Notifications.showTokenRejectedNotification(context)
                    }

                }

                (e is OtpWebException && e.code == 409) -> {
                    Notifications.showClockErrorNotification(context)
                }

                (e is OtpWebException && e.code == 456) -> {
                    Notifications.showDeprecatedApiNotification(context)
                }

                (e is PushOtpException) -> {
                    logger.logError(
                        tag = TAG,
                        message = "[doWork] Token confirmation failed! ",
                        exception = e
                    )
                }

                else -> {
                    logger.logError(TAG, "[doWork] Error: Work failed! ", e)
                    Sentry.captureException(e)
                }
            }

            // Every caught exception, whichever branch handled it, finishes the job as failed.
            return@coroutineScope Result.failure()
        }

        // Reached only when the accept or reject call returns without throwing.
        Result.success()
    }

    companion object {
        private const val TAG = "OTPWorker"
    }
}
