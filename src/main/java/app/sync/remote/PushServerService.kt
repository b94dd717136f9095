/*
 * Declares the push server's Retrofit endpoints, each a suspend POST that sends its payload as the
 * body. Because the return type is Response<Any>, non-2xx replies come back as values rather than
 * as HttpException.
 */
package app.sync.remote

import app.push.request.AcceptPayload
import app.push.request.RegisterPayload
import app.push.request.RejectPayload
import app.push.request.SetupPayload
import app.push.request.UnregisterPayload
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface PushServerService {
    /**
     * A leading slash makes each path absolute against the base URL's host, so any path in the
     * base URL is dropped.
     */
    @POST("/api/2/setup/{request_id}/confirm/")
    suspend fun confirmSetup(
        @Path("request_id") requestId: String,
        @Body body: SetupPayload
    ): Response<Any>

    @POST("/api/2/login/reject/")
    suspend fun rejectLogin(@Body body: RejectPayload): Response<Any>

    @POST("/api/2/login/accept/")
    suspend fun acceptLogin(@Body body: AcceptPayload): Response<Any>

    @POST("/api/2/push-token/register/")
    suspend fun registerPushToken(@Body body: RegisterPayload): Response<Any>

    @POST("/api/2/push-token/unregister/")
    suspend fun unregisterPushToken(@Body body: UnregisterPayload): Response<Any>
}
