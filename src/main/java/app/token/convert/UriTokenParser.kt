/*
 * Builds display tokens from otpauth-style URIs and computes current codes for push registration.
 * parseUri checks the scheme and host, and checks the optional algorithm, digits and period
 * against SHA1, 6 and 30. It then requires a valid Base32 secret and derives label, issuer and
 * push fields. Every failure surfaces as OtpParseException. buildTokenUsers pairs each non-empty
 * push user id with a code from generateCode, which computes the time-based code by hand with
 * HmacSHA1.
 */
package app.token.convert

import android.net.Uri
import app.helpers.validateBase32Secret
import app.model.display.DisplayToken
import app.otp.util.Logger2
import app.push.request.TokenUser
import com.ralbetra.pushotp.data.exceptions.OtpParseException
import com.ralbetra.pushotp.helpers.InvalidB32
import org.apache.commons.codec.binary.Base32
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.Date
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/*
 * Class to import data from URI
 */
object UriTokenParser : KoinComponent {
  private val SUPPORTED_SCHEMES = listOf("otpauth", "yjotp")

  /**
   * Resolved lazily from Koin on first use, so a Logger2 must be registered before parseUri runs.
   */
  private val logger by inject<Logger2>()
  
  /**
   * Parse an OTP URI string and return it as [DisplayToken]
   */
  fun parseUri(uriString: String): DisplayToken {
    logger.logInfo("UserConverter", "[fromUriString] parsing uri")
    // Parsed outside the try so the catch blocks can put the URI in their messages.
    val uri = Uri.parse(uriString)
    try {
      // parse
      val isKnownUri = SUPPORTED_SCHEMES.contains(uri.scheme ?: "")
      // The scheme match is case-sensitive, while the host is lowercased, so "TOTP" is accepted as
      // a host.
      if (!isKnownUri) throw OtpParseException("invalid uri $uri, unsupported scheme")
      val isSupportedType = uri.host?.lowercase() == "totp"
      if (!isSupportedType) throw OtpParseException("invalid uri $uri, unsupported host")

      // check for invalid algorithm
      if (!uri.getQueryParameter("algorithm").isNullOrEmpty()) {
        // The comparison is case-sensitive, so "sha1" is rejected.
        val isDefaultAlgorithm = uri.getQueryParameter("algorithm") == "SHA1"
        if (!isDefaultAlgorithm)
          throw OtpParseException("invalid uri $uri, invalid algorithm")
      }

      // check for invalid digits
      if (!uri.getQueryParameter("digits").isNullOrEmpty()) {
        // A non-numeric value makes toInt throw, and the generic catch below turns that into an
        // OtpParseException.
        val isDefaultDigits = uri.getQueryParameter("digits")?.toInt() == 6
        if (!isDefaultDigits)
          throw OtpParseException("invalid uri $uri, invalid digits")
      }

      // check for invalid period
      if (!uri.getQueryParameter("period").isNullOrEmpty()) {
        val isDefaultPeriod = uri.getQueryParameter("period")?.toInt() == 30
        if (!isDefaultPeriod)
          throw OtpParseException("invalid uri $uri, invalid period")
      }

      // secret must be present
      if (uri.getQueryParameter("secret").orEmpty().isEmpty())
        throw OtpParseException("invalid uri $uri, no secret")


      val lastPathSegment = uri.lastPathSegment.orEmpty()
      val issuerParam = uri.getQueryParameter("issuer")
      val pushUserId = uri.getQueryParameter("x-push-userid")
      // throws InvalidB32 when the secret is malformed
      val secret = validateBase32Secret(uri.getQueryParameter("secret"))
      val xPushConfirm = uri.getQueryParameter("x-push-confirm")
      // The push user id is kept only when x-push-confirm is also non-empty; otherwise it is null.
      val xPushUserId = when {
        !pushUserId.isNullOrEmpty() && !xPushConfirm.isNullOrEmpty() -> pushUserId
        else -> null
      }

      // strip '+' characters and encoded spaces from the issuer
      val withoutPlus = issuerParam?.replace("+", "")
      val withoutSpaces = withoutPlus?.replace("%20", "")

      // A null issuer or a malformed percent escape makes decode throw, which leaves the issuer
      // null.
      var issuer = try {
        URLDecoder.decode(withoutSpaces, "UTF-8")
      } catch (e: Exception) {
        null
      }

      // a label of the form "issuer:account" fills a missing or empty issuer
      val label = if (lastPathSegment.contains(':')) {
        // "Example:alice" gives label "alice" and fills a missing issuer with "Example"; for
        // "a:b:c" the label is "b" and "c" is dropped.
        val path = lastPathSegment.split(':')
        if (issuer.isNullOrEmpty()) {
          issuer = path[0]
        }
        path[1]
      } else lastPathSegment

      val token = DisplayToken(
        secret = secret,
        label = label,
        issuer = issuer,
        pushUserId = xPushUserId,
        dateAdded = Date(Date().time)
      )
      // x-push-confirm is stored whenever it is present, even if no push user id was kept.
      if(xPushConfirm!=null)
        token.xPushConfirm = xPushConfirm

      return token
    } catch (exception: InvalidB32) {
      throw OtpParseException("invalid uri $uri, malformed secret")
    } catch (exception: Exception) {
      // Every other exception, including the OtpParseExceptions thrown above, is logged and
      // wrapped in a new OtpParseException that embeds the original.
      logger.logWarn("UserConverter", exception.localizedMessage.orEmpty())
      throw OtpParseException("Exception in parsing OTP: $exception")
    }

  }
  
  
  /**
   * Build a [TokenUser] with the current code for each [DisplayToken]
   * that has a non-empty push user ID
   */
  fun buildTokenUsers(displayTokens: List<DisplayToken>): List<TokenUser> {
    val tokenUsers = mutableListOf<TokenUser>()

    // Get the current time in seconds since 01/01/1970 GMT
    val timeSeconds = (System.currentTimeMillis() / 1000)
    // The time is read once before the loop, so all tokens are coded for the same 30-second
    // window.
    for (token in displayTokens) {
      token.pushUserId?.let {
        // Null and empty push user ids are both skipped.
        if (it.isEmpty())
          return@let
        val code = generateCode(token, timeSeconds)
        tokenUsers.add(TokenUser(it, code))
      }
    }
    return tokenUsers
  }
  
  fun generateCode(token: DisplayToken, timeSeconds: Long): String {
    val factor: Long = 30
    
    // The counter is the number of whole 30-second steps, written as 8 big-endian bytes; at 59 s
    // the counter is 1.
    val message = ByteBuffer.allocate(8).putLong(timeSeconds / factor).array()

    val secretString = token.secret
    val keyBytes = Base32().decode(secretString)
    val hmac = Mac.getInstance("HmacSHA1")
    val secretKey = SecretKeySpec(keyBytes, "RAW")
    hmac.init(secretKey)
    val hash = hmac.doFinal(message)

    // The low 4 bits of the last byte pick an offset from 0 to 15. Four bytes are read from there,
    // and the top bit is cleared, so the value is non-negative. A SHA-1 HMAC is 20 bytes, so
    // offset + 3 stays in range.
    val offset = hash[hash.size - 1].toInt() and 0x0f
    var truncatedHash = (hash[offset].toInt() and 0x7f) shl 24
    truncatedHash = truncatedHash or ((hash[offset + 1].toInt() and 0xff) shl 16)
    truncatedHash = truncatedHash or ((hash[offset + 2].toInt() and 0xff) shl 8)
    truncatedHash = truncatedHash or (hash[offset + 3].toInt() and 0xff)

    val mod = 1000000

    // For example, 1234567890 % 1000000 gives 567890.
    var result = (truncatedHash % mod).toString()

    val digits = 6
    // Shorter results get leading zeros up to six digits, so 4321 becomes "004321"; longer ones
    // are kept whole.
    result = (if (digits <= result.length) {
      result.subSequence(0, result.length)
    } else {
      val repeats = digits - result.length
      val sb = StringBuilder(digits)
      for(i in 1..repeats) {
        sb.append('0')
      }
      sb.append(result)
      sb
    }).toString()
    return result
  }
}
