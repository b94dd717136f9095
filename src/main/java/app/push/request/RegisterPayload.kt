/*
 * Gson registration body linking a push token to users; since localTime follows the defaulted
 * provider, omitting the provider requires naming localTime.
 */
package app.push.request

import com.google.gson.annotations.SerializedName

data class RegisterPayload(@SerializedName("push_token") val pushToken: String, @SerializedName("users") val users: List<TokenUser>, @SerializedName("push_provider") val pushProvider: String = "fcm", @SerializedName("local_time") val localTime: Long)
