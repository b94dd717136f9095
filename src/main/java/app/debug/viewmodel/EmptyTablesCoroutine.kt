/*
 * Deletes all repository data in viewModelScope and logs any exception through the view model's
 * logError.
 */
package app.debug.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun DebugViewModel.handleEmptyTables() {
    viewModelScope.launch {

        try {
            repository.deleteAll()
        } catch (exp: Exception) {
            logError(exp)
        }
    }
}
