/*
 * Gson setup body; requestId is @Transient so Gson leaves it out, and a null push is omitted by
 * default.
 */
package app.push.request

import com.google.gson.annotations.SerializedName

data class SetupPayload(@Transient val requestId: String, @SerializedName("digits") val digits: String, @SerializedName("local_time") val localTime: Long, @SerializedName("device_type") val deviceType: String, @SerializedName("push") var push: SetupPayloadInfo? = null)
