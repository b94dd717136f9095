package app.debug.viewmodel

import androidx.lifecycle.viewModelScope
import app.model.display.DisplayTokenError
import app.token.convert.UriTokenParser
import kotlinx.coroutines.launch

fun DebugViewModel.handleBrokenCodeToken(token: String) {
    viewModelScope.launch {

        // Parse the token
        val parsedToken = UriTokenParser.parseUri(token)
    
        // Replaces any error from parsing, so the stored token always carries this fixed test
        // error.
        parsedToken.error   = DisplayTokenError(401,"Test Error Message")

        // Store the token with the test error
        repository.addToken(parsedToken)
    }
}
