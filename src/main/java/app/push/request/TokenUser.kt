/*
 * Gson user entry; deserialization also accepts the older otpOld key for otp.
 */
package app.push.request

import com.google.gson.annotations.SerializedName

data class TokenUser(@SerializedName("id") val id: String, @SerializedName(value = "otp", alternate = ["otpOld"]) val otp: String)
