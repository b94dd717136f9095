package com.ralbetra.pushotp

import app.model.display.DisplayToken
import app.token.convert.UriTokenParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TokenTest : AppTest() {
    private val secret = "JBSWY3DPEHPK3PXP"

    private fun codeNow() = UriTokenParser.generateCode(DisplayToken(secret, ""), System.currentTimeMillis() / 1000)

    @Test
    fun aScannedTokenIsStoredAndListedWithItsCode() {
        val activity = launch()
        scan(activity, "otpauth://totp/Example:alice?secret=$secret&issuer=Example")

        waitFor("the token row") { rowTexts(activity, R.id.tv_account) == listOf("alice") }
        val code = codeNow()
        assertEquals(listOf(code.substring(0, 3) + " " + code.substring(3)), rowTexts(activity, R.id.tv_code))
        assertTrue(dialogMessage().startsWith("First code: "))
    }

    @Test
    fun aBadTextShowsTheFailureDialogAndRetryStartsTheScannerAgain() {
        val activity = launch()
        scan(activity, "https://example.test/not-a-token")

        waitFor("the failure dialog") { dialog().isShowing && dialog().getButton(-2)?.text == "Retry" }
        dialog().getButton(-2).performClick()
        idle()
        assertNotNull(org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult)
    }
}
