package app.repository.realm

import app.model.display.DisplayToken

/**
 * Data Access Object (DAO) definition for interacting with [DisplayToken] entities.
 */
interface LocalTokenStore {
    suspend fun updateToken(token: DisplayToken)
    suspend fun getPushUser(pushUserID: String): DisplayToken?
    suspend fun insertToken(token: DisplayToken)
    suspend fun deleteAll()
    suspend fun getAllTokens(): List<DisplayToken>
    suspend fun getPushUsers(): List<DisplayToken>
    suspend fun removeToken(token: DisplayToken)
    /**
     * Returns nothing, unlike getAllTokens and getPushUsers; moves the token at from to to.
     */
    suspend fun moveItemInList(from: Int, to: Int)
}
