/*
 * Realm-persisted pair of an optional challenge id and token, nullable so either constructor can
 * leave them unset.
 */
package app.otp.model

import io.realm.RealmObject

open class OtpChallenge : RealmObject {
    var challengeId: Int? = null
    var token: String? = null

    // default constructor allows calls with 0 arguments
    constructor() {
        this.challengeId = null
        this.token = null
    }

    constructor(challengeId: Int?, token: String?) {
        this.challengeId = challengeId
        this.token = token
    }
}
