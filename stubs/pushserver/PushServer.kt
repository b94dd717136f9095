/*
 * Stand-in for the push server that the app talks to through PushServerService (POSTs under
 * /api/2/). It listens on loopback only and does the server's work from what the app sends:
 * enrolments with their secrets, setup confirmation checked against the TOTP of the secret at the
 * phone's local time, login requests accepted or rejected, and push tokens registered per user.
 * Delivering a login request to the phone is the push service's part: loginRequest() hands back
 * the data map that the service would carry to FcmService.onMessageReceived.
 */
package pushserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import org.apache.commons.codec.binary.Base32
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class PushServer(port: Int = 0) {

    class Enrolment(val userId: String, val secret: String, val setupId: String) {
        var confirmed = false
        var revoked = false
        var pushToken: String? = null
    }

    class LoginRequest(val requestId: String, val groupId: String, val userId: String) {
        var state = "waiting"
    }

    /** API 2 retired: every call answers 456. */
    @Volatile var retired = false

    /** How far this server's clock is off, in seconds. */
    @Volatile var clockOffsetSeconds = 0L

    private val enrolments = mutableMapOf<String, Enrolment>()
    private val requests = mutableMapOf<String, LoginRequest>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The address to give the app's SERVER_URL setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/2/") { exchange -> handle(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Makes a user, a secret and a setup request, and returns the text its QR code carries. */
    @Synchronized
    fun enrol(userId: String, issuer: String, label: String): String {
        val secret = Base32().encodeAsString(ByteArray(20).also { SecureRandom().nextBytes(it) }).trimEnd('=')
        val enrolment = Enrolment(userId, secret, UUID.randomUUID().toString())
        enrolments[userId] = enrolment
        return "otpauth://totp/${encode(issuer)}:${encode(label)}?secret=$secret&issuer=${encode(issuer)}" +
            "&x-push-confirm=${enrolment.setupId}&x-push-userid=${encode(userId)}"
    }

    @Synchronized
    fun enrolment(userId: String): Enrolment? = enrolments[userId]

    @Synchronized
    fun revoke(userId: String) {
        enrolments.getValue(userId).revoked = true
    }

    /** Makes a login request for an enrolled user and returns the push message's data map. */
    @Synchronized
    fun loginRequest(
        userId: String, service: String, target: String?,
        groupId: String = UUID.randomUUID().toString(), expiresInSeconds: Long = 120
    ): Map<String, String> {
        val request = LoginRequest(UUID.randomUUID().toString(), groupId, userId)
        requests[request.requestId] = request
        return listOfNotNull(
            "request_id" to request.requestId,
            "request_group_id" to groupId,
            "user" to userId,
            "username" to "$userId@example.test",
            "service" to service,
            target?.let { "target" to it },
            "expires" to (now() + expiresInSeconds).toString()
        ).toMap()
    }

    @Synchronized
    fun state(requestId: String): String? = requests[requestId]?.state

    private fun now() = System.currentTimeMillis() / 1000 + clockOffsetSeconds

    private fun code(secret: String, time: Long): String {
        val config = TimeBasedOneTimePasswordConfig(30, TimeUnit.SECONDS, 6, HmacAlgorithm.SHA1)
        return TimeBasedOneTimePasswordGenerator(Base32().decode(secret), config).generate(Date(time * 1000))
    }

    /** The status of a call from this enrolment with these digits at that local time. */
    private fun check(enrolment: Enrolment?, digits: String?, localTime: Long): Int = when {
        enrolment == null || enrolment.revoked -> 401
        abs(localTime - now()) > 60 -> 409
        digits != code(enrolment.secret, localTime) -> 401
        else -> 200
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/2/").trimEnd('/')
        val body = exchange.requestBody.reader().readText()
        val json = Gson().fromJson(body.ifEmpty { "{}" }, JsonObject::class.java)
        val status = if (retired) 456 else when {
            path.startsWith("setup/") && path.endsWith("/confirm") -> confirmSetup(path.split("/")[1], json)
            path == "login/accept" -> answerLogin(json, "accepted")
            path == "login/reject" -> answerLogin(json, "rejected")
            path == "push-token/register" -> registerPushToken(json)
            path == "push-token/unregister" -> {
                enrolments[json["user_id"].asString]?.takeIf { it.pushToken == json["push_token"].asString }?.pushToken = null
                200
            }
            else -> 404
        }
        val reply = "{}".toByteArray()
        exchange.sendResponseHeaders(status, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    private fun confirmSetup(setupId: String, json: JsonObject): Int {
        val enrolment = enrolments.values.firstOrNull { it.setupId == setupId } ?: return 404
        val status = check(enrolment, json["digits"]?.asString, json["local_time"].asLong)
        if (status == 200) {
            enrolment.confirmed = true
            enrolment.pushToken = json.getAsJsonObject("push")?.get("token")?.asString
        }
        return status
    }

    private fun answerLogin(json: JsonObject, state: String): Int {
        val answered = json.getAsJsonArray("request_ids").map { requests[it.asString] ?: return 404 }
        for (userId in answered.map { it.userId }.toSet()) {
            val enrolment = enrolments[userId]
            val status = if (state == "accepted") {
                check(enrolment, json["digits"]?.asString, json["local_time"].asLong)
            } else if (enrolment == null || enrolment.revoked) 401 else 200
            if (status != 200) return status
        }
        answered.forEach { it.state = state }
        return 200
    }

    private fun registerPushToken(json: JsonObject): Int {
        val localTime = json["local_time"].asLong
        val users = json.getAsJsonArray("users").map { it.asJsonObject }
        for (user in users) {
            val status = check(enrolments[user["id"].asString], user["otp"].asString, localTime)
            if (status != 200) return status
        }
        users.forEach { enrolments.getValue(it["id"].asString).pushToken = json["push_token"].asString }
        return 200
    }

    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8").replace("+", "%20")

    companion object {
        /** Runs the server alone on the given loopback port and prints one enrolment text. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = PushServer(args.firstOrNull()?.toInt() ?: 8080)
            println("Push server at ${server.url}")
            println(server.enrol("user-1", "Example", "alice"))
        }
    }
}
