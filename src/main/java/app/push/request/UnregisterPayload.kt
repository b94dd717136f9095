/*
 * Gson body removing one user's push token registration; the provider defaults to "fcm".
 */
package app.push.request

import com.google.gson.annotations.SerializedName

data class UnregisterPayload(@SerializedName("push_token") val pushToken: String, @SerializedName("user_id") val userId: String, @SerializedName("push_provider") val pushProvider: String = "fcm")
