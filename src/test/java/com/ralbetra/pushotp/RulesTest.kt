/*
 * Unit checks of rules the app applies outside the UI: crash-report filtering, certificate
 * host-name matching and chain ordering, otpauth parsing, TOTP codes, the queue of login requests,
 * and push-message parsing. Certificates are made with okhttp's HeldCertificate, and each rule is
 * called directly without launching a screen.
 */
package com.ralbetra.pushotp

import app.model.display.DisplayToken
import app.model.push.PushInfo
import app.model.push.PushInfoStore
import app.otp.util.Notifications
import app.tls.CertHostnameVerifier
import app.tls.ChainCleaner
import app.token.convert.UriTokenParser
import com.google.gson.Gson
import com.ralbetra.pushotp.application.SentryOptionsConfigurator
import com.ralbetra.pushotp.data.exceptions.OtpParseException
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroidOptions
import okhttp3.internal.tls.BasicTrustRootIndex
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import javax.net.ssl.SSLPeerUnverifiedException

class RulesTest : AppTest() {
    @Test
    fun crashReportsDropDebugEventsAndPassTheRest() {
        val options = SentryAndroidOptions()
        SentryOptionsConfigurator.configure(options)
        val debug = SentryEvent().apply { level = SentryLevel.DEBUG }
        val error = SentryEvent().apply { level = SentryLevel.ERROR }

        // beforeSend drops a DEBUG event by returning null and passes an ERROR event through as
        // the same instance.
        assertNull(options.beforeSend!!.execute(debug, null))
        assertSame(error, options.beforeSend!!.execute(error, null))
    }

    @Test
    fun hostNamesAreCheckedAgainstTheCertificatesNames() {
        val leaf = HeldCertificate.Builder().addSubjectAlternativeName("*.example.test")
            .addSubjectAlternativeName("push.example.org").addSubjectAlternativeName("127.0.0.1").build().certificate()
        val verifier = CertHostnameVerifier.INSTANCE

        // A wildcard name covers exactly one label, so neither an extra label nor the bare parent
        // domain matches; host names compare case-insensitively, and an IP address must match
        // exactly.
        assertTrue(verifier.verifyHostname("a.example.test", leaf))
        assertTrue(verifier.verifyHostname("PUSH.example.org", leaf))
        assertTrue(verifier.verifyHostname("127.0.0.1", leaf))
        assertFalse(verifier.verifyHostname("a.b.example.test", leaf))
        assertFalse(verifier.verifyHostname("example.test", leaf))
        assertFalse(verifier.verifyHostname("127.0.0.2", leaf))
    }

    @Test
    fun aChainIsOrderedFromTheLeafToATrustedRootOrRefused() {
        // certificateAuthority(1) lets the root sign one intermediate below it; the intermediate,
        // with 0, may sign only leaves.
        val root = HeldCertificate.Builder().certificateAuthority(1).build()
        val intermediate = HeldCertificate.Builder().certificateAuthority(0).signedBy(root).build()
        val leaf = HeldCertificate.Builder().signedBy(intermediate).build()
        val cleaner = ChainCleaner(BasicTrustRootIndex(root.certificate()))

        // Given the order leaf, root, intermediate, the cleaner returns leaf, intermediate, root,
        // following each issuer up to the trusted root.
        val chain = cleaner.clean(listOf(leaf.certificate(), root.certificate(), intermediate.certificate()), "a.example.test")
        assertEquals(listOf(leaf, intermediate, root).map { it.certificate() }, chain)
        try {
            // When only an unrelated certificate is trusted, the same chain reaches no trusted
            // root and must throw SSLPeerUnverifiedException.
            ChainCleaner(BasicTrustRootIndex(HeldCertificate.Builder().build().certificate()))
                .clean(listOf(leaf.certificate(), intermediate.certificate()), "a.example.test")
            fail("a chain to no trusted root was accepted")
        } catch (expected: SSLPeerUnverifiedException) {
        }
    }

    private fun refused(uri: String): String =
        try {
            UriTokenParser.parseUri(uri)
            // fail throws an AssertionError, which the catch does not take, so the empty string is
            // never returned.
            fail("accepted $uri")
            ""
        } catch (e: OtpParseException) {
            e.message!!
        }

    @Test
    fun theParserAcceptsOnlyDefaultTotpTexts() {
        val base = "otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV"
        // Explicit SHA1, 6 digits and a 30-second period are accepted, and so is the yjotp scheme;
        // any other algorithm, digit count or period is refused.
        assertEquals("alice", UriTokenParser.parseUri("$base&algorithm=SHA1&digits=6&period=30").label)
        assertEquals("alice", UriTokenParser.parseUri(base.replace("otpauth", "yjotp")).label)
        assertTrue(refused(base.replace("otpauth", "http")).endsWith("unsupported scheme"))
        assertTrue(refused(base.replace("totp", "hotp")).endsWith("unsupported host"))
        assertTrue(refused("$base&algorithm=SHA256").endsWith("invalid algorithm"))
        assertTrue(refused("$base&digits=8").endsWith("invalid digits"))
        assertTrue(refused("$base&period=60").endsWith("invalid period"))
        assertTrue(refused("otpauth://totp/alice?issuer=x").endsWith("no secret"))
        // The characters '1' and '!' fall outside the Base32 alphabet.
        assertTrue(refused("otpauth://totp/alice?secret=AB1!").endsWith("malformed secret"))
    }

    @Test
    fun theParserTakesTheIssuerFromTheLabelAndKeepsThePushIdOnlyWithItsConfirmation() {
        val base = "otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV"
        // An empty issuer parameter falls back to the label's prefix, while a non-empty one takes
        // precedence over it.
        assertEquals("Example", UriTokenParser.parseUri("$base&issuer=").issuer)
        assertEquals("Example", UriTokenParser.parseUri(base).issuer)
        assertEquals("Mail", UriTokenParser.parseUri("$base&issuer=Mail").issuer)
        // Two parses of the same text are equal, so a set holds only one of them.
        assertEquals(1, setOf(UriTokenParser.parseUri(base), UriTokenParser.parseUri(base)).size)
        // A push user id given without its confirmation is dropped.
        assertNull(UriTokenParser.parseUri("$base&x-push-userid=u1").pushUserId)
        UriTokenParser.parseUri("$base&x-push-userid=u1&x-push-confirm=s1").let {
            assertEquals("u1", it.pushUserId)
            assertEquals("s1", it.xPushConfirm)
        }
    }

    @Test
    fun codesMatchRfc6238() {
        // The RFC's SHA1 key "12345678901234567890", Base32-encoded; its 8-digit values end in these 6.
        val token = DisplayToken("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", "rfc")
        // generateCode takes Unix seconds; the second value keeps its leading zero, so codes are
        // padded to six digits.
        assertEquals("287082", UriTokenParser.generateCode(token, 59))
        assertEquals("081804", UriTokenParser.generateCode(token, 1111111109))
    }

    private fun info(requestId: String, group: String, expires: Long) =
        PushInfo("0", group, null, "u1", "alice", requestId, "Mail", expires, null)

    @Test
    fun theQueueDropsExpiredRequestsAndTakesAGroupTogether() {
        // Expiry is compared in seconds, so c, which expired a second ago, is dropped.
        val now = System.currentTimeMillis() / 1000
        val queued = setOf(info("a", "g1", now + 60), info("b", "g1", now + 60), info("c", "g1", now - 1), info("d", "g2", now + 60))
        val store = PushInfoStore(Gson().toJson(queued))

        // With false the matches stay queued: of the four entries only the expired c goes, which
        // leaves three. With true, a and b are taken out as well.
        assertEquals(setOf("a", "b"), store.takeMatching(info("x", "g1", now), false).map { it.requestId }.toSet())
        assertEquals(3, store.size())
        assertEquals(2, store.takeMatching(info("x", "g1", now), true).size)
        // A store rebuilt from the serialised one still yields d for group g2.
        assertEquals(listOf("d"), PushInfoStore(store.serialize()).takeMatching(info("x", "g2", now), false).map { it.requestId })
    }

    @Test
    fun aPushMessageNeedsItsRequiredFieldsOnly() {
        val data = mapOf("request_group_id" to "g", "user" to "u1", "username" to "alice", "request_id" to "r", "service" to "Mail")
        val parsed = Notifications.parsePushInfo(data)!!
        // Missing optional fields give version "0" and a null target and tmpIgnoreTarget; a
        // missing service makes parsing return null.
        assertEquals("0", parsed.version)
        assertNull(parsed.target)
        assertNull(parsed.tmpIgnoreTarget)
        assertNull(Notifications.parsePushInfo(data - "service"))
    }
}
