/*
 * Gson request body accepting push requests by id, with local time and digits.
 */
package app.push.request

import com.google.gson.annotations.SerializedName

data class AcceptPayload(@SerializedName("request_ids") val requestIds: List<String>, @SerializedName("local_time") val localTime: Long, @SerializedName("digits") val digits: String)
