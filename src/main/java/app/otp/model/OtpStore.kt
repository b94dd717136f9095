/*
 * Realm-persisted container of OTP records tagged with a scope that defaults to "static".
 */
package app.otp.model

import io.realm.RealmList
import io.realm.RealmObject

open class OtpStore : RealmObject {
    var records: RealmList<OtpRecord> = RealmList()
    var scope: String = "static"

  // default constructor allows calls with 0 arguments
  constructor() {
    this.scope = "static"
    this.records = RealmList()
  }

  /**
   * Delegates to the no-argument constructor first, so scope is "static" before records are
   * replaced.
   */
  constructor(records: RealmList<OtpRecord>) : this() {
    this.records = records
  }
}
