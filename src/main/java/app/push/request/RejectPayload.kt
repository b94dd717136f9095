/*
 * Gson request body listing the push request ids being rejected.
 */
package app.push.request

import com.google.gson.annotations.SerializedName

data class RejectPayload(@SerializedName("request_ids") val requestIds: List<String>)
