/*
 * Defines one suspend call per push server endpoint. Each call takes the Retrofit instance to use
 * plus a request payload and returns the raw Response, which leaves status checks to callers, as
 * SendFcmTokenCoroutine does with isSuccessful.
 */
package app.sync.remote

import app.push.request.AcceptPayload
import app.push.request.RegisterPayload
import app.push.request.RejectPayload
import app.push.request.SetupPayload
import app.push.request.UnregisterPayload
import retrofit2.Response
import retrofit2.Retrofit

interface PushServerApi {
    suspend fun postSetupConfirm(
        retrofit: Retrofit, payload: SetupPayload
    ): Response<Any>
    suspend fun postLoginReject(retrofit: Retrofit, payload: RejectPayload): Response<Any>
    suspend fun postLoginAccept(retrofit: Retrofit, payload: AcceptPayload): Response<Any>
    suspend fun postPushTokenRegister(retrofit: Retrofit, payload: RegisterPayload): Response<Any>
    suspend fun postPushTokenUnregister(
        retrofit: Retrofit, payload: UnregisterPayload
    ): Response<Any>
}
