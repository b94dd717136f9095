package com.ralbetra.pushotp

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.ralbetra.pushotp.view.activities.HostActivity
import io.realm.Realm
import io.sentry.Sentry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun opensOnTheTokenListWithTheNoTokensViewAndTheMenu() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(KoinContextHandler.get().get<app.otp.util.Logger2>())
        assertNotNull(Realm.getDefaultInstance())
        assertFalse(Sentry.isEnabled())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_tokens_view).visibility)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        for (id in listOf(R.id.menu_add, R.id.menu_about, R.id.menu_debug)) {
            assertTrue(menu.findItem(id).isVisible)
        }
        assertTrue(menu.findItem(R.id.menu_secure_locked).isVisible != menu.findItem(R.id.menu_secure_unlocked).isVisible)
        assertFalse(menu.findItem(R.id.menu_edit).isVisible)
    }
}
