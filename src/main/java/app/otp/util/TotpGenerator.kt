/*
 * Produces six-digit SHA-1 time-based codes from a Base32 secret through the one-time-password
 * library. It also reports how much of the current 30-second window is left.
 */
package app.otp.util

import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import org.apache.commons.codec.binary.Base32
import java.util.Date
import java.util.concurrent.TimeUnit

object TotpGenerator {

  fun generateOtp(secret: String, timestamp: Long): String {
    val hashingAlgorithm = HmacAlgorithm.SHA1

    val config = TimeBasedOneTimePasswordConfig(
      30,
      TimeUnit.SECONDS,
      6,
      hashingAlgorithm
    )
    val bytes = Base32().decode(secret)
    val totp = TimeBasedOneTimePasswordGenerator(bytes, config)
    val date = Date(timestamp)
    val result = totp.generate(date)
    val stringBuilder = StringBuilder(result)
    // Splits the six digits into two groups of three, so "123456" becomes "123 456".
    stringBuilder.insert(3, " ")

    return stringBuilder.toString()
  }

  fun getRemainingMillis(): Long {
    val millisInAPeriod: Long = 30000
    // At 45000 ms past the epoch, 45000 % 30000 = 15000, so 15000 ms remain.
    return millisInAPeriod - System.currentTimeMillis() % millisInAPeriod
  }

}
