package app.repository.realm

import app.model.display.DisplayToken

/**
 * Data Access Object (DAO) definition for interacting with [DisplayToken] entities.
 */
interface LocalTokenStore {
    suspend fun updateToken(token: DisplayToken)
    suspend fun findToken(id: String): DisplayToken?
    suspend fun deleteToken(token: DisplayToken)
    suspend fun syncAll()
    suspend fun loadAll(): List<DisplayToken>
    suspend fun loadPending(): List<DisplayToken>
    suspend fun insertToken(token: DisplayToken)
    /**
     * Returns nothing, unlike loadAll and loadPending, and takes page number before page size.
     */
    suspend fun loadPage(pageNumber: Int, pageSize: Int)
}
