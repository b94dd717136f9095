/*
 * Checks what a fresh launch leaves behind: the Koin logger and the database are ready, error
 * reporting is off, and the token list opens empty with the menu in its starting state.
 */
package com.ralbetra.pushotp

import android.view.View
import app.otp.util.Logger2
import io.realm.Realm
import io.sentry.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler

class StartTest : AppTest() {
    @Test
    fun opensOnTheTokenListWithTheNoTokensViewAndTheMenu() {
        val activity = launch()

        assertNotNull(KoinContextHandler.get().get<Logger2>())
        // With the Realm stub this throws until setDefaultConfiguration has run, so passing shows
        // that start-up configured the store.
        assertNotNull(Realm.getDefaultInstance())
        assertFalse(Sentry.isEnabled())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_tokens_view).visibility)
        for (id in listOf(R.id.menu_add, R.id.menu_about, R.id.menu_debug)) {
            assertTrue(menuItem(activity, id).isVisible)
        }
        // The two items must differ in visibility, so exactly one of locked and unlocked is shown.
        assertNotEquals(menuItem(activity, R.id.menu_secure_locked).isVisible, menuItem(activity, R.id.menu_secure_unlocked).isVisible)
        assertFalse(menuItem(activity, R.id.menu_edit).isVisible)
    }
}
