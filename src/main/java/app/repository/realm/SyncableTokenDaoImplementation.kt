/*
 * Stores OTP tokens in the default Realm, converting between DisplayToken and OtpRecord through
 * TokenMapper. Each suspend method switches to the IO dispatcher, opens its own Realm instance and
 * closes it before returning. Token order is kept in a single OtpStore whose records list comes
 * from getOrMakeList; methods that reorder or insert write that store back. Push-user lookups
 * match on the note field, while removal and update match on secret.
 */
package app.repository.realm

import app.model.display.DisplayToken
import app.otp.model.OtpStore
import app.otp.model.OtpRecord
import app.otp.util.Logger2
import app.token.convert.TokenMapper
import io.realm.Case
import io.realm.Realm
import io.realm.RealmList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

class SyncableTokenDaoImplementation : LocalTokenStore, KoinComponent {
    val logger: Logger2 by inject()

    override suspend fun getAllTokens(): List<DisplayToken> = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        val store = getOrMakeList(realm)
        // Records are mapped to DisplayToken before the Realm is closed, because managed Realm
        // objects cannot be read after their instance closes.
        val list = store.records.map { TokenMapper.toDisplay(it) }
        realm.close()

        list
    }

    override suspend fun moveItemInList(from: Int, to: Int) = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        val store = getOrMakeList(realm)
        realm.executeTransaction {
            store.records.move(from, to)
            // Writing the store back persists the new order, and also saves a store that
            // getOrMakeList has just built in memory.
            it.copyToRealmOrUpdate(store)
        }
        realm.close()
    }

    override suspend fun deleteAll() = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.where(OtpRecord::class.java).findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    override suspend fun removeToken(token: DisplayToken) = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        val record = TokenMapper.toSyncable(token)
        realm.executeTransaction {
            // Every record sharing the token's secret is deleted, not just the first one.
            it.where(OtpRecord::class.java)
                .equalTo("secret", record.secret)
                .findAll()
                .deleteAllFromRealm()
        }
        realm.close()
    }

    override suspend fun getPushUser(pushUserID: String): DisplayToken? = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        // Returns the first record whose note equals pushUserID, or null when there is none.
        val record = realm.where(OtpRecord::class.java).equalTo("note", pushUserID).findFirst()
        val token = if (record != null) TokenMapper.toDisplay(record) else null
        realm.close()
        return@withContext token
    }

    override suspend fun insertToken(token: DisplayToken) = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        val record = TokenMapper.toSyncable(token)
        val store = getOrMakeList(realm)
        realm.executeTransaction {
            // Only a non-empty push user id (note) can match an existing record; tokens without one are
            // always appended.
            val originalRecord = if (record.note.isNullOrEmpty()) null else it.where(OtpRecord::class.java)
                .equalTo("note", record.note).findFirst()

            // An existing token for the same push user is replaced in place
            if (originalRecord != null) {
                // The new record is saved and inserted at the old record's index. Deleting the old
                // managed record then drops it from the list, so the replacement keeps its
                // position. For example, [A, B, C] with B replaced becomes [A, B', B, C], then [A,
                // B', C].
                it.copyToRealmOrUpdate(record)
                val index = store.records.indexOf(originalRecord)
                store.records.add(index, record)
                originalRecord.deleteFromRealm()
                it.copyToRealmOrUpdate(store)
            } else {
                it.copyToRealmOrUpdate(record)
                store.records.add(record)
                it.copyToRealmOrUpdate(store)
            }
        }
        realm.close()
    }

    override suspend fun updateToken(token: DisplayToken) = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        val record = TokenMapper.toSyncable(token)

        realm.executeTransaction {
            // Only the first record with a matching secret is changed. If no record matches, the
            // transaction does nothing.
            it.where(OtpRecord::class.java)
                .equalTo("secret", record.secret)
                .findFirst()
                ?.apply {
                    label = record.label
                    issuer = record.issuer
                    note = record.note
                    createdAt = record.createdAt
                    // The challenge is copied into Realm first so the managed record refers to a
                    // managed object. A null challenge clears the field.
                    challenge = record.challenge?.let { challenge -> it.copyToRealmOrUpdate(challenge) }
                }
        }
        realm.close()
    }

    override suspend fun getPushUsers(): List<DisplayToken> = withContext(Dispatchers.IO) {
        val realm = Realm.getDefaultInstance()
        val records =
            realm.where(OtpRecord::class.java)
                .notEqualTo("note", "", Case.SENSITIVE)
                .findAll()
        val list = records.map { TokenMapper.toDisplay(it) }
        realm.close()

        list
    }

    /**
     * Returns the saved store if one exists. Otherwise it builds an unsaved store holding every
     * current record in query order, which callers must persist with copyToRealmOrUpdate.
     */
    suspend fun getOrMakeList(realm: Realm): OtpStore = withContext(Dispatchers.IO) {
        var store = realm.where(OtpStore::class.java).findFirst()
        if (store == null) {
            realm.where(OtpRecord::class.java).findAll().apply {
                store = OtpStore(records = RealmList<OtpRecord>().also { list ->
                    list.addAll(this)
                })
            }
        }
        // Non-null here because the branch above assigns store whenever the query finds none.
        return@withContext store!!
    }
}
