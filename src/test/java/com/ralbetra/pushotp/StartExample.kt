/*
 * Runs one enrolment end to end and prints the result instead of asserting it: the server makes
 * the otpauth text, the activity receives it as a scan, and the test waits for an account row.
 */
package com.ralbetra.pushotp

import org.junit.Test

/**
 * Starts the app as Android would (PushOtpApplication, then HostActivity) with the push-server
 * stand-in on loopback, hands in the scanner's result for one enrolment text, and prints what the
 * token list then shows. Run alone with: mvn test -Dtest=StartExample
 */
class StartExample : AppTest() {
    @Test
    fun start() {
        val server = startServer()
        val activity = launch()
        val enrolment = server.enrol("user-1", "Example", "alice")
        println("Scanned: $enrolment")
        scan(activity, enrolment)

        waitFor("the enrolled token") { rowTexts(activity, R.id.tv_account).isNotEmpty() }
        // zip pairs each label with the code in the same row position and stops at the shorter
        // list.
        rowTexts(activity, R.id.tv_account).zip(rowTexts(activity, R.id.tv_code)).forEach { (label, code) ->
            println("Token list: $label  $code")
        }
    }
}
