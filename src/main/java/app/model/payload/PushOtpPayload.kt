/*
 * Carries an accept-or-reject decision together with the push requests it covers.
 */
package app.model.payload

import app.model.push.PushInfo

data class PushOtpPayload(val isAccept: Boolean, val requestIds: List<PushInfo>)
