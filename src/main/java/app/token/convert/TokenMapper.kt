/*
 * Converts between the on-screen token and the stored OTP record field by field. pushUserId
 * travels as note, and the error's code and reason become the challenge's id and token.
 */
package app.token.convert

import app.model.display.DisplayToken
import app.model.display.DisplayTokenError
import app.otp.model.OtpChallenge
import app.otp.model.OtpRecord

object TokenMapper {
  fun toSyncable(displayToken: DisplayToken): OtpRecord {
    return OtpRecord(
      secret = displayToken.secret,
      label = displayToken.label,
      issuer = displayToken.issuer,
      note = displayToken.pushUserId,
      createdAt = displayToken.dateAdded,
      challenge = displayToken.error?.let {
        // A null error yields a null challenge, so an error-free token stores none.
        OtpChallenge(
          challengeId = it.code,
          token = it.reason
        )
      }
    )
  }

  fun toDisplay(syncableToken: OtpRecord): DisplayToken {
    // A missing secret or label becomes an empty string; issuer, note and date pass through
    // unchanged.
    return DisplayToken(
      secret = syncableToken.secret.orEmpty(),
      label = syncableToken.label.orEmpty(),
      issuer = syncableToken.issuer,
      pushUserId = syncableToken.note,
      dateAdded = syncableToken.createdAt,
      error = syncableToken.challenge?.let {
        // The reverse of toSyncable: a null challenge leaves the token without an error.
        DisplayTokenError(
          code = it.challengeId,
          reason = it.token
        )
      }
    )
  }
}
