/*
 * Implements the push server API by building a PushServerService proxy from the Retrofit passed to
 * each call and forwarding the payload. It adds no error handling, so status checks and exceptions
 * reach the caller. Only setup confirmation is logged.
 */
package app.sync.remote

import app.otp.util.Logger2
import app.push.request.AcceptPayload
import app.push.request.RegisterPayload
import app.push.request.RejectPayload
import app.push.request.SetupPayload
import app.push.request.UnregisterPayload
import org.koin.core.KoinComponent
import org.koin.core.get
import retrofit2.Response
import retrofit2.Retrofit

internal class PushServerApiImpl : PushServerApi, KoinComponent {
    /**
     * Resolved from Koin on first use; LazyThreadSafetyMode.NONE means the initializer runs
     * without synchronization.
     */
    private val logger: Logger2 by lazy(LazyThreadSafetyMode.NONE) { get<Logger2>() }

    override suspend fun postSetupConfirm(
        retrofit: Retrofit, payload: SetupPayload
    ): Response<Any> {
        logger.logWarn("PushServerApi", "[postSetupConfirm] requestId: ${payload.requestId} payload: $payload")
        // A new proxy is created on every call, so the Retrofit passed in decides the base URL and
        // converters for each request.
        val service = retrofit.create(PushServerService::class.java)
        // The request id fills the URL path segment, and the whole payload, which also carries it,
        // becomes the body.
        return service.confirmSetup(payload.requestId, payload)
    }

    override suspend fun postLoginReject(retrofit: Retrofit, payload: RejectPayload): Response<Any> {
        val service = retrofit.create(PushServerService::class.java)
        return service.rejectLogin(payload)
    }

    override suspend fun postLoginAccept(retrofit: Retrofit, payload: AcceptPayload): Response<Any> {
        val service = retrofit.create(PushServerService::class.java)
        return service.acceptLogin(payload)
    }

    override suspend fun postPushTokenRegister(retrofit: Retrofit, payload: RegisterPayload): Response<Any> {
        val service = retrofit.create(PushServerService::class.java)
        return service.registerPushToken(payload)
    }

    override suspend fun postPushTokenUnregister(
        retrofit: Retrofit, payload: UnregisterPayload
    ): Response<Any> {
        val service = retrofit.create(PushServerService::class.java)
        return service.unregisterPushToken(payload)
    }
}
