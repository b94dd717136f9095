/*
 * Push section of a setup body, naming token, user and provider, defaulting to "fcm".
 */
package app.push.request

import com.google.gson.annotations.SerializedName

data class SetupPayloadInfo(@SerializedName("token") val token: String, @SerializedName("user") val user: String, @SerializedName("provider") val provider: String = "fcm")
