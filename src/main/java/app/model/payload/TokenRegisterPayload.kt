/*
 * Bundles a request id and display token with optional push identifiers for registration.
 */
package app.model.payload

import app.model.display.DisplayToken

data class TokenRegisterPayload(val requestId: String, val token: DisplayToken, val fcmToken: String?, val xPushUserId: String?)
