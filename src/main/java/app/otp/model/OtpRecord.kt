/*
 * Realm-persisted OTP entry holding a secret, label, issuer, note, creation date and an optional
 * linked OtpChallenge.
 */
package app.otp.model

import java.util.Date

import io.realm.RealmObject

open class OtpRecord : RealmObject {
    var secret: String? = null
    var label: String? = null
    var issuer: String? = null
    var note: String? = null
    var createdAt: Date? = null
    var challenge: OtpChallenge? = null

    /**
     * Starts the text fields as empty strings, not null; date and challenge stay null.
     */
    constructor() {
        this.secret = ""
        this.label = ""
        this.issuer = ""
        this.note = ""
        this.createdAt = null
        this.challenge = null
    }

    /**
     * Secret and label are required non-null here; the other four may be null.
     */
    constructor(secret: String, label: String, issuer: String?, note: String?, createdAt: Date?, challenge: OtpChallenge?) {
        this.secret = secret
        this.label = label
        this.issuer = issuer
        this.note = note
        this.createdAt = createdAt
        this.challenge = challenge
    }
}
